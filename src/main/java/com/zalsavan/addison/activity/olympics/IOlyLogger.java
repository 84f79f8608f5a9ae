/*
 * Contract for Olympics pages: an analytics logger that is also told when its page is selected or
 * deselected.
 */
package com.zalsavan.addison.activity.olympics;

import com.zalsavan.addison.analytics.IAnalyticsLogger;

public interface IOlyLogger extends IAnalyticsLogger {

    void onPageSelected();

    void onPageDeselected();

}
