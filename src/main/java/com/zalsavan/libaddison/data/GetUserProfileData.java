/*
 * Fetches the signed-in user's profile from the "profile" API, sending the stored cookie as
 * user_cookie, and gives the caller a ProfilePreferences built from the response's profile_prefs
 * object. Results and network errors go only to the listener given at construction. Each getData
 * call issues a new request.
 */
package com.zalsavan.libaddison.data;

import android.util.Log;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUserProfileData {
    private GetDataResponse<ProfilePreferences> listener;
    private String userCookie;

    public GetUserProfileData(String cookie, GetDataResponse<ProfilePreferences> listener){
        this.userCookie = cookie;
        this.listener = listener;
    }

    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_cookie", userCookie);
        ZalsavanAPIManager.getInstance().callAPI("profile", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // optJSONObject returns null when profile_prefs is absent or is not an object, and
                // in that case the listener receives null rather than an empty ProfilePreferences.
                JSONObject prefs = jsonResponse.optJSONObject("profile_prefs");
                ProfilePreferences profilePrefs = null;
                if (prefs!=null){
                    profilePrefs = new ProfilePreferences();
                    profilePrefs.emailId = prefs.optString("email");
                    profilePrefs.firstName = prefs.optString("fname");
                    profilePrefs.lastName = prefs.optString("lname");
                }
                listener.onSuccess(profilePrefs);

            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d( "GetUserProfileData", "onError " + volleyError.toString());
                listener.onError(volleyError);
            }
        });
    }

    /**
     * Plain holder filled from the fname, lname and email keys of profile_prefs.
     */
    public static class ProfilePreferences{
        public String firstName;
        public String lastName;
        public String emailId;
    }

}
