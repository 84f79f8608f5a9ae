/*
 * Shows the signed-in user's name and email and offers sign-out and a Facebook connect/disconnect
 * toggle. The profile is fetched from the server, and the stored user is used when the result is
 * null or the request fails. Facebook login results reach the callback registered in onCreate only
 * through onActivityResult forwarding to callbackManager. Sign-out clears the stored user, cookie,
 * favorites and logged-in flag, then calls SignInData with null arguments and stores the cookie it
 * returns. The host activity must implement ISignOutListener, because onAttach casts the context
 * to it.
 */
package com.zalsavan.addison.activity.settings.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.dataListeners.UpdateDeviceDataResponse;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetSocialAssociation;
import com.zalsavan.libaddison.data.GetUserProfileData;
import com.zalsavan.libaddison.data.SignInData;
import com.zalsavan.libaddison.data.UpdateDeviceData;
import com.zalsavan.libaddison.model.UserModel;
import com.urbanairship.UAirship;

import java.util.Collections;

public class AccountUserDetailsFragment extends BaseSettingsFragment {

    /**
     * Set in onAttach and called once the local sign-out has finished.
     */
    private ISignOutListener listener;
    private CallbackManager callbackManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (ISignOutListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is registered on the shared LoginManager through this fragment's own
        // CallbackManager, so it fires only for results passed in by onActivityResult below.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Runs after a successful Facebook login started from the connect button. The
                // label flips right away, and the server association call passes false, where both
                // disconnect and sign-out pass true.
                setText(getView(), R.id.facebook_holder, "Disconnect from Facebook");

                startShowingProgress();

                new GetSocialAssociation(UserSettingsPref.getInstance().getCookie(), Helper.getAPISocialParams(), false, new GetDataResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        stopShowingProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorResponse) {
                        stopShowingProgress();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        stopShowingProgress();
                    }
                }).getData();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_account_user_details, container, false);

        // setupUI reads getView() itself and returns early while it is null. The user details
        // therefore appear only if the response arrives after this method has returned the view.
        loadUserDetails();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the name and email fields from the given model, wires the sign-out and Facebook
     * buttons, and sets the Facebook label from whether an access token currently exists.
     */
    private void setupUI(UserModel userModel) {
        final View view = getView();

        if (view == null) return;

        setText(view, R.id.user_email, userModel.emailId);
        setText(view, R.id.user_full_name, userModel.firstName + " " + userModel.lastName);

        view.findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShowingProgress();

                // Success and either error clear the local user, so sign-out finishes
                // locally even when the server call fails.
                new GetSocialAssociation(UserSettingsPref.getInstance().getCookie(), Helper.getAPISocialParams(), true, new GetDataResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        stopShowingProgress();

                        //clearing user
                        UserSettingsPref.getInstance().removeUser();
                        UserSettingsPref.getInstance().addCookie("");
                        // Remove favorite in preference
                        UserFavoritePref.getInstance().removeUser();
                        // Remove userlogged in preference
                        UserSettingsPref.getInstance().setUserLoggedIn(false);

                        // signOutUser starts its own request, so onSignOutComplete is notified
                        // before the new cookie has been stored.
                        signOutUser();

                        listener.onSignOutComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorResponse) {
                        // The code-and-message error is routed to the VolleyError handler with
                        // null, so both error paths clear the user in the same way.
                        onError((VolleyError) null);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        stopShowingProgress();

                        //clearing user
                        UserSettingsPref.getInstance().removeUser();
                        UserSettingsPref.getInstance().addCookie("");
                        // Remove favorite in preference
                        UserFavoritePref.getInstance().removeUser();
                        // Remove userlogged in preference
                        UserSettingsPref.getInstance().setUserLoggedIn(false);

                        signOutUser();

                        listener.onSignOutComplete();
                    }
                }).getData();
                //signed out from facebook
                LoginManager.getInstance().logOut();
            }
        });

        view.findViewById(R.id.facebook_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current token, this starts a Facebook login asking only for the email
                // read permission. The result comes back through onActivityResult to the callback
                // registered in onCreate.
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logInWithReadPermissions(AccountUserDetailsFragment.this, Collections.singletonList("email"));
                } else {

                    startShowingProgress();

                    // With a token present, the server association is called with true. The
                    // Facebook logout and the label change happen at once, without waiting for the
                    // server response.
                    new GetSocialAssociation(UserSettingsPref.getInstance().getCookie(), Helper.getAPISocialParams(), true, new GetDataResponse<String>() {
                        @Override
                        public void onSuccess(String result) {
                            stopShowingProgress();
                        }

                        @Override
                        public void onError(int errorCode, String errorResponse) {
                            stopShowingProgress();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            stopShowingProgress();
                        }
                    }).getData();

                    //signed out from facebook
                    LoginManager.getInstance().logOut();
                    setText(getView(), R.id.facebook_holder, "Connect to Facebook");
                }
            }
        });

        // Sets the initial label. The click handlers and the login callback update it later.
        if (AccessToken.getCurrentAccessToken() == null) {
            setText(view, R.id.facebook_holder, "Connect to Facebook");
        } else {
            setText(view, R.id.facebook_holder, "Disconnect from Facebook");
        }
    }

    private void setText(View view, int id, String text) {
        // Skips when the view is gone, such as when a callback arrives after the view is
        // destroyed, or when the id is not a positive resource id.
        if (view != null && id > 0) {
            ((TextView) view.findViewById(id)).setText(text);
        }
    }

    private void loadUserDetails() {

        startShowingProgress();

        // The stored user supplies the cookie for the profile request. It is read again later as
        // the fallback model.
        final UserModel userModel = UserSettingsPref.getInstance().getUser();

        new GetUserProfileData(userModel.userCookie, new GetDataResponse<GetUserProfileData.ProfilePreferences>() {
            @Override
            public void onSuccess(GetUserProfileData.ProfilePreferences result) {
                UserModel userModel = null;

                // A null result falls back to the locally stored user. Otherwise a fresh model
                // carrying only first name, last name and email is built, which is all setupUI
                // reads.
                if (result == null) {
                    userModel = UserSettingsPref.getInstance().getUser();
                } else {
                    userModel = new UserModel();
                    userModel.firstName = result.firstName;
                    userModel.lastName = result.lastName;
                    userModel.emailId = result.emailId;
                }

                setupUI(userModel);
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorResponse) {
                onError((VolleyError) null);
            }

            @Override
            public void onError(VolleyError error) {
                UserModel userModel = UserSettingsPref.getInstance().getUser();

                setupUI(userModel);
                stopShowingProgress();
            }
        }).getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK never delivers login results to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls SignInData with null arguments. On success it stores the returned cookie, uploads
     * preference data, and, if the push channel id is not empty, posts that id with the new
     * cookie. Both error callbacks do nothing, so the stored cookie stays empty after a failure.
     */
    private void signOutUser() {
        (new SignInData(null, null, null, new GetDataResponse<String>() {
            @Override
            public void onSuccess(String cookie) {
                UserSettingsPref.getInstance().addCookie(cookie);
                Helper.uploadPreferenceData();

                // The push channel id can be empty, for example before push registration has
                // finished, so the device update is sent only when one exists.
                String channelId = UAirship.shared().getPushManager().getChannelId();

                if (!Helper.isEmpty(channelId)) {
                    //post user push token and UserCookie
                    (new UpdateDeviceData(channelId, UserSettingsPref.getInstance().getCookie(), new UpdateDeviceDataResponse(channelId))).getData();
                }
            }

            @Override
            public void onError(int errorCode, String errorResponse) {}

            @Override
            public void onError(VolleyError error) {}
        })).getData();
    }

    public interface ISignOutListener {
        void onSignOutComplete();
    }
}
