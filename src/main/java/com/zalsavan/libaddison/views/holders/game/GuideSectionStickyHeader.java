/*
 * Binds a guide section header from a DataModel: the title, a background that is either a fixed
 * two-color gradient when isAllOly is set or the layout's background tinted with bgColor, and an
 * icon shown only for the titles Featured and FAVORITES. The DataModel constructor leaves isAllOly
 * false.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

public class GuideSectionStickyHeader extends RecyclerView.ViewHolder {
    private CustomTextView name;
    private LinearLayout sectionContainer;
    private ImageView sectionIcon;

    public GuideSectionStickyHeader(View v) {
        super(v);
        name = (CustomTextView) v.findViewById(R.id.section_name);
        sectionContainer = (LinearLayout) v.findViewById(R.id.section_frame);
        sectionIcon = (ImageView) v.findViewById(R.id.section_icon);
    }

    public void bindView(DataModel data) {
        name.setText(data.title);

        if (data.isAllOly) {
            GradientDrawable allOlYGradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor("#8a4ece"), Color.parseColor("#2d6cc8")});
            // The gradient replaces the background, so a later non-gradient bind of this recycled
            // holder tints the gradient rather than the layout's original drawable.
            sectionContainer.setBackgroundDrawable(allOlYGradient);
        } else {
            // SRC_ATOP paints bgColor over the drawable's opaque pixels and keeps its shape; the
            // view must have a background for this call.
            sectionContainer.getBackground().setColorFilter(data.bgColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Titles match case-insensitively, and any other title hides the icon.
        if ("Featured".equalsIgnoreCase(data.title)) {
            sectionIcon.setImageResource(R.drawable.guide_check);
            sectionIcon.setVisibility(View.VISIBLE);
        } else if ("FAVORITES".equalsIgnoreCase(data.title)) {
            sectionIcon.setImageResource(R.drawable.guide_favorite);
            sectionIcon.setVisibility(View.VISIBLE);
        } else {
            sectionIcon.setVisibility(View.GONE);
        }
    }

    public static class DataModel {
        public String title;
        public int bgColor;
        public boolean isAllOly;

        public DataModel(String title, int bgColor) {
            this.title = title;
            this.bgColor = bgColor;
        }
    }
}
