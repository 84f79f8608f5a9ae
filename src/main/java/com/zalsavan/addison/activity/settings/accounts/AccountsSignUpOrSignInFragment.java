/*
 * Shows the entry screen for accounts, with choices for email sign-up, Facebook sign-up, sign-in,
 * and the privacy policy and terms-of-use pages. Every choice except Facebook and the two policy
 * pages is passed straight to the host activity through IUserSelectionListener. Facebook sign-up
 * first runs a login asking for the email permission. Its result comes back through
 * onActivityResult to callbackManager, and only a successful login reports TYPE_FB to the
 * listener, while cancel and error are ignored.
 */
package com.zalsavan.addison.activity.settings.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.util.Helper;

import java.util.Collections;

public class AccountsSignUpOrSignInFragment extends BaseSettingsFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement
     * IUserSelectionListener fails with a ClassCastException.
     */
    private IUserSelectionListener listener;
    private CallbackManager callbackManager;

    public interface IUserSelectionListener {
        /**
         * Passed to onSignUpSelected to tell the host which sign-up path was chosen.
         */
        int TYPE_EMAIL = 0;
        int TYPE_FB = 1;

        void onSignUpSelected(int type);
        void onSignInSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (IUserSelectionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Result delivery depends on onActivityResult forwarding to this manager. Without that,
        // the success callback below never runs.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Facebook sign-up is reported to the host only here, after a successful login,
                // and not when the button is tapped.
                listener.onSignUpSelected(IUserSelectionListener.TYPE_FB);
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
        View view = inflater.inflate(R.layout.fragment_settings_account_signup_or_signin, container, false);

        // Each of these views uses this fragment as its click listener, and onClick dispatches on
        // the view id.
        int ids[] = {
                R.id.tv_register_with_email,
                R.id.tv_register_with_fb,
                R.id.tv_sign_in,
                R.id.tv_tos_privacy_policy,
                R.id.tv_tos_terms_of_use
        };

        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_with_email:
                listener.onSignUpSelected(IUserSelectionListener.TYPE_EMAIL);
                break;

            case R.id.tv_register_with_fb:
                // The fragment is passed as the caller so the login result returns to its
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
                break;

            case R.id.tv_sign_in:
                listener.onSignInSelected();
                break;

            case R.id.tv_tos_privacy_policy:
                // getActivity() is passed through as is. It is null if the fragment is detached
                // when the click is handled.
                Helper.showPrivacyPolicyPage(getActivity());
                break;

            case R.id.tv_tos_terms_of_use:
                Helper.showTermsOfUsePage(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook SDK so it can call the registered login callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
