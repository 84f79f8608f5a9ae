/*
 * Picks which ServerList entry the app uses, from two separate stored settings. A numeric server
 * id is written by setServer and read by getServer, and a config name plus an address are read by
 * getChosenServer. An unknown id falls back to the prod entry. An empty, "default" or unmatched
 * name falls back to DEFAULT_SERVER_FOR_THE_APP. CHOSEN_SERVER_TYPE is set at class load and
 * changes only through updateChosenServer.
 */
package com.zalsavan.addison.network;

import android.net.Uri;
import android.util.Log;

import com.zalsavan.addison.App;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.network.ServerDataModel;

public class ServerSettings {
    public static final String HTTPS_PROTOCOL_STRING = "https";
    public static final String HTTP_PROTOCOL_STRING = "http";

    public static ServerDataModel DEFAULT_SERVER_FOR_THE_APP = ServerList.SERVER_TYPE_PROD;

    public static final String SERVER_ID_KEY = "SERVER_ID";
    /**
     * Evaluated during class initialisation, so the settings are read through App.getApp() the
     * first time this class is used.
     */
    public static ServerDataModel CHOSEN_SERVER_TYPE = getChosenServer();

    public static void setServer(int serverId){
        Log.i(App.LOG_TAG, "setting server choice: " + getChoiceForId(serverId));
        App.getApp().setInvisibleSettings(SERVER_ID_KEY, serverId);
    }

    public static ServerDataModel getServer() {
        int defaultServerId = DEFAULT_SERVER_FOR_THE_APP.getId();
        return  getChoiceForId(App.getApp().getInvisibleSetting(SERVER_ID_KEY, defaultServerId));
    }

    public static ServerDataModel getChoiceForId(int serverId){
        for (ServerDataModel dataModel : ServerList.values()) {
            if(serverId == dataModel.getId()){
                return  dataModel;
            }
        }
        // Unknown ids, including 7, fall back to the prod entry rather than to
        // DEFAULT_SERVER_FOR_THE_APP.
        return ServerList.SERVER_TYPE_PROD;
    }

    public static ServerDataModel getChosenServer(){
        String chosenServer = App.getApp().getInvisibleSetting("config_name", "");
        String user_ip      = App.getApp().getInvisibleSetting("config_ip_address", "");
        Log.d(App.LOG_TAG, "Server-Settings-api-url: enumName-serverList " + chosenServer);

        if(Helper.isEmpty(chosenServer) || "default".equalsIgnoreCase(chosenServer)){
            return DEFAULT_SERVER_FOR_THE_APP;
        } else {
            for (ServerDataModel dataModel : ServerList.values()) {
                // Matching ignores case, so "DEV" and "dev" select the same entry.
                if(chosenServer.equalsIgnoreCase(dataModel.getEnumName())){
                    // Mutates the shared entry in ServerList, so every later lookup sees the new
                    // host. An address without a colon gets ":8000" appended; one that already has
                    // a port is used as is.
                    if("dynamic".equalsIgnoreCase(chosenServer)){
                        if(user_ip.contains(":")){
                            dataModel.updateServer(user_ip);
                        } else {
                            dataModel.updateServer(user_ip + ":8000");
                        }
                    }
                    return dataModel;
                }
            }
        }

        return DEFAULT_SERVER_FOR_THE_APP;
    }

    public static void updateChosenServer(){
        CHOSEN_SERVER_TYPE = getChosenServer();
    }

    public static String getAbsoluteUrl(String url){
        // Relative urls are resolved against the static server.
        if(url != null) {
            if (url.startsWith("/")) {
                ServerDataModel server = ServerSettings.getServer();
                url = new Uri.Builder()
                        .scheme(server.getProtocol())
                        .encodedAuthority(server.getStaticServer())
                        .build().toString() + url;
            }
        } else {
            url = "";
        }

        return url;
    }
}
