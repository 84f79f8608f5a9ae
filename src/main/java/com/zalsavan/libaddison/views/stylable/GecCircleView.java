/*
 * A styled text view that picks circle backgrounds: game status 0 maps to a bordered circle and
 * any other status to a filled one, and rating 0 to 3 picks white, yellow, orange or red. The
 * static lookups work without a view, while getCircleBackgroundResourceId also stores the derived
 * type on the instance. Font, colour and size attributes are handled by CustomTextView before the
 * circle colour attribute is read.
 */
package com.zalsavan.libaddison.views.stylable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalsavan.libaddison.R;

public class GecCircleView extends CustomTextView {

    public static final int CIRCLE_TYPE_FILL = 0;
    public static final int CIRCLE_TYPE_BORDERED = 1;
    public int circleType = CIRCLE_TYPE_FILL;
    /**
     * Holds a colour resource id by default, replaced by whatever integer the circle_color
     * attribute supplies.
     */
    public int circleColor = R.color.circle_default_color;

    public GecCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseGecAttributes(context, attrs);
    }

    public GecCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseGecAttributes(context, attrs);
    }

    private void parseGecAttributes(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, like the parent's attribute parsing.
        if (isInEditMode()) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GecCircleView);
        if (typedArray == null)
            return;
        circleColor = typedArray.getInt(R.styleable.GecCircleView_circle_color, R.color.circle_default_color);

        typedArray.recycle();
    }


    // Game status 0 gets a bordered circle, every other status a filled one.
    public void setCircleTypeFromGameStatus(int gameStatus) {
        if (gameStatus == 0) {
            this.setCircleType(GecCircleView.CIRCLE_TYPE_BORDERED);
        } else {
            this.setCircleType(GecCircleView.CIRCLE_TYPE_FILL);
        }

    }

    /**
     * Ratings outside 0 to 3 fall back to the dull colour, the same as rating 0.
     */
    public static int getRatingColor(int rating)
    {
        switch (rating) {
            case 0:
                return R.color.dull_color;
            case 1:
                return R.color.ok_color;
            case 2:
                return R.color.good_color;
            case 3:
                return R.color.great_color;
            default:
                return R.color.dull_color;
        }
    }

    public void setCircleType(int circleType)
    {
        this.circleType = circleType;
    }


    /**
     * Example: status 0 and rating 2 set circleType to bordered and return open_circle_orange.
     */
    public int getCircleBackgroundResourceId(int gameStatus, int rating) {
        setCircleTypeFromGameStatus(gameStatus);
        return getGexBackgroundResourceId(gameStatus, rating);
    }

    public static int getGexBackgroundResourceId(int gameStatus, int rating){
        if (getCircleType(gameStatus) == CIRCLE_TYPE_BORDERED) {
            if (rating == 0) {
                return R.drawable.open_circle_white;
            }
            if (rating == 1) {
                return R.drawable.open_circle_yellow;
            }
            if (rating == 2) {
                return R.drawable.open_circle_orange;
            }
            if (rating == 3) {
                return R.drawable.open_circle_red;
            }
        } else {
            if (rating == 0) {
                return R.drawable.solid_circle_white;
            }
            if (rating == 1) {
                return R.drawable.solid_circle_yellow;
            }
            if (rating == 2) {
                return R.drawable.solid_circle_orange;
            }
            if (rating == 3) {
                return R.drawable.solid_circle_red;
            }
        }

        // Reached for any rating outside 0 to 3, whatever the circle type; e.g. status 0 with
        // rating 7 still gets solid_circle_white.
        return R.drawable.solid_circle_white;
    }

    public static int getCircleType(int gameStatus) {
        return (gameStatus == 0)
                ? GecCircleView.CIRCLE_TYPE_BORDERED
                : GecCircleView.CIRCLE_TYPE_FILL;
    }

}
