/*
 * Binds a plain section header, setting the title text and painting both the title and a divider
 * line in the section color carried by the DataModel.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

public class GuideSectionStickyHeader_BKP extends RecyclerView.ViewHolder {
    private CustomTextView name;
    private View line;

    public GuideSectionStickyHeader_BKP(View v) {
        super(v);
        name = (CustomTextView) v.findViewById(R.id.section_name);
        line = v.findViewById(R.id.section_line);
    }

    public void bindView(DataModel data) {
        name.setText(data.title);

        // The same color goes on both views so the title and line read as one band.
        name.setBackgroundColor(data.bgColor);
        line.setBackgroundColor(data.bgColor);
    }

    public static class DataModel {
        public String title;
        public int bgColor;

        public DataModel(String title, int bgColor) {
            this.title = title;
            this.bgColor = bgColor;
        }
    }
}
