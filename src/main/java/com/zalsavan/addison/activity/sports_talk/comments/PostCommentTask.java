/*
 * Sends the typed comment to the request's blog, using the login stored for its api URL. The text
 * is read on the UI thread in onPreExecute. doInBackground sends a map holding only "content". On
 * success it posts CloseAfterPostRunnable to the UI thread to leave the screen; on failure
 * onPostExecute shows a toast.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalsavan.addison.R;
import com.zalsavan.addison.util.Helper;

import org.wordpress.android.ConnectionClient;

import java.util.HashMap;

/**
 * Posts the typed comment to the article's blog; on success the comments screen is left.
 */
class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
    final SendCommentListener listener;
    private String text;

    PostCommentTask(SendCommentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Read on the UI thread before the background step runs.
        text = listener.comment.getText().toString();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        CommentFragment fragment = listener.fragment;
        CommentsRequest request = fragment.request;
        HashMap<String, String> comment = new HashMap<>();
        comment.put("content", text);
        try {
            // The user name and password come from the preferences stored for this api URL.
            boolean sent = new ConnectionClient(request.apiUrl).newComment(request.blogId,
                    CommentsLoginFragment.getUsername(fragment.getContext(), request.apiUrl), CommentsLoginFragment.getPassword(fragment.getContext(), request.apiUrl),
                    request.articleId, comment);
            if (sent) {
                // Closing is posted from the background thread to the UI thread, so onPostExecute
                // only has to handle failure.
                fragment.getActivity().runOnUiThread(new CloseAfterPostRunnable(this));
            }
            return sent;
        } catch (Exception e) {
            Helper.log("CommentFragment", "newComment failed " + e);
            // Any exception counts as a failed send.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The toast is shown only while the fragment is still attached to an activity.
        if (!sent && listener.fragment.getActivity() != null) {
            Toast.makeText(listener.fragment.getActivity(), R.string.media_comment_send_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
