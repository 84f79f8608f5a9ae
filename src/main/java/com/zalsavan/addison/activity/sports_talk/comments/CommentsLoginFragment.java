/*
 * Keeps the comments login in a private SharedPreferences file and shows the form that LoginTask
 * checks. Every key is the constant name followed by the api URL, so each blog api has its own
 * user name and password. isLoggedIn looks only at the user name. onCreate parses the request from
 * the arguments just as CommentFragment does. onCreateView exposes the fields and the spinner that
 * LoginTask reads and updates.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;

/**
 * Log in to the article's blog before commenting. The accepted user name and password are kept
 * for later comments.
 */
public class CommentsLoginFragment extends BaseAddisonFragment {
    private static final String ARG_REQUEST = "request";
    /**
     * Name of the preferences file shared by the static login helpers.
     */
    private static final String PREFS = "comments_login";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * These fields are package-private because LoginTask reads the typed text and the api URL and
     * toggles the spinner.
     */
    CommentsRequest request;
    EditText username;
    EditText password;
    View loadingIcon;

    public static CommentsLoginFragment newInstance(CommentsRequest request) {
        CommentsLoginFragment fragment = new CommentsLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQUEST, new Gson().toJson(request));
        fragment.setArguments(args);
        return fragment;
    }

    /** A login is kept for the blog api it was made on, and sent only to that api. */
    static boolean isLoggedIn(Context context, String apiUrl) {
        // True once saveLogin has run for this api URL; a login saved for a different api URL does
        // not count.
        return getUsername(context, apiUrl) != null;
    }

    static String getUsername(Context context, String apiUrl) {
        // Returns null when no login was saved under this api URL.
        return prefs(context).getString(KEY_USERNAME + apiUrl, null);
    }

    static String getPassword(Context context, String apiUrl) {
        return prefs(context).getString(KEY_PASSWORD + apiUrl, null);
    }

    static void saveLogin(Context context, String apiUrl, String username, String password) {
        // Both values are written in one edit, and apply stores them asynchronously.
        prefs(context).edit().putString(KEY_USERNAME + apiUrl, username).putString(KEY_PASSWORD + apiUrl, password).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new Gson().fromJson(getArguments().getString(ARG_REQUEST), CommentsRequest.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_login, container, false);
        username = (EditText) view.findViewById(R.id.comments_login_username);
        password = (EditText) view.findViewById(R.id.comments_login_password);
        loadingIcon = view.findViewById(R.id.comments_loading);
        view.findViewById(R.id.comments_login_button).setOnClickListener(new LoginButtonListener(this));
        return view;
    }

    @Override
    protected void onInternetChanged(boolean connected) {
    }
}
