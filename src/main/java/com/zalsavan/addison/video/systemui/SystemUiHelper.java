package com.zalsavan.addison.video.systemui;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars of an activity. Levels: 0 dims the bars, 1 hides the status bar,
 * 2 hides both bars until the next touch (lean back), 3 hides both until the user swipes them in
 * (immersive). FLAG_IMMERSIVE_STICKY makes level 3 sticky.
 */
public class SystemUiHelper {
    public static final int LEVEL_LOW_PROFILE = 0;
    public static final int LEVEL_HIDE_STATUS_BAR = 1;
    public static final int LEVEL_LEAN_BACK = 2;
    public static final int LEVEL_IMMERSIVE = 3;
    public static final int FLAG_IMMERSIVE_STICKY = 0x2;

    private final View decorView;
    private final int hideFlags;

    public SystemUiHelper(Activity activity, int level, int flags) {
        decorView = activity.getWindow().getDecorView();
        int uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (level >= LEVEL_HIDE_STATUS_BAR) {
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (level >= LEVEL_LEAN_BACK) {
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (level >= LEVEL_IMMERSIVE) {
            uiFlags |= (flags & FLAG_IMMERSIVE_STICKY) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        hideFlags = uiFlags;
    }

    public void hide() {
        decorView.setSystemUiVisibility(hideFlags);
    }

    public void show() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
