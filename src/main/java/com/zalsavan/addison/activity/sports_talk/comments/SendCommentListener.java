/*
 * Starts a new PostCommentTask for each tap of the send button, holding the fragment and the edit
 * text that the task reads.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.view.View;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
class SendCommentListener implements View.OnClickListener {
    final CommentFragment fragment;
    final EditText comment;

    SendCommentListener(CommentFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.comment = editText;
    }

    public void onClick(View v) {
        // A new task is made on every tap because an AsyncTask can be executed only once.
        PostCommentTask task = new PostCommentTask(this);
        AsyncTaskInstrumentation.execute(task, new Void[0]);
    }
}
