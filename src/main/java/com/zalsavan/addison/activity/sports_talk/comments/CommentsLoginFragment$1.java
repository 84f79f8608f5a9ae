package com.zalsavan.addison.activity.sports_talk.comments;

import android.os.AsyncTask;
import android.view.View;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
class CommentsLoginFragment$1 implements View.OnClickListener {
    final CommentsLoginFragment fragment;

    CommentsLoginFragment$1(CommentsLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        CommentsLoginFragment$1$1 task = new CommentsLoginFragment$1$1(this);
        Void[] voidArr = new Void[0];
        if (task instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute((AsyncTask) task, voidArr);
        } else {
            task.execute(voidArr);
        }
    }
}
