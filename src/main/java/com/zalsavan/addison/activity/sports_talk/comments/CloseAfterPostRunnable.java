/*
 * Presses back on the comment screen's activity; PostCommentTask runs it on the UI thread once a
 * comment is sent.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

class CloseAfterPostRunnable implements Runnable {
    final PostCommentTask task;

    CloseAfterPostRunnable(PostCommentTask task) {
        this.task = task;
    }

    public void run() {
        task.listener.fragment.getActivity().onBackPressed();
    }
}
