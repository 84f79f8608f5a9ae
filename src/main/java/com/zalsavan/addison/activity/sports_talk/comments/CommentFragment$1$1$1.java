package com.zalsavan.addison.activity.sports_talk.comments;

class CommentFragment$1$1$1 implements Runnable {
    final CommentFragment$1$1 task;

    CommentFragment$1$1$1(CommentFragment$1$1 task) {
        this.task = task;
    }

    public void run() {
        task.this$1.fragment.getActivity().onBackPressed();
    }
}
