/*
 * Signs a user in through the "login" API and reports the session cookie from the response to the
 * listener held by BaseData. Email and password are combined by LibHelper.createLoginParams. That
 * value and any existing cookie are sent only when they are non-empty.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class SignInData extends BaseData<String> {
    private String email;
    private String password;
    private String cookie;

    public SignInData(String email, String password, String cookie, GetDataResponse<String> listener) {
        super(listener);
        this.email = email;
        this.password = password;
        this.cookie = cookie;
    }

    @Override
    public void getData() {
        String loginParams = LibHelper.createLoginParams(email, password);
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(loginParams)) {
            params.put("login_params", loginParams);
        }
        if (!TextUtils.isEmpty(cookie)) {
            params.put("user_cookie", cookie);
        }
        ZalsavanAPIManager.getInstance().callAPI("login", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // A missing result field defaults to -100, so a response without it is reported
                // through the coded error callback with code -100 and the msg text. Only a result
                // of 0 counts as signed in.
                int result = jsonResponse.optInt("result", -100);
                if (result == 0) {
                    String uCookie = jsonResponse.optString("user_cookie", "");
                    listener.onSuccess(uCookie);
                } else {
                    listener.onError(result, jsonResponse.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Transport failures pass the Volley error through unchanged.
                listener.onError(volleyError);
            }
        });
    }
}
