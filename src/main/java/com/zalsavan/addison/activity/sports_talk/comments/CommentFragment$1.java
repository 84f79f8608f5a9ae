package com.zalsavan.addison.activity.sports_talk.comments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
class CommentFragment$1 implements View.OnClickListener {
    final CommentFragment fragment;
    final EditText comment;

    CommentFragment$1(CommentFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.comment = editText;
    }

    public void onClick(View v) {
        CommentFragment$1$1 task = new CommentFragment$1$1(this);
        Void[] voidArr = new Void[0];
        if (task instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute((AsyncTask) task, voidArr);
        } else {
            task.execute(voidArr);
        }
    }
}
