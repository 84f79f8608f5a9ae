/*
 * Lets fragments show or hide the host's progress indicator and no-data message.
 */
package com.zalsavan.addison.activity.settings;

public interface IProgressHandler {
    void startProgress();

    void stopProgress();

    void hideNoData();

    void showNoData(String message);
}
