/*
 * Drives an e-mail sign-in or sign-up screen whose layout and submit behavior depend on an
 * operation code passed in the fragment arguments. When the view is created, that code decides
 * whether the name, password, forgot-password and terms widgets are shown, and it may trigger a
 * Facebook Graph API request that prefills the fields. A tap on the submit text, or Enter/Done in
 * the last field, goes through handleClickAction. That method checks the input and then either
 * hands a bundle to the host's next-step listener or gets a cookie and sends a sign-in or sign-up
 * request. Successful requests store the user and cookie in UserSettingsPref, sync favorite
 * preferences and the push channel, and then notify the host.
 */
package com.zalsavan.addison.activity.settings.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.web.WebviewActivity;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.dataListeners.UpdateDeviceDataResponse;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.StyleableEditText;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.SignInData;
import com.zalsavan.libaddison.data.SignUpData;
import com.zalsavan.libaddison.data.UpdateDeviceData;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.dataListeners.DownloadPreferenceDataResponse;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.UserModel;
import com.urbanairship.UAirship;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * When the running object is a subclass rather than this exact class, the Facebook prefill and
 * terms text are skipped, and sign-up registers directly instead of handing off to the next-step
 * listener; see the getClass checks.
 */
public class AccountsSignUpSignInFragment extends BaseSettingsFragment {
    private static final String LOG_TAG = AccountsSignUpSignInFragment.class.getSimpleName();

    /**
     * This is the only place shown that sets the "operation" argument. onCreate calls
     * getArguments().getInt, which throws a NullPointerException if the fragment was created
     * without arguments.
     */
    public static AccountsSignUpSignInFragment newInstance(int operation) {
        AccountsSignUpSignInFragment fragment = new AccountsSignUpSignInFragment();
        Bundle args = new Bundle();
        args.putInt("operation", operation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These are the operation codes stored in the arguments. Sign-up codes hide the password
     * field, and sign-in codes hide the name fields and show the forgot-password link.
     */
    public static final int OPERATION_SIGN_UP_EMAIL = 0;
    public static final int OPERATION_SIGN_UP_FB = 1;
    public static final int OPERATION_SIGN_IN_EMAIL = 2;
    public static final int OPERATION_SIGN_IN_EMAIL_ONBOARDING = 3;

    /**
     * Set in onCreate from the arguments, and -1 when the key is absent. With -1,
     * handleClickAction does nothing and isInValidData reports invalid.
     */
    protected int operation;

    protected EditText firstNameTv, lastNameTv;
    protected StyleableEditText emailTv;
    protected EditText passwordEt;
    protected View passwordContainer, passwordRequirementsLayout;
    protected CustomTextView nextTV;

    /**
     * Taken from the host context in onAttach, and called once a sign-in or sign-up request has
     * finished and stored credentials.
     */
    protected ISignUpSignInOperationListener listener;
    /**
     * Stays null when the host does not implement INextButtonListener; in that case
     * signUpEmail_Next sends nothing.
     */
    private INextButtonListener nextButtonListener;

    /**
     * The stored user, read when the view is created. Only its cookie is used, to skip the cookie
     * request.
     */
    private UserModel user;

    @SuppressWarnings("EmptyMethod")
    public interface ISignUpSignInOperationListener {
        void onSignUpComplete();

        void onSignInComplete();
    }

    public interface INextButtonListener {
        void onNextClicked(Bundle bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast is unchecked, so the host must implement ISignUpSignInOperationListener or
        // attaching throws a ClassCastException.
        this.listener = (ISignUpSignInOperationListener) context;
        if (context instanceof INextButtonListener)
            nextButtonListener = (INextButtonListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getArguments().getInt("operation", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_email_signup, container, false);

        firstNameTv = (EditText) view.findViewById(R.id.first_name);
        lastNameTv = (EditText) view.findViewById(R.id.last_name);
        emailTv = (StyleableEditText) view.findViewById(R.id.email);
        nextTV = (CustomTextView) view.findViewById(R.id.tv_register);
        nextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickAction();
            }
        });
        // Read here rather than in onCreate, so each new view picks up the cookie stored at that
        // moment.
        user = UserSettingsPref.getInstance().getUser();
        passwordEt = (EditText) view.findViewById(R.id.password_et);
        // The focus, tap and editor handlers cast the inflated root to ScrollView, so the layout's
        // root view must be a ScrollView.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    moveToBottom((ScrollView) view);
            }
        });

        passwordEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBottom((ScrollView) view);
            }
        });

        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on a hardware Enter key or the IME Done action. Returning false leaves
                // the event unconsumed, so the field's default action handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String password = v.getText().toString().trim();
                    handleClickAction();
                }
                return false;
            }
        });
        passwordContainer = view.findViewById(R.id.password);
        passwordRequirementsLayout = view.findViewById(R.id.password_requirements_layout);

        // Sign-in layouts hide the name fields. Because getEtText only marks visible empty fields,
        // the hidden names never show "Required".
        if (operation == OPERATION_SIGN_IN_EMAIL || operation == OPERATION_SIGN_IN_EMAIL_ONBOARDING) {
            this.firstNameTv.setVisibility(View.GONE);
            this.lastNameTv.setVisibility(View.GONE);

            view.findViewById(R.id.tv_forgot_password).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the email trimmed and without an error mark, so an empty field simply
                    // opens the reset page with no email parameter.
                    String emailaddress = getEtText(R.id.email, false);
                    handleForgotPassword(emailaddress);
                }
            });
            nextTV.setText(R.string.option_sign_in);

        } else if (operation == OPERATION_SIGN_UP_FB && this.getClass().equals(AccountsSignUpSignInFragment.class)) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // No profile data when the request failed
                    if (object == null)
                        return;
                    AccountsSignUpSignInFragment.this.firstNameTv.setText(object.optString("first_name"));
                    AccountsSignUpSignInFragment.this.lastNameTv.setText(object.optString("last_name"));
                    AccountsSignUpSignInFragment.this.emailTv.setText(object.optString("email"));
                }
            });
            Bundle parameters = new Bundle();
            // The request asks for more fields than are read. Only first_name, last_name and email
            // are used, and optString gives "" when one of them is missing.
            parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
            request.setParameters(parameters);
            request.executeAsync();
        }
        // Sign-up hides the password, so the email field becomes the last one and takes over the
        // scroll and submit handlers that the password field has during sign-in.
        if (operation == OPERATION_SIGN_UP_FB || operation == OPERATION_SIGN_UP_EMAIL) {
            passwordEt.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.GONE);
            emailTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        moveToBottom((ScrollView) view);
                }
            });

            emailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToBottom((ScrollView) view);
                }
            });

            emailTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        String password = v.getText().toString().trim();
                        handleClickAction();
                    }
                    return false;
                }
            });


            // The terms text is set first and then styled one phrase at a time. Each
            // setHighLightedText call copies the current text together with its spans, so the
            // second call keeps the link added by the first.
            if (this.getClass().equals(AccountsSignUpSignInFragment.class)) {
                CustomTextView tvTerms = (CustomTextView) view.findViewById(R.id.tv_tos_terms_of_use);
                tvTerms.setVisibility(View.VISIBLE);
                tvTerms.setText("By clicking Next, I agree to the\n Acme Media Terms of Use and Privacy Policy");
                setHighLightedText(tvTerms, "Terms of Use", new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Helper.showTermsOfUsePage(getActivity());
                    }
                });
                setHighLightedText(tvTerms, "Privacy Policy", new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Helper.showPrivacyPolicyPage(getActivity());
                    }
                });
            }
        }
        // Onboarding sign-in also reports a Get Started sign-in event and applies onboarding text
        // styles. The forgot-password view it restyles was already made visible by the sign-in
        // branch above.
        if (operation == OPERATION_SIGN_IN_EMAIL_ONBOARDING) {
            AnalyticsTracker.getInstance().trackEvent(
                    new TrackerEvent.TrackerEventBuilder()
                            .addAction("Get Started:Sign In")
                            .addSection(TrackerTags.Section.GET_STARTED)
                            .build()
            );
            ((CustomTextView) view.findViewById(R.id.tv_forgot_password)).setTextStyle(R.style.on_H7);
            emailTv.setTextStyle(R.style.on_rounded_et_B5);
            nextTV.setTextStyle(R.style.on_H12);
        }
        return view;
    }

    /**
     * Gives each occurrence of textToHighlight the terms color and, when one is supplied, the
     * click span. The LinkMovementMethod is what lets a ClickableSpan receive taps on the
     * TextView.
     */
    private void setHighLightedText(TextView tv, String textToHighlight, ClickableSpan clickableSpan) {
        String tvt = tv.getText().toString();
        int ofe = tvt.indexOf(textToHighlight, 0);

        Spannable wordToSpan = new SpannableString(tv.getText());
        // Each search starts at ofs, and the next one starts one character past the last hit. For
        // example, highlighting "ab" in "ab ab" finds 0, then searching from 1 finds 3, then
        // searching from 4 finds nothing and the loop stops. If the phrase is absent, the first
        // search gives -1, the loop never runs and the text is left unchanged.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.indexOf(textToHighlight, ofs);
            if (ofe == -1)
                break;
            else {
                if (clickableSpan != null) {
                    wordToSpan.setSpan(clickableSpan, ofe, ofe + textToHighlight.length(), 0);
                }
                wordToSpan.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(tv.getContext(), R.color.terms_of_use_color)), ofe, ofe + textToHighlight.length(), 0);
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the fragment's view is torn down.
        Helper.hideKeyBoard(getView());
    }

    /**
     * Posts the scroll on a Handler bound to the calling thread's looper, here the main thread, to
     * run 200 ms later. getBottom is used as a target beyond the content end, which smoothScrollTo
     * clamps to the farthest scroll position.
     */
    private void moveToBottom(final ScrollView scrollView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }
        }, 200);
    }

    private boolean verifyEmailAddress(String emailAddress) {
        boolean is_valid = false;
        try {
            final Pattern EMAIL_PATTERN = Pattern
                    .compile("^[A-Z0-9a-z._%!#$&'*/=?^_`{}|~+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$");
            final Matcher matcher = EMAIL_PATTERN.matcher(emailAddress);
            is_valid = matcher.find();
        } catch (Exception ex) {
            Log.e(App.LOG_TAG, "Error with verifyEmailAddress " + ex);
        }
        return is_valid;
    }

    protected void handleClickAction() {
        // Sign-up in this exact class checks the email format and moves to the next step, while a
        // subclass registers directly after isInValidData. Sign-in goes straight to signIn_Email.
        if (operation == OPERATION_SIGN_UP_EMAIL || operation == OPERATION_SIGN_UP_FB) {
            if (this.getClass().equals(AccountsSignUpSignInFragment.class)) {
                if (verifyEmailAddress(emailTv.getText().toString()))
                    signUpEmail_Next();
                else
                    Helper.showError(getContext(), "Please enter a valid email address.");
            } else {
                signUp_Email();
            }

        } else if (operation == OPERATION_SIGN_IN_EMAIL || operation == OPERATION_SIGN_IN_EMAIL_ONBOARDING) {
            signIn_Email();
        }
    }

    private void signUpEmail_Next() {
        // isInvalidDataNext returns true when a field is empty. So the bundle is sent only when the
        // first name, last name and email are all filled and a next-button listener exists.
        if (nextButtonListener != null && !isInvalidDataNext()) {
            Bundle bundle = new Bundle();
            bundle.putString("email", emailTv.getText().toString());
            bundle.putString("f_name", firstNameTv.getText().toString());
            bundle.putString("l_name", lastNameTv.getText().toString());
            bundle.putInt("operation", operation);
            nextButtonListener.onNextClicked(bundle);
        }
    }

    /**
     * Empty visible fields are marked first, then the progress indicator starts. Every failing
     * branch after this point, including those in loginUser, calls stopShowingProgress.
     */
    private void signIn_Email() {
        if (isInValidData())
            return;
        startShowingProgress();
        // Reuses the cookie of the stored user when there is one. Otherwise a cookie is requested
        // first, and login continues only if a non-empty cookie arrives.
        String cookie = user == null ? null : user.userCookie;
        if (TextUtils.isEmpty(cookie)) {
            getCookie(new GetDataResponse<String>() {
                @Override
                public void onSuccess(String mCookie) {
                    if (TextUtils.isEmpty(mCookie)) {
                        stopShowingProgress();
                    } else loginUser(mCookie);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    stopShowingProgress();
                }

                @Override
                public void onError(int errorCode, String errorText) {
                    stopShowingProgress();
                }
            });
        } else {
            loginUser(cookie);
        }

    }

    /**
     * Follows the same cookie-then-request sequence as signIn_Email, ending in registerUser.
     */
    private void signUp_Email() {
        if (isInValidData())
            return;

        startShowingProgress();
        String cookie = user == null ? null : user.userCookie;
        if (TextUtils.isEmpty(cookie)) {
            getCookie(new GetDataResponse<String>() {
                @Override
                public void onSuccess(String cookie) {
                    if (TextUtils.isEmpty(cookie)) {
                        stopShowingProgress();
                    } else registerUser(cookie);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    stopShowingProgress();
                }

                @Override
                public void onError(int errorCode, String errorText) {
                    stopShowingProgress();
                }
            });
        } else {
            registerUser(cookie);
        }
    }

    /**
     * Protected variant that marks an empty visible field with "Required".
     */
    protected String getEtText(int id) {
        return getEtText(id, true);
    }

    /**
     * Maps the known ids to their fields. R.id.password is the container's id, but it resolves to
     * passwordEt here because the field itself has the id R.id.password_et. Any other id is looked
     * up in the view and must be an EditText. The result is trimmed: "  bob " gives "bob", while "
     * " gives "" and may mark the field.
     */
    private String getEtText(int id, boolean showerror) {
        EditText etView;
        switch (id) {
            case R.id.first_name:
                etView = firstNameTv;
                break;
            case R.id.last_name:
                etView = lastNameTv;
                break;
            case R.id.email:
                etView = emailTv;
                break;
            case R.id.password:
                etView = passwordEt;
                break;
            default:
                //noinspection ConstantConditions
                etView = (EditText) getView().findViewById(id);
        }
        String ret = etView.getText().toString().trim();
        if (ret.isEmpty() && etView.getVisibility() == View.VISIBLE && showerror) {
            etView.setError("Required");
        }
        return ret;
    }

    /**
     * Sends a SignInData request with no email, password or cookie. Callers use the string it
     * returns as the cookie for the real request.
     */
    private void getCookie(GetDataResponse<String> callback) {
        new SignInData(null, null, null, callback).getData();
    }

    /**
     * All four fields are read, so every empty visible field is marked even when the operation
     * ignores it. Sign-up needs all four to be non-empty, sign-in needs only email and password,
     * and an unknown operation is always invalid.
     */
    private boolean isInValidData() {
        String first_name = getEtText(R.id.first_name);
        String last_name = getEtText(R.id.last_name);
        String emailaddress = getEtText(R.id.email);
        String password = getEtText(R.id.password);
        if (operation == OPERATION_SIGN_UP_EMAIL || operation == OPERATION_SIGN_UP_FB) {
            return TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name) || TextUtils.isEmpty(emailaddress) || TextUtils.isEmpty(password);
        } else if (operation == OPERATION_SIGN_IN_EMAIL || operation == OPERATION_SIGN_IN_EMAIL_ONBOARDING) {
            return TextUtils.isEmpty(emailaddress) || TextUtils.isEmpty(password);
        }
        return true;
    }

    /**
     * Returns true when any of first name, last name or email is empty. The
     * password is read, so an empty visible password still gets marked, but it does not affect the
     * result.
     */
    private boolean isInvalidDataNext() {
        String first_name = getEtText(R.id.first_name);
        String last_name = getEtText(R.id.last_name);
        String emailaddress = getEtText(R.id.email);
        String password = getEtText(R.id.password);
        return TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name) || TextUtils.isEmpty(emailaddress);
    }

    /**
     * Email and password are read again here, trimmed. The sign-in counts as successful only when
     * a non-empty user cookie comes back.
     */
    private void loginUser(final String cookie) {
        final String emailaddress = getEtText(R.id.email);
        String password = getEtText(R.id.password);
        SignInData signInData = new SignInData(emailaddress, password, cookie, new GetDataResponse<String>() {
            @Override
            public void onSuccess(String userCookie) {
                if (TextUtils.isEmpty(userCookie)) {
                    stopShowingProgress();
                    return;
                }
                // The stored user carries only the email and cookie, since sign-in does not supply
                // names.
                final UserModel user = new UserModel();
                user.emailId = emailaddress;
                user.userCookie = userCookie;
                UserSettingsPref.getInstance().setUserLoggedIn(true);
                UserSettingsPref.getInstance().addCookie(userCookie);
                UserSettingsPref.getInstance().addUser(user);
                // The server favorites are downloaded first and then passed, with the stored
                // cookie, to UploadPreferenceData. The host is told sign-in is complete whether
                // the download succeeds or fails, because the login itself has already succeeded.
                DownloadPreferenceData downloadPreferenceData = new DownloadPreferenceData(userCookie, new DownloadPreferenceDataResponse() {
                    @Override
                    public void onSuccess(ServerFavoriteReqRespModel serverFavoriteModelObject) {
                        super.onSuccess(serverFavoriteModelObject);
                        Helper.log("SignUpSignIn", "onSuccess ");
                        stopShowingProgress();
                        // Onboarding sign-in leaves the league menu untouched.
                        if (operation != OPERATION_SIGN_IN_EMAIL_ONBOARDING) {
                            UserFavoritePref.getInstance().revertLeagueMenuIfNecessary();
                        }

                        // Upload current pref data to server on sign in
                        UploadPreferenceData uploadPreferenceData = new UploadPreferenceData(UserSettingsPref.getInstance().getCookie(), serverFavoriteModelObject, null);
                        uploadPreferenceData.getData();
                        listener.onSignInComplete();
                    }

                    @Override
                    public void onError(VolleyError e) {
                        super.onError(e);
                        Helper.log("SignUpSignIn", "onError ");
                        stopShowingProgress();
                        listener.onSignInComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorText) {
                        super.onError(errorCode, errorText);
                        Helper.log("SignUpSignIn", "onError ");
                        stopShowingProgress();
                        listener.onSignInComplete();
                    }
                });
                downloadPreferenceData.getData();
                // Registers the push channel with the new cookie, alongside the preference
                // download rather than after it. This step is skipped when no channel id exists
                // yet.
                String deviceId = UAirship.shared().getPushManager().getChannelId();
                if (!Helper.isEmpty(deviceId)) {
                    new UpdateDeviceData(deviceId, UserSettingsPref.getInstance().getCookie(), new UpdateDeviceDataResponse(deviceId)).getData();
                }
            }

            // A network failure only stops the progress indicator. A server error also shows its
            // text, or a message for the error code when the text is empty.
            @Override
            public void onError(VolleyError volleyError) {
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorText) {
                stopShowingProgress();
                if (Helper.isEmpty(errorText)) {
                    Helper.showError(getContext(), errorCode);
                } else {
                    Helper.showError(getContext(), errorText);
                }
            }
        });
        signInData.getData();
    }

    /**
     * The names and email are taken untrimmed straight from the fields, while the password is
     * trimmed through getEtText.
     */
    private void registerUser(final String cookie) {

        final String f_name = firstNameTv.getText().toString();
        final String l_name = lastNameTv.getText().toString();
        final String emailaddress = emailTv.getText().toString();
        final String password = getEtText(R.id.password);
        GetDataResponse callback = new GetDataResponse<String>() {
            @Override
            public void onSuccess(String userCookie) {
                // Progress stops before the cookie check, so an empty cookie ends with the
                // indicator gone and no call to the host.
                stopShowingProgress();
                if (TextUtils.isEmpty(userCookie))
                    return;
                UserModel user = new UserModel();
                user.emailId = emailaddress;
                user.firstName = f_name;
                user.lastName = l_name;
                user.userCookie = userCookie;
                UserSettingsPref.getInstance().setUserLoggedIn(true);
                UserSettingsPref.getInstance().addCookie(userCookie);
                UserSettingsPref.getInstance().addUser(user);
                // Unlike sign-in, the current preferences are uploaded without first downloading
                // the server favorites, and the host is notified right away.
                Helper.uploadPreferenceData();
                String deviceId = UAirship.shared().getPushManager().getChannelId();
                if (!Helper.isEmpty(deviceId)) {
                    new UpdateDeviceData(deviceId, UserSettingsPref.getInstance().getCookie(), new UpdateDeviceDataResponse(deviceId)).getData();
                }
                listener.onSignUpComplete();
            }

            @Override
            public void onError(VolleyError volleyError) {
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorText) {
                stopShowingProgress();
                if (Helper.isEmpty(errorText)) {
                    Helper.showError(getContext(), errorCode);
                } else {
                    Helper.showError(getContext(), errorText);
                }
            }
        };

        SignUpData signUpData;
        Log.e(LOG_TAG, "register_user operation " + operation);
        // Facebook sign-up adds Helper's social API parameters to the same request.
        if (operation == OPERATION_SIGN_UP_FB) {
            signUpData = new SignUpData(f_name, l_name, emailaddress, password, cookie, Helper.getAPISocialParams(), callback);
        } else {
            signUpData = new SignUpData(f_name, l_name, emailaddress, password, cookie, callback);
        }
        signUpData.getData();
    }

    private void handleForgotPassword(String emailaddress) {

        if (!Helper.isInternetConnected()) {
            Helper.showNoInternetError(getActivity());
        } else
            try {
                StringBuilder url = new StringBuilder(ServerSettings.getServer().getProtocol() + "://" + ServerSettings.getServer().getWebServer());
                url.append("/account/acmemedia/reset/");
                if (emailaddress.length() > 0) {
                    url.append("?email=" + URLEncoder.encode(emailaddress, "utf-8"));
                }

                Intent i = new Intent(getContext(), WebviewActivity.class);
                i.putExtra("title", "");
                i.putExtra("url_given", url.toString());
                i.putExtra("l_op", "l_op_fpw");
                startActivity(i);

            } catch (Throwable t) {
                t.printStackTrace();
            }


    }


}
