/*
 * Runs the library's data classes on their own, pointed at the StandIn server, without any
 * screens. Each test starts a request with getData and waits for the result: most results arrive
 * in a StandIn.Answer, which records the value or the error fields. The tests cover the app
 * config, the sport info that fills the league cache, anonymous and failed sign-ins, and a round
 * trip of uploaded favorites.
 */
package com.zalsavan.addison;

import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.data.GetAppConfigData;
import com.zalsavan.libaddison.data.GetSportInfoData;
import com.zalsavan.libaddison.data.SignInData;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.dataListeners.GetSportInfoDataResponse;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.config.AppConfigModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library's data classes through the network manager and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void pointAtServer() {
        // Runs before each test, so every request goes to the StandIn server.
        StandIn.pointAppAtServer();
    }

    @Test
    public void appConfigIsParsed() throws Exception {
        StandIn.Answer<AppConfigModel> answer = new StandIn.Answer<>();
        new GetAppConfigData(answer).getData();
        AppConfigModel config = answer.await();
        assertNull(answer.error);
        assertNotNull(config.features);
        assertTrue(config.features.rating_prompt != null);
    }

    @Test
    public void sportInfoFillsTheCaches() throws Exception {
        // An array so the anonymous listener can set the flag that StandIn.await polls.
        final boolean[] done = {false};
        new GetSportInfoData(new GetSportInfoDataResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                // The base onSuccess runs first; it fills the cache that getLeagueById reads,
                // where league 10 must have short name PFL.
                super.onSuccess(response);
                done[0] = true;
            }
        }).getData();
        StandIn.await(() -> done[0]);
        assertEquals("PFL", AddisonLibApp.getApp().getLeagueById(10).shortName);
    }

    @Test
    public void signInGivesACookieAndWrongPasswordTheServersMessage() throws Exception {
        StandIn.Answer<String> anonymous = new StandIn.Answer<>();
        // Null email, password and third argument ask for an anonymous session, which must still
        // return a non-empty cookie.
        new SignInData(null, null, null, anonymous).getData();
        assertTrue(anonymous.await().length() > 0);

        StandIn.Answer<String> wrong = new StandIn.Answer<>();
        new SignInData("fan@example.com", "not-the-password", null, wrong).getData();
        // await also returns on failure; the wrong password leaves error code -84 and a non-empty
        // server message.
        wrong.await();
        assertEquals(Integer.valueOf(-84), wrong.errorCode);
        assertTrue(wrong.errorMessage.length() > 0);
    }

    @Test
    public void uploadedFavoritesComeBack() throws Exception {
        StandIn.Answer<String> cookie = new StandIn.Answer<>();
        // A fresh anonymous cookie owns the favorites that follow, so the download must return
        // exactly what this session uploaded.
        new SignInData(null, null, null, cookie).getData();
        String userCookie = cookie.await();

        ServerFavoriteReqRespModel model = new ServerFavoriteReqRespModel();
        model.teams = new java.util.HashMap<>();
        // Team keys are strings, so the download is checked for "1001" in the same form.
        model.teams.put("1001", new com.zalsavan.libaddison.model.ServerFavoriteModel());
        StandIn.Answer<Boolean> uploaded = new StandIn.Answer<>();
        new UploadPreferenceData(userCookie, model, uploaded).getData();
        assertTrue(uploaded.await());

        StandIn.Answer<ServerFavoriteReqRespModel> downloaded = new StandIn.Answer<>();
        new DownloadPreferenceData(userCookie, downloaded).getData();
        assertTrue(downloaded.await().teams.containsKey("1001"));
    }
}
