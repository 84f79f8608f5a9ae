/*
 * Shows one of two tip messages inside a container view, with a pointer image and a text box
 * placed next to an anchor view that a subclass supplies. A counter read from and written to App
 * decides which tip appears. checkAndShowWatchTip shows the first tip while the counter is below
 * 8, and the container's click listener advances the counter. checkAndShowWatchAddTip shows the
 * second tip while the counter equals 8 and getCurrentTab returns 11. Placement runs
 * getPositionCoordinates, which measures the tip, picks a side of the anchor and may narrow the
 * tip to stay inside the root view; moveTipToCorrectPosition then turns that point into view
 * translations.
 */
package com.zalsavan.addison.view;

import android.graphics.Point;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.util.log.LibHelper;

public abstract class TooltipsViewHelper {

    /**
     * HTML snippets passed through Html.fromHtml into the description view, so the bold and small
     * tags become styled text.
     */
    private final static String WATCH_TIP =
            "<b>NEW Scores Homepage</b> combines your FAVORITES + our best original content.";
    private final static String WATCH_ADD_TIP =
            "<small>Use the <b>League Menu</b> to view your favorite league, or across all leagues!</small>";
    private final static String WATCH_ADD_TIP2 =
            "Tap to <b>customize the order</b> of your Homepage!";
    /**
     * Views looked up once in the constructor inside tipsContainer; each show method restyles and
     * moves these same views.
     */
    private CustomTextView description;
    private CustomTextView title;
    private ImageView pointer;
    private View tipsContainer;
    private ImageView infoImage;
    private View divider;
    private View tipsView;

    /**
     * Expects tipsContainer to hold views with the ids info_icon, title, message,
     * view_tips_container, pointer and divider; a missing id leaves that field null and later
     * calls on it throw NullPointerException. On tablets the text box width is fixed at 400dp.
     */
    public TooltipsViewHelper(View tipsContainer) {
        this.tipsContainer = tipsContainer;
        infoImage = (ImageView) tipsContainer.findViewById(R.id.info_icon);
        title = (CustomTextView) tipsContainer.findViewById(R.id.title);
        description = (CustomTextView) tipsContainer.findViewById(R.id.message);
        tipsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the stored counter: below 8 it jumps to 8, otherwise it goes
                // up by one. Traced: 3 becomes 8, is stored, and the second tip is scheduled if
                // the tab is 11, else the container hides; 8 becomes 9, is stored and the
                // container hides; 9 becomes 10, is not stored, and the container hides, so the
                // stored value stops at 9.
                int userSeenToolTips = App.getApp().getUserSeenToolTips();
                if (userSeenToolTips < 8) {
                    userSeenToolTips = 8;
                } else {
                    userSeenToolTips++;
                }

                if (userSeenToolTips == 8) {
                    App.getApp().setUserHasSeenToolTips(userSeenToolTips);
                    if (getCurrentTab() == 11) {
                        // checkAndShowWatchAddTip rereads the counter that was just stored as 8,
                        // so its equality check passes when the runnable fires 100 ms later.
                        tipsContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAndShowWatchAddTip();
                            }
                        }, 100);
                    } else {
                        tipsContainer.setVisibility(View.GONE);
                    }
                } else if (userSeenToolTips == 9) {
                    App.getApp().setUserHasSeenToolTips(userSeenToolTips);
                    tipsContainer.setVisibility(View.GONE);
                } else {
                    tipsContainer.setVisibility(View.GONE);
                }
            }
        });

        tipsView = tipsContainer.findViewById(R.id.view_tips_container);
        if (App.getApp().isTablet()) {
            tipsView.getLayoutParams().width = LibHelper.pxFromDp(400);
        }

        pointer = (ImageView) tipsContainer.findViewById(R.id.pointer);
        divider = tipsContainer.findViewById(R.id.divider);
    }

    /**
     * Acts only while the stored counter is below 8; otherwise the container is left as it is,
     * neither shown nor hidden.
     */
    public void checkAndShowWatchTip() {
        LibHelper.log("ToolTipping", " checkAndShowWatchTip ");
        if (App.getApp().getUserSeenToolTips() < 8) {
            // Translations are cleared first because Coordinates reads on-screen positions, which
            // include any translation left from an earlier showing; without the reset each showing
            // would be offset from the previous one.
            pointer.setTranslationX(0);
            tipsView.setTranslationX(0);
            pointer.setTranslationY(0);
            tipsView.setTranslationY(0);
            tipsContainer.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(WATCH_TIP));
            title.setText("");
            ViewGroup.LayoutParams layoutParams = infoImage.getLayoutParams();
            layoutParams.width = LibHelper.pxFromDp(40);
            layoutParams.height = LibHelper.pxFromDp(40);
            infoImage.setImageResource(R.drawable.rotoworld_icon_active);
            pointer.setVisibility(View.VISIBLE);

            pointer.setRotation(90);
            FrameLayout.LayoutParams tipsLayoutParams = (FrameLayout.LayoutParams)
                    tipsView.getLayoutParams();
            // INVISIBLE rather than GONE keeps both views laid out with their size and screen
            // position while they are measured and moved; they become VISIBLE only once placed.
            pointer.setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
            // Position 0 is POSITION_ABOVE with the default center alignment, so p is the point
            // above anchor 8 where the measured pointer would sit centered on it.
            final Point p =
                    getPositionCoordinates(pointer, new ToolTip(getAnchorView(8), getRootView(), 0));
            // The pointer is moved at once; the text box is moved in a posted runnable on a later
            // UI-thread pass, against the same point p.
            moveTipToCorrectPosition(pointer, p, false);
            pointer.post(new Runnable() {
                @Override
                public void run() {
                    moveTipToCorrectPosition(tipsView, p, true);
                    pointer.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows the second tip only when the counter equals 8 and the current tab is 11; in every
     * other case the container is hidden.
     */
    public void checkAndShowWatchAddTip() {
        LibHelper.log("ToolTipping", " checkAndShowWatchAddTip ");
        if (App.getApp().getUserSeenToolTips() == 8 &&
                getCurrentTab() == 11) {
            final View view = getAnchorView(9);
            // While the anchor stays null the method reschedules itself every 700 ms with no retry
            // limit; each retry rechecks the counter and tab, so the loop ends once either changes
            // or the anchor appears.
            if (view == null) {
                // Anchor not laid out yet, try again shortly
                pointer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndShowWatchAddTip();
                    }
                }, 700);
            } else {
                LibHelper.log("ToolTipping", " width " + pointer.getResources().getDisplayMetrics().widthPixels +
                        " height " + pointer.getResources().getDisplayMetrics().heightPixels + "  " +
                        view.getX() + " " + view.getRight() + view.getVisibility() +
                        " tipsView.getWidth() " + LibHelper.pxToDp(tipsView.getWidth()));
                pointer.setTranslationX(0);
                tipsView.setTranslationX(0);
                pointer.setTranslationY(0);
                tipsView.setTranslationY(0);
                tipsContainer.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(WATCH_ADD_TIP2));
                title.setText("");
                ViewGroup.LayoutParams layoutParams = infoImage.getLayoutParams();
                layoutParams.width = LibHelper.pxFromDp(40);
                layoutParams.height = LibHelper.pxFromDp(40);
                infoImage.setImageResource(R.drawable.rotoworld_icon_active);
                pointer.setVisibility(View.VISIBLE);

                pointer.setRotation(90);
                FrameLayout.LayoutParams tipsLayoutParams = (FrameLayout.LayoutParams)
                        tipsView.getLayoutParams();


                pointer.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.INVISIBLE);
                // Positioning runs in a posted runnable and fetches the anchor again inside it, so
                // the measurements are taken on a later UI-thread pass than the visibility changes
                // above.
                pointer.post(new Runnable() {
                    @Override
                    public void run() {
                        ToolTip tip = new ToolTip(getAnchorView(9), getRootView(), 0);
                        Point p = getPositionCoordinates(pointer, tip);
                        // Called for its side effects: it measures tipsView and, if the tip is
                        // wider than the root's inner width, sets a fixed width on its layout
                        // params.
                        getPositionCoordinates(tipsView, tip);
                        moveTipToCorrectPosition(pointer, p, false);
                        moveTipToCorrectPosition(tipsView, p, true);
                        // On tablets the box is fixed at 400dp and shifted 340dp left of the
                        // pointer's translation. Example at density 2: a pointer translationX of
                        // 900 px gives 900 - 680 = 220 px.
                        if (App.getApp().isTablet()) {
                            tipsView.getLayoutParams().width = LibHelper.pxFromDp(400);
                            tipsView.setTranslationX(pointer.getTranslationX() - LibHelper.pxFromDp(340));
                        }
                        pointer.setVisibility(View.VISIBLE);
                        tipsView.setVisibility(View.VISIBLE);

                        tipsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LibHelper.log("ToolTipping", " tipsView.getWidth() " +
                                        LibHelper.pxToDp(tipsView.getWidth()));
                            }
                        }, 1000);
                    }
                });
            }
        } else {
            tipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 400 ms after an orientation change, then shows the tip that matches the stored
     * counter: 8 with tab 11 gives the second tip, below 8 gives the first, and 9 or more does
     * nothing.
     */
    public void onOrientationChanged(int orientation) {
        Helper.log("ToolsTipHelper", "onOrientationChanged " + orientation);
        pointer.postDelayed(new Runnable() {
            @Override
            public void run() {
                int appUserHasSeenToolTips = App.getApp().getUserSeenToolTips();
                if (appUserHasSeenToolTips == 8) {
                    if (getCurrentTab() == 11) {
                        checkAndShowWatchAddTip();
                    }
                } else if (appUserHasSeenToolTips < 8) {
                    checkAndShowWatchTip();
                }
            }
        }, 400);
    }

    /**
     * Computes the tip's top-left point from the anchor's and root's screen rectangles, then
     * shifts it by the ToolTip offsets and the root's top and left padding. The position constant
     * picks the side of the anchor; a value outside the four cases leaves the point at 0,0 before
     * those shifts.
     */
    private Point getPositionCoordinates(View tipsContainer, ToolTip toolTip) {
        Point position = new Point();

        // Get Coordinates of anchor
        Coordinates anchor = new Coordinates(toolTip.getAnchorView());

        // Get Coordinates of root
        Coordinates root = new Coordinates(toolTip.getRootView());

        // Prepare tip
        tipsContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The measure call above fills getMeasuredWidth and getMeasuredHeight, which every
        // position helper reads.
        switch (toolTip.getPosition()) {
            case ToolTip.POSITION_ABOVE:
                position = getPositionAbove(tipsContainer, toolTip, anchor, root);
                break;
            case ToolTip.POSITION_BELOW:
                position = getPositionBelow(tipsContainer, toolTip, anchor, root);
                break;
            case ToolTip.POSITION_LEFT_TO:
                position = getPositionLeftTo(tipsContainer, toolTip, anchor, root);
                break;
            case ToolTip.POSITION_RIGHT_TO:
                position = getPositionRightTo(tipsContainer, toolTip, anchor, root);
                break;
        }

        // Handle offset
        position.x += toolTip.getOffsetX();
        position.y += toolTip.getOffsetY();

        // Consider rootView padding
        position.x -= toolTip.getRootView().getPaddingLeft();
        position.y -= toolTip.getRootView().getPaddingTop();

        return position;
    }

    /**
     * Puts the tip's left edge on the anchor's right edge, vertically centered on the anchor; if
     * that crosses the root's padded right edge, the tip is narrowed and x stays the same.
     */
    private Point getPositionRightTo(View tip, ToolTip toolTip, Coordinates anchor, Coordinates root) {
        Point position = new Point();

        // X position
        position.x = anchor.right;
        adjustRightToOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);

        // Y position
        position.y = anchor.top + getYCenteringOffset(tip, toolTip);
        return position;
    }

    /**
     * Puts the tip's right edge on the anchor's left edge; if that starts left of the root's
     * padded left edge, the tip is moved to that edge and narrowed to the gap up to the anchor.
     */
    private Point getPositionLeftTo(View tip, ToolTip toolTip, Coordinates anchor, Coordinates root) {
        Point position = new Point();

        // X position
        position.x = anchor.left - tip.getMeasuredWidth();
        adjustLeftToOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);

        // Y position
        position.y = anchor.top + getYCenteringOffset(tip, toolTip);
        return position;
    }

    /**
     * The tip's top meets the anchor's bottom; x follows the alignment, and then the matching
     * out-of-bounds helper may narrow the tip or move x.
     */
    private Point getPositionBelow(View tip, ToolTip toolTip, Coordinates anchor, Coordinates root) {
        Point position = new Point();

        // X position
        position.x = anchor.left + getXOffset(tip, toolTip);
        if (toolTip.alignedCenter()) {
            adjustHorizontalCenteredOutOfBounds(tip, toolTip.getRootView(), position, root);
        } else if (toolTip.alignedLeft()) {
            adjustHorizontalLeftAlignmentOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);
        } else if (toolTip.alignedRight()) {
            adjustHorizontalRightAlignmentOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);
        }

        // Y position
        position.y = anchor.bottom;
        return position;
    }

    /**
     * Example with center alignment: anchor left 100, width 200 and top 500, with a tip measured
     * at 120 by 60, gives x = 100 + 40 = 140 and y = 500 - 60 = 440, so the tip's bottom sits on
     * the anchor's top. y is read after the alignment helper runs, so it uses the height from any
     * re-measure.
     */
    private Point getPositionAbove(View tip, ToolTip toolTip, Coordinates anchor, Coordinates root) {
        Point position = new Point();

        // X position
        position.x = anchor.left + getXOffset(tip, toolTip);
        if (toolTip.alignedCenter()) {
            adjustHorizontalCenteredOutOfBounds(tip, toolTip.getRootView(), position, root);
        } else if (toolTip.alignedLeft()) {
            adjustHorizontalLeftAlignmentOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);
        } else if (toolTip.alignedRight()) {
            adjustHorizontalRightAlignmentOutOfBounds(tip, toolTip.getRootView(), position, anchor, root);
        }

        // Y position
        position.y = anchor.top - tip.getMeasuredHeight();
        return position;
    }

    /**
     * Example: root right 1080 with no padding, anchor right 800 and a tip 400 wide gives 800 +
     * 400 = 1200 > 1080, so the width becomes 280. The layout params are changed and set back on
     * the tip, so the new width holds for later layouts.
     */
    private void adjustRightToOutOfBounds(View tip, ViewGroup rootView, Point position, Coordinates anchor, Coordinates root) {
        // Get the actual tip lp
        ViewGroup.LayoutParams lp = tip.getLayoutParams();

        // All tooltips
        if (position.x + tip.getMeasuredWidth() > root.right - rootView.getPaddingRight()) {
            // Determine the maximum available width
            int newWidth = root.right - rootView.getPaddingRight() - anchor.right;

            // Resize tip
            lp.width = newWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tip.setLayoutParams(lp);

            // Measure it again
            measureViewWithFixedWidth(tip, lp.width);
        }
    }

    /**
     * Example: root left 0, anchor left 150 and a tip 400 wide give x = -250; x is clamped to 0
     * and the width set to 150, the space left of the anchor.
     */
    private void adjustLeftToOutOfBounds(View tip, ViewGroup rootView, Point position, Coordinates anchor, Coordinates root) {
        // Get the actual tip lp
        ViewGroup.LayoutParams lp = tip.getLayoutParams();

        // Adjust tips
        int hardLimit = root.left + rootView.getPaddingLeft();
        if (position.x < hardLimit) {
            // Determine the maximum available width
            int oldWidth = anchor.left - hardLimit;
            int newWidth = oldWidth;

            // Reposition
            position.x = hardLimit;

            // Resize tip
            lp.width = newWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tip.setLayoutParams(lp);

            // Measure it again
            measureViewWithFixedWidth(tip, lp.width);
        }
    }

    /**
     * With right alignment the tip's right edge sits on the anchor's right edge; if that pushes x
     * past the left limit, the tip moves to the limit and is narrowed to span from it to the
     * anchor's right edge.
     */
    private void adjustHorizontalRightAlignmentOutOfBounds(View tip, ViewGroup rootView, Point position, Coordinates anchor, Coordinates root) {
        // Get the actual tip lp
        ViewGroup.LayoutParams lp = tip.getLayoutParams();

        // What's the hard slide limit?
        int hardLimit = root.left + rootView.getPaddingLeft();
        if (position.x < hardLimit) {
            // Determine the maximum available width
            int oldWidth = anchor.right - hardLimit;
            int newWidth = oldWidth;

            // Reposition
            position.x = hardLimit;

            // Resize tip
            lp.width = newWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tip.setLayoutParams(lp);

            // Measure it again
            measureViewWithFixedWidth(tip, lp.width);
        }
    }

    /**
     * With left alignment x equals anchor.left, so a tip crossing the padded right edge is
     * narrowed to end at that edge while x stays unchanged.
     */
    private void adjustHorizontalLeftAlignmentOutOfBounds(View tip, ViewGroup rootView, Point position, Coordinates anchor, Coordinates root) {
        // Get the actual tip lp
        ViewGroup.LayoutParams lp = tip.getLayoutParams();

        // Check if it goes out of bounds
        int hardLimit = root.right - rootView.getPaddingRight();
        if (position.x + tip.getMeasuredWidth() > hardLimit) {
            // Determine the maximum available width
            int newWidth = hardLimit - anchor.left;

            // Resize tip
            lp.width = newWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tip.setLayoutParams(lp);

            // Measure it again
            measureViewWithFixedWidth(tip, lp.width);
        }
    }

    /**
     * Only the width is checked, against the root's width minus its horizontal padding, so a tip
     * that fits keeps its centered x even if it hangs past an edge. A wider tip is moved to the
     * root's padded left edge and given exactly the maximum width.
     */
    private void adjustHorizontalCenteredOutOfBounds(View tip, ViewGroup rootView, Point position, Coordinates root) {
        // Get the actual tip lp
        ViewGroup.LayoutParams lp = tip.getLayoutParams();

        int maximumWidth = rootView.getWidth() - rootView.getPaddingLeft() - rootView.getPaddingRight();
        if (tip.getMeasuredWidth() > maximumWidth) {
            // Reposition
            position.x = root.left + rootView.getPaddingLeft();

            // Resize
            lp.width = maximumWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tip.setLayoutParams(lp);

            // Measure it again
            measureViewWithFixedWidth(tip, lp.width);
        }
    }

    /**
     * Measures at exactly the given width so getMeasuredWidth matches the width just written to
     * the layout params.
     */
    private void measureViewWithFixedWidth(View tip, int width) {
        tip.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gives the shift from the anchor's left edge to the tip's left edge. With an anchor 200 wide
     * and a tip 120 wide, center gives 40, right gives 80 (the right edges line up) and left gives
     * 0; a tip wider than the anchor gives a negative shift.
     */
    private int getXOffset(View tip, ToolTip toolTip) {
        int horizontalOffset;
        switch (toolTip.getAlign()) {
            case ToolTip.ALIGN_CENTER:
                horizontalOffset = (toolTip.getAnchorView().getWidth() - tip.getMeasuredWidth()) / 2;
                break;

            case ToolTip.ALIGN_LEFT:
                horizontalOffset = 0;
                break;

            case ToolTip.ALIGN_RIGHT:
                horizontalOffset = toolTip.getAnchorView().getWidth() - tip.getMeasuredWidth();
                break;

            // It'll never happen
            default:
                horizontalOffset = 0;
        }

        return horizontalOffset;
    }

    /**
     * Example: an anchor 100 high and a tip 60 high give 20; integer division drops the half pixel
     * when the difference is odd.
     */
    private int getYCenteringOffset(View tip, ToolTip toolTip) {
        return (toolTip.getAnchorView().getHeight() - tip.getMeasuredHeight()) / 2;
    }

    /**
     * Turns point p into translations from the view's current screen rectangle; the vertical
     * translation is always the magnitude of the computed delta. Pointer pass (second false): the
     * Y delta is p.y - top / 1.5, and X is |p.x - left| but at least 50. Example: left 0, top 300
     * and p = (500, 600) give X 500 and Y 400.
     */
    private void moveTipToCorrectPosition(View pointer, Point p, boolean second) {

        Coordinates coords = new Coordinates(pointer);

        int deltaXX = p.x - coords.left;

        int translateYY = 0;
        int translateXX = 0;
        if (second) {
            // In the text box pass the delta subtracts the view's height, not its top; a height of
            // 150 with p.y 600 gives Y 450.
            translateYY = p.y - (coords.bottom - coords.top);
        } else {
            translateYY = p.y - (int) (coords.top / 1.5);
        }

        if (!second) {
            translateXX = deltaXX;
            int minimum = 50;
            translateXX = Math.max(Math.abs(translateXX), minimum);
            pointer.setTranslationX(translateXX);
        } else {
            // X changes only when the whole box lies left of p.x; it is then set to put the box's
            // center at p.x, with a floor of 50. Example: left 0, right 400 and p.x 500 give 500 -
            // 200 = 300. Otherwise the box keeps its existing X translation.
            int pointerWidth = coords.right - coords.left;
            if (coords.right < p.x) {
                deltaXX = deltaXX - pointerWidth / 2;
                translateXX = deltaXX;
                int minimum = 50;
                translateXX = Math.max(Math.abs(translateXX), minimum);
                pointer.setTranslationX(translateXX);
            }
        }
        pointer.setTranslationY(Math.abs(translateYY));
    }

    private void moveTipToCorrectPositionBelow(View pointer, Point p, boolean second) {

        Coordinates coords = new Coordinates(pointer);

        int deltaXX = p.x - coords.left;

        int translateYY = 0;
        int translateXX = 0;
        if (second) {
            translateYY = p.y - 40;
        } else {
            translateYY = p.y - (int) (coords.top * 0.75);
        }

        if (!second) {
            translateXX = deltaXX;
            int minimum = 50;
            translateXX = Math.max(Math.abs(translateXX), minimum);
            pointer.setTranslationX(translateXX);
        }
        pointer.setTranslationY(Math.abs(translateYY));
        p.y = translateYY + (coords.bottom - coords.top);

    }

    /**
     * Root whose screen rectangle and padding bound every placement; it is wrapped in each
     * ToolTip.
     */
    protected abstract ViewGroup getRootView();

    /**
     * Returns the anchor for the given stage value; checkAndShowWatchAddTip treats null as not yet
     * laid out and retries.
     */
    protected abstract View getAnchorView(int i);

    /**
     * Compared with 11 to decide whether the second tip may appear.
     */
    protected abstract int getCurrentTab();

    /**
     * Describes one placement request: anchor, root and side. Its fields are private and set only
     * in the constructor, so every instance is center-aligned with zero offsets.
     */
    static class ToolTip {

        static final int POSITION_ABOVE = 0;
        static final int POSITION_BELOW = 1;
        static final int POSITION_LEFT_TO = 3;
        static final int POSITION_RIGHT_TO = 4;

        static final int ALIGN_CENTER = 0;
        static final int ALIGN_LEFT = 1;
        static final int ALIGN_RIGHT = 2;

        static final int GRAVITY_CENTER = 0;
        static final int GRAVITY_LEFT = 1;
        static final int GRAVITY_RIGHT = 2;

        @Position
        private int mPosition;
        @Align
        private int mAlign;
        @NonNull
        private View mAnchorView;
        @NonNull
        private ViewGroup mRootViewGroup;
        private int mOffsetX;
        private int mOffsetY;

        ToolTip(@NonNull View anchorView, @NonNull ViewGroup rootViewGroup, @Position int position) {
            this.mAnchorView = anchorView;
            this.mRootViewGroup = rootViewGroup;
            this.mPosition = position;

            // Centered alignment and no offset by default
            mAlign = ALIGN_CENTER;
            mOffsetX = 0;
            mOffsetY = 0;
        }

        /**
         * The anchor view that ToolTip should use.
         *
         * @return A {@link View} representing the anchor.
         */
        @NonNull
        View getAnchorView() {
            return mAnchorView;
        }

        /**
         * The root view that the ToolTip should be attached to.
         *
         * @return A {@link ViewGroup} representing the root view.
         */
        @NonNull
        ViewGroup getRootView() {
            return mRootViewGroup;
        }

        /**
         * The position of the tip relative to the anchor.
         *
         * @return One of the POSITION_ constants
         */
        int getPosition() {
            return mPosition;
        }

        /**
         * The horizontal alignment of the tip relative to the anchor.
         *
         * @return One of the ALIGN_ constants
         */
        int getAlign() {
            return mAlign;
        }

        /**
         * The gap added in the X axis between the anchor and the tip view.
         *
         * @return The X offset.
         */
        int getOffsetX() {
            return mOffsetX;
        }

        int getOffsetY() {
            return mOffsetY;
        }

        boolean alignedCenter() {
            return mAlign == ALIGN_CENTER;
        }

        boolean alignedLeft() {
            return ALIGN_LEFT == mAlign;
        }

        boolean alignedRight() {
            return ALIGN_RIGHT == mAlign;
        }

        @IntDef({POSITION_ABOVE, POSITION_BELOW, POSITION_LEFT_TO, POSITION_RIGHT_TO})
        @interface Position {
        }

        @IntDef({ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT})
        @interface Align {
        }

        @IntDef({GRAVITY_CENTER, GRAVITY_LEFT, GRAVITY_RIGHT})
        @interface Gravity {
        }

    }

    /**
     * Holds a view's screen rectangle from getLocationOnScreen, which includes the translations of
     * the view and its ancestors. right and bottom add the laid-out width and height, so scaling
     * does not change them.
     */
    static class Coordinates {
        int left;
        int right;
        int top;
        int bottom;

        Coordinates(View view) {
            // Get the four X,Y points of the given view
            int coordinates[] = new int[2];
            view.getLocationOnScreen(coordinates);
            left = coordinates[0];
            right = left + view.getWidth();
            top = coordinates[1];
            bottom = top + view.getHeight();
        }
    }
}
