/*
 * Checks the typed login against the blog api off the UI thread. onPreExecute copies the text
 * fields and shows the spinner on the UI thread. doInBackground calls the client's login and
 * counts any exception as a failure. onPostExecute saves the login and presses back, or shows a
 * failure toast.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zalsavan.addison.R;
import com.zalsavan.addison.util.Helper;

import org.wordpress.android.ConnectionClient;

/**
 * Checks the typed login against the blog; on success it is saved and the login screen is left.
 */
class LoginTask extends AsyncTask<Void, Void, Boolean> {
    final LoginButtonListener listener;
    private String username;
    private String password;

    LoginTask(LoginButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Read here on the UI thread, because doInBackground must not touch the views.
        username = listener.fragment.username.getText().toString();
        password = listener.fragment.password.getText().toString();
        listener.fragment.loadingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            return new ConnectionClient(listener.fragment.request.apiUrl).login(username, password);
        } catch (Exception e) {
            Helper.log("CommentsLoginFragment", "login failed " + e);
            // An exception is logged and reported as a failed login.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loggedIn) {
        CommentsLoginFragment fragment = listener.fragment;
        // If the screen is gone, nothing is shown or saved.
        if (fragment.thisScreenIsInvalidNow()) {
            return;
        }
        fragment.loadingIcon.setVisibility(View.GONE);
        if (loggedIn) {
            CommentsLoginFragment.saveLogin(fragment.getContext(), fragment.request.apiUrl, username, password);
            // Back returns to CommentFragment, whose onResume now finds the login and shows the
            // send box.
            fragment.getActivity().onBackPressed();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.media_comments_login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
