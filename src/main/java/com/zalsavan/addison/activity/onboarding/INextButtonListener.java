/*
 * Callback for a Next tap, naming the screen with one of two constants.
 */
package com.zalsavan.addison.activity.onboarding;

public interface INextButtonListener {
    int SCREEN_RATING_SYSTEM    = 0;
    int SCREEN_READY_TO_GO      = 1;
    void onNextClicked(int screen);
}
