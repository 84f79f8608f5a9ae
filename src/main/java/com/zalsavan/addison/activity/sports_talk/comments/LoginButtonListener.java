/*
 * Starts a new LoginTask for each tap of the login button, through the instrumentation helper
 * instead of calling execute directly.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.view.View;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
class LoginButtonListener implements View.OnClickListener {
    final CommentsLoginFragment fragment;

    LoginButtonListener(CommentsLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // A new task is made on every tap because an AsyncTask can be executed only once.
        LoginTask task = new LoginTask(this);
        AsyncTaskInstrumentation.execute(task, new Void[0]);
    }
}
