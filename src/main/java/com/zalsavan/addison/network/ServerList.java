/*
 * Defines the fixed set of backend configurations the app can switch between. Each is a
 * ServerDataModel built from a numeric id, host strings, a label, a boolean flag, an app id and a
 * final name. The long constructor form takes separate web, content, static and dynamic hosts,
 * while the short form takes a single content host. values() returns all entries as one list,
 * which ServerSettings searches by id or by enum name, taking the first match.
 */
package com.zalsavan.addison.network;

import com.zalsavan.libaddison.network.ServerDataModel;

import java.util.Arrays;
import java.util.List;

public class ServerList {

    /**
     * Public constant for other classes; nothing in this class reads it.
     */
    public static final String AUTH_CODE = "<AUTH_CODE>";

    /**
     * Id 1. ServerSettings.getChoiceForId also returns this entry for any id that matches nothing.
     */
    public static final ServerDataModel SERVER_TYPE_PROD=
            new ServerDataModel(1, "api.scores.example", "prod", true,"<APP_ID_1>","web.scores.example","content.scores.example","static.scores.example","dynamic.scores.example", "prod");
    public static final ServerDataModel SERVER_TYPE_DEV=
            new ServerDataModel(2, "dev.backend.example", "dev", false,"<APP_ID_2>","content-stage.backend.example","dev");
    public static final ServerDataModel SERVER_TYPE_STAGE=
            new ServerDataModel(3, "api.stage.client.example", "stage", true, "<APP_ID_3>","web.stage.client.example", "content.stage.client.example", "static.stage.client.example", "dynamic.stage.client.example","stage");
    /**
     * Same hosts and app id as the id 1 entry, but id 4 and a different final name, so it can be
     * selected on its own while reaching the same backend.
     */
    public static final ServerDataModel SERVER_TYPE_MOBILE_TEST=
            new ServerDataModel(4, "api.scores.example", "prod", true,"<APP_ID_1>","web.scores.example","content.scores.example","static.scores.example","dynamic.scores.example", "private_prod");

    /**
     * Short-form entries like this one list a single content host and pass false for the flag.
     */
    public static final ServerDataModel SERVER_TYPE_JORDAN=
            new ServerDataModel(5, "dev1.backend.example:80", "dev_one", false,"<APP_ID_3>","content-stage.backend.example","dev_one");
    public static final ServerDataModel SERVER_TYPE_LELAND=
            new ServerDataModel(6, "192.168.50.65:8000", "dev_two", false, "<APP_ID_4>","content-stage.backend.example","dev_two");
    /**
     * Ids are not contiguous: 7 is skipped and 19 sits between 13 and 14. Lookups compare values,
     * not positions, so gaps and declaration order do not change which entry an id finds.
     */
    public static final ServerDataModel SERVER_TYPE_DAN=
            new ServerDataModel(8, "192.168.50.69:8000", "dev_three", false,"<APP_ID_3>" ,"content-stage.backend.example","dev_three");
    public static final ServerDataModel SERVER_TYPE_DENNIS=
            new ServerDataModel(9, "192.168.50.64:8000", "dev_four", false,"<APP_ID_3>" ,"content-stage.backend.example","dev_four");
    public static final ServerDataModel SERVER_TYPE_TYLER=
            new ServerDataModel(10, "192.168.50.63:8000", "dev_five", false,"<APP_ID_3>" ,"content-stage.backend.example","dev_five");
    /**
     * Shares its label argument with the id 6 entry but has a different final name, so a lookup by
     * final name can tell the two apart.
     */
    public static final ServerDataModel SERVER_TYPE_LELAND_HOME=
            new ServerDataModel(11, "192.168.1.71:8000", "dev_two", false, "<APP_ID_4>","content-stage.backend.example","dev_two_home");
    public static final ServerDataModel SERVER_TYPE_JON_LUONG=
            new ServerDataModel(12, "192.168.50.66:8000", "dev_six", false,"<APP_ID_4>","content-stage.backend.example","dev_six");

    public static final ServerDataModel SERVER_TYPE_BEN_SLAKEY=
            new ServerDataModel(13, "192.168.50.67:8000", "dev_seven", false, "<APP_ID_4>","content-stage.backend.example","dev_seven");
    public static final ServerDataModel SERVER_TYPE_CYBELE=
            new ServerDataModel(19, "192.168.50.144:8000", "dev_eight", false, "<APP_ID_4>","content-stage.backend.example","dev_eight");
    public static final ServerDataModel SERVER_TYPE_JON_LUONG_HOME=
            new ServerDataModel(14, "192.168.11.5:8000", "dev_six_home", false,"<APP_ID_4>","content-stage.backend.example","dev_six_alt_home");
    public static final ServerDataModel SERVER_TYPE_JON_MARK_HOME=
            new ServerDataModel(15, "203.0.113.10:8000", "dev_nine_home", false,"<APP_ID_4>","content-stage.backend.example","dev_nine_home");
    public static final ServerDataModel SERVER_TYPE_STAGE_TEST=
            new ServerDataModel(16, "stage.backend.example", "stage_test", false,"<APP_ID_2>","content-stage.backend.example","stage_test");
    public static final ServerDataModel SERVER_TYPE_PROD_TEST=
            new ServerDataModel(17, "prod.backend.example", "prod_test", false,"<APP_ID_2>","content-prod.backend.example","prod_test");
    /**
     * Its name "dynamic" makes ServerSettings.getChosenServer rewrite this entry's host from a
     * stored address, so the host given here is only a starting value.
     */
    public static final ServerDataModel SERVER_TYPE_DYNAMIC=
            new ServerDataModel(18, "192.168.50.65:8000", "dynamic", false,"<APP_ID_4>","content-stage.backend.example","dynamic");

    /**
     * Arrays.asList returns a fixed-size list: add or remove throws UnsupportedOperationException.
     * Every id in it is distinct, so an id lookup can match at most one entry.
     */
    private static final List<ServerDataModel> allServer = Arrays.asList(
            SERVER_TYPE_PROD,
            SERVER_TYPE_DEV,
            SERVER_TYPE_STAGE,
            SERVER_TYPE_MOBILE_TEST,
            SERVER_TYPE_JORDAN,
            SERVER_TYPE_LELAND,
            SERVER_TYPE_DAN,
            SERVER_TYPE_DENNIS,
            SERVER_TYPE_TYLER,
            SERVER_TYPE_LELAND_HOME,
            SERVER_TYPE_JON_LUONG,
            SERVER_TYPE_BEN_SLAKEY,
            SERVER_TYPE_CYBELE,
            SERVER_TYPE_JON_LUONG_HOME,
            SERVER_TYPE_JON_MARK_HOME,
            SERVER_TYPE_STAGE_TEST,
            SERVER_TYPE_PROD_TEST,
            SERVER_TYPE_DYNAMIC
    );

    /**
     * Returns the shared list itself, so every caller iterates the same entries.
     */
    public static List<ServerDataModel> values(){
        return allServer;
    }
}
