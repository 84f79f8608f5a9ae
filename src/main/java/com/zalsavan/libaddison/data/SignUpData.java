/*
 * Registers a new account through the "register_user" API and reports the returned session cookie
 * to the BaseData listener. Each field (first name, last name, combined login params, cookie,
 * social params) is added to the request only when it is non-empty. The response is handled as in
 * sign-in: result 0 is success, and anything else goes to the coded error callback with the
 * server's msg.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpData extends BaseData<String> {
    private String email;
    private String password;
    private String cookie;
    private String firstName;
    private String lastName;
    private String socialParams;


    /**
     * Leaves socialParams null, so this constructor never sends the social_params key.
     */
    public SignUpData(String firstName, String lastName, String email, String password, String cookie, GetDataResponse<String> listener) {
        super(listener);
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.email = email;
        this.cookie = cookie;
    }

    public SignUpData(String firstName, String lastName, String email, String password, String cookie, String socialParams, GetDataResponse<String> listener) {
        super(listener);
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.email = email;
        this.cookie = cookie;
        this.socialParams = socialParams;
    }

    @Override
    public void getData() {
        // Built before the checks below. If createLoginParams returns an empty value, the
        // login_params key is left out of the request.
        String loginParams = LibHelper.createLoginParams(email, password);
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(firstName)) {
            params.put("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            params.put("last_name", lastName);
        }
        if (!TextUtils.isEmpty(loginParams)) {
            params.put("login_params", loginParams);
        }
        if (!TextUtils.isEmpty(cookie)) {
            params.put("user_cookie", cookie);
        }

        if(!TextUtils.isEmpty(socialParams)){
            params.put("social_params", socialParams);
        }

        ZalsavanAPIManager.getInstance().callAPI("register_user", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response without result falls to -100 and is reported through onError with
                // that code and the msg text.
                int result = jsonObject.optInt("result", -100);
                if (result == 0) {
                    String uCookie = jsonObject.optString("user_cookie", "");
                    listener.onSuccess(uCookie);
                } else {
                    listener.onError(result, jsonObject.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network failures skip result parsing and pass the Volley error straight to the
                // listener.
                listener.onError(volleyError);
            }
        });
    }
}
