package com.zalsavan.addison;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.zalsavan.addison.activity.SplashActivity;
import com.zalsavan.stubserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: starts activities the app asks for, finishes them, hands results
 * back, and lets a user tap, type, go back, wait, open links and receive pushes. Used by the launcher and the tests.
 */
public class Driver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    /** The system's permission dialog, while it waits for the user: the activity that asked, and its request. */
    private Activity asker;
    private Intent permissionRequest;

    /**
     * Starts a new stand-in server, opens the debug_server deep link for it and launches SplashActivity. As on a device,
     * alarms go off when their time comes, frames come with the clock (so a half-hour episode lasts half an hour) and
     * the media player plays any stream it is given (half an hour long).
     */
    public Driver start() {
        StandIn.freshProcess();
        grantInstallPermissions();
        ContentServer.trustFeedsCertificate();
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 100));
        link("zalsavan://debug_server?config_name=dynamic&ip_address=127.0.0.1:" + StandIn.restartServer().port());
        // DeepLinkActivity opens SplashActivity itself; a launcher start then only brings that task to the front.
        if (stack.isEmpty()) {
            startActivity(launcher(), -1);
        }
        return settle(3000);
    }

    /** Android grants the manifest's normal permissions at install; the user answers the runtime ones. */
    private static void grantInstallPermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        List<String> runtime = java.util.Arrays.asList(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS);
        try {
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (permission.startsWith("android.permission.") && !runtime.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String PERMISSIONS_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Closes the app, as a user swiping it away does, and starts it again from the launcher in the same install. */
    public Driver restart() {
        closeApp();
        startActivity(launcher(), -1);
        return settle(3000);
    }

    /** Closes the app, as a user swiping it away does. */
    public Driver closeApp() {
        while (!stack.isEmpty()) {
            close(stack.remove(stack.size() - 1));
        }
        return this;
    }

    /** Starts the app of a user who finished onboarding, up to the main screen. */
    public Driver startOnboarded() {
        App.getApp().setInvisibleSettings(com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity.PREF_ONBOARDING_DONE, true);
        start();
        return until(() -> top() instanceof com.zalsavan.addison.activity.MainActivity);
    }

    /** Starts a new install and signs in from the welcome screen to the stand-in's stored account. */
    public Driver startSignedIn() {
        start().answerPermissions(false).tap("Sign In").type("email", "fan@example.com").type("password_et", "scores123")
                .tap("tv_register");
        return until(() -> top() instanceof com.zalsavan.addison.activity.MainActivity);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper ahead in small steps for about the given real time, while the network answers. */
    public Driver settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
            for (View root : roots()) {
                frame(root);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Robolectric draws no frames: scrolls in flight (a pager moving to a tab) move on as a frame would move them. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the app's clock this many seconds on, so its timers and alarms go off, then lets the network answer. */
    public Driver pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return settle(1500);
    }

    /** Settles until the condition holds, or 20 s and 3 minutes on the app's clock have passed, then a little more. */
    public Driver until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        long clockEnd = android.os.SystemClock.uptimeMillis() + 180000;
        while (!condition.getAsBoolean()
                && (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < clockEnd)) {
            settle(50);
        }
        return settle(300);
    }

    /** Taps the visible view showing this text (or with this id name), or its nearest clickable parent. */
    public Driver tap(String textOrId) {
        View view = find(textOrId);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + textOrId + "\" on " + describe());
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return settle(1500);
            }
            target = (View) target.getParent();
        }
        if (!target.performClick() && target != view) {
            view.performClick();
        }
        return settle(1500);
    }

    public Driver type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no field " + id + " on " + describe());
        }
        ((EditText) view).setText(text);
        return settle(300);
    }

    /** In the list with this id, drags the row showing fromText by its handle (id) past the row showing toText. */
    public Driver drag(String listId, String handleId, String fromText, String toText) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) find(listId);
        View row = null, to = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            child.findViewsWithText(found, fromText, View.FIND_VIEWS_WITH_TEXT);
            row = found.isEmpty() ? row : child;
            found.clear();
            child.findViewsWithText(found, toText, View.FIND_VIEWS_WITH_TEXT);
            to = found.isEmpty() ? to : child;
        }
        View handle = row.findViewById(row.getResources().getIdentifier(handleId, "id", row.getContext().getPackageName()));
        int[] l = new int[2], h = new int[2], t = new int[2];
        list.getLocationOnScreen(l);
        handle.getLocationOnScreen(h);
        to.getLocationOnScreen(t);
        float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f;
        float toY = t[1] - l[1] + to.getHeight() * (t[1] < h[1] ? -0.1f : 1.1f);
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, x,
                    y + (toY - y) * i / 10, 0));
            settle(30);
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        return settle(500);
    }

    /** Scrolls the lists and scroll views on screen, as a finger does, until a view shows this text (or has this id). */
    public Driver scroll(String textOrId) {
        for (int direction : new int[]{1, -1}) {
            for (View container : scrollables()) {
                boolean vertical = container.canScrollVertically(1) || container.canScrollVertically(-1);
                while (find(textOrId) == null && (vertical ? container.canScrollVertically(direction)
                        : container.canScrollHorizontally(direction))) {
                    int step = direction * (vertical ? container.getHeight() : container.getWidth()) / 2;
                    if (container instanceof android.widget.AbsListView) {
                        ((android.widget.AbsListView) container).scrollListBy(step);
                    } else {
                        container.scrollBy(vertical ? 0 : step, vertical ? step : 0);
                    }
                    settle(100);
                }
                if (find(textOrId) != null) {
                    return settle(300);
                }
            }
        }
        throw new AssertionError("no scroll brings \"" + textOrId + "\" into view on " + describe());
    }

    /** The views on screen that scroll, pagers aside (a finger swipes those a page at a time). */
    private List<View> scrollables() {
        List<View> found = new ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(roots());
        while (!todo.isEmpty()) {
            View view = todo.poll();
            if (!visible(view)) {
                continue;
            }
            if (!(view instanceof android.support.v4.view.ViewPager) && (view.canScrollVertically(1) || view.canScrollVertically(-1)
                    || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1))) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                todo.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    /** Slides the bar with this id (a seek or volume bar) to this fraction of its length, as a finger does. */
    public Driver slide(String id, float fraction) {
        View bar = find(id);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], x, y, 0));
        }
        return settle(1500);
    }

    public Driver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed(); // cancels a cancelable dialog
        } else if (top() != null) {
            top().onBackPressed();
        }
        return settle(1500);
    }

    public Driver link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info != null) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        startActivity(intent, -1);
        return settle(1500);
    }

    /** What the assistant sends for "play QUERY on Scores". */
    public Driver search(String query) {
        startActivity(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra(SearchManager.QUERY, query), -1);
        return settle(1500);
    }

    /** Moves the device to this time zone and sends the system's broadcast of the change. */
    public Driver zone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", id));
        return settle(1500);
    }

    /**
     * Stand-in for Facebook's sign-in (a sign-in service, not rebuilt): ends Facebook's login screen with a token for
     * this Facebook user, as after the user's log-in there.
     */
    public Driver facebook(String facebookUserId) throws Exception {
        if (!(top() instanceof com.facebook.FacebookActivity)) {
            throw new AssertionError("no Facebook login on " + describe());
        }
        Activity login = top();
        Object request = login.getIntent().getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        java.lang.reflect.Method permissions = requestType.getDeclaredMethod("getPermissions");
        java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestType, com.facebook.AccessToken.class);
        permissions.setAccessible(true);
        tokenResult.setAccessible(true);
        @SuppressWarnings("unchecked")
        com.facebook.AccessToken token = new com.facebook.AccessToken(java.util.UUID.randomUUID().toString(),
                com.facebook.FacebookSdk.getApplicationId(), facebookUserId,
                (java.util.Set<String>) permissions.invoke(request), null, null, null, null, null);
        login.setResult(Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) tokenResult.invoke(null, request, token)));
        login.finish();
        return settle(1500);
    }

    /** Sets the device's location fix (Google Play services on the device find it). */
    public Driver location(double latitude, double longitude) {
        PlayServicesHost.setFix(latitude, longitude);
        return settle(1500);
    }

    /** Answers the system's permission dialog, as the user does: allow grants what the app asked for, deny refuses it. */
    public Driver answerPermissions(boolean allow) {
        if (permissionRequest == null) {
            throw new AssertionError("no permission request on " + describe());
        }
        String[] names = permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
            results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        Intent request = permissionRequest;
        permissionRequest = null;
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return settle(1500);
    }

    /** Hands a push message (extras) to the app's push receiver through the push stand-in. */
    public Driver push(Bundle extras) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app takes off push 10 s after its start
        UAirship.shared().getPushManager().deliverPush(extras);
        return settle(1500);
    }

    /** Opens the newest notification the app posted, as a user tapping it does. */
    public Driver openNotification() throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification newest = null;
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            newest = newest == null || posted.getPostTime() >= newest.getPostTime() ? posted : newest;
        }
        if ((newest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId()); // as the system does when one is tapped
        }
        startActivity(shadowOf(newest.getNotification().contentIntent).getSavedIntent(), -1);
        return settle(1500);
    }

    // ---------------------------------------------------------------- what is on screen

    public View find(String textOrId) {
        for (View root : roots()) {
            View found = find(root, textOrId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String textOrId) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(textOrId)) {
            return view;
        }
        if (view.getId() > 0 && textOrId.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void collect(View view, List<String> texts) {
        if (!visible(view)) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    public List<String> fragments() {
        List<String> names = new ArrayList<>();
        if (top() instanceof FragmentActivity) {
            addFragments(((FragmentActivity) top()).getSupportFragmentManager().getFragments(), names);
        }
        return names;
    }

    private void addFragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()) {
                names.add(fragment.getClass().getSimpleName());
                addFragments(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    public String describe() {
        return "activity: " + (top() == null ? "none" : top().getClass().getSimpleName()) + "\nfragments: " + fragments()
                + "\ntexts: " + texts() + (permissionRequest == null ? "" : "\nthe system asks: allow " + java.util.Arrays.toString(
                permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + "?");
    }

    /** Writes a PNG of the screen, where Robolectric's native graphics run; says so where they don't. */
    public String screenshot(File file) {
        try {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "screen: " + file;
        } catch (Throwable t) {
            return "screen: not drawn (" + t + ")";
        }
    }

    // ---------------------------------------------------------------- the activity stack

    private void startActivity(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        }
        if (reuse(intent)) {
            return;
        }
        Activity below = top();
        if (below != null) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Entry(controller, intent, requestCode));
            if (requestCode >= 0 && below != null) {
                // As on Android, an activity started for a result knows who asked (getCallingActivity).
                shadowOf(controller.get()).setCallingActivity(below.getComponentName());
            }
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** CLEAR_TOP finishes what stands above a running instance; a single-top one then gets the intent as new. */
    private boolean reuse(Intent intent) {
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                found = i;
            }
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (found < 0 || (!clearTop && found != stack.size() - 1)) {
            return false;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (!singleTop && !clearTop) {
            return false;
        }
        boolean wasTop = found == stack.size() - 1;
        while (stack.size() > found + 1) {
            close(stack.remove(stack.size() - 1));
        }
        if (!singleTop) {
            close(stack.remove(found));
            return false;
        }
        Entry entry = stack.get(found);
        if (wasTop) {
            entry.controller.pause();
        }
        entry.controller.newIntent(intent);
        if (!wasTop) {
            entry.controller.restart().start();
        }
        entry.controller.resume();
        return true;
    }

    private void close(Entry entry) {
        ActivityController<? extends Activity> controller = entry.controller;
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            controller.destroy();
        }
    }

    /** Starts what the app asked for and removes what it finished, until nothing changes. */
    private void pump() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).controller.get();
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                if (started != null) {
                    // Robolectric logs each start in both lists: drop its twin so it starts once.
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (PERMISSIONS_DIALOG.equals(started.intent.getAction())) {
                        asker = activity;
                        permissionRequest = started.intent;
                    } else {
                        startActivity(started.intent, started.requestCode);
                    }
                    changed = true;
                    break;
                }
            }
            Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (fromApp != null) {
                startActivity(fromApp, -1);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                Activity activity = entry.controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    stack.remove(i);
                    boolean wasTop = i == stack.size();
                    // As on Android, the result is the one set when it finished, not one set while being destroyed.
                    int resultCode = shadowOf(activity).getResultCode();
                    Intent resultData = shadowOf(activity).getResultIntent();
                    close(entry);
                    if (wasTop && !stack.isEmpty()) {
                        Entry now = stack.get(stack.size() - 1);
                        if (entry.requestCode >= 0) {
                            shadowOf(now.controller.get()).callOnActivityResult(entry.requestCode, resultCode, resultData);
                        }
                        now.controller.restart().start().resume();
                    }
                    changed = true;
                    break;
                }
            }
        }
    }
}
