/*
 * Lets settings fragments change the host action bar's title, back text, cancel text, add image,
 * back item and big logo.
 */
package com.zalsavan.addison.activity.settings;

public interface IActionBarUpdateListener {
    void updateTitleText(String title);

    void updateBackText(String title);

    void updateCancelText(String title);

    void updateOptionsButton(boolean hide);
    void updateBackContainer(boolean hide);

    void updateBigLogo(boolean show);
}
