/*
 * Renders a table from a list of Data rows. Row 0 supplies the column headers, shown in a fixed
 * header LinearLayout, and rows 1 onward go through a RecyclerView adapter. bindData stores the
 * display metrics and rows, then doCompute measures the longest text in each column to size the
 * columns. Only after that are view holders built, because their constructor reads the computed
 * widths. Each body row shows a logo column followed by text cells with thin theme-colored
 * separators, and clicking a row passes its Data's gameId and hasDetails to the overridable
 * onCLick hook.
 */
package com.zalsavan.libaddison.views.util.player;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.CustomTypeface;

import java.util.List;

public class HorizontalScrollingRecycler {
    /**
     * Longest text for each column index and its measured width, filled by doCompute and read when
     * each ViewHolder builds its cells; the widths are treated as dp wherever they are converted
     * with pxFromDp.
     */
    private String[] longestTextPerColumn;
    private float[] maxWidthPerColumn;
    private DisplayMetrics displaymetrics;

    private LinearLayout headerLayout;
    public RecyclerView recyclerView;

    /**
     * View type tags: header holders get no logo container, no click listener and a transparent
     * background.
     */
    static final int TYPE_ROW = 1;
    static final int TYPE_HEADER = 2;
    public List<Data> itemsData;
    private View errorView;
    private boolean isDarkTheme;

    /**
     * This class is used to display a list a items which can be scrolled in horizontal direction.
     * Column widths are allotted relative to the longest text in each column
     * Shows a header row and a first column with a logo
     */
    public HorizontalScrollingRecycler(View view) {
        headerLayout = (LinearLayout) view.findViewById(R.id.generic_header_ll);
        recyclerView = (RecyclerView) view.findViewById(R.id.generic_rv);
        errorView = view.findViewById(R.id.no_data_available);
        isDarkTheme = "dark".equalsIgnoreCase(AddisonLibApp.getApp().getSelectedTheme());
    }

    /***
     * Compute the columns width. Uses the string with maximum size as pivot to decide the column size
     */
    private void doCompute() {
        // The column count comes from the header row's item count, and every later row is indexed
        // against it.
        longestTextPerColumn = new String[this.itemsData.get(0).items.length];
        for (int j = 0; j < itemsData.size(); j++) {
            String[] items = this.itemsData.get(j).items;
            for (int i = 0; i < items.length; i++) {
                // Cells are HTML. The rendered text is split on line breaks, so a cell such as
                // "Goals<br>Assists" competes with its longest line, "Assists" (7 chars), rather
                // than with its whole length. A single-line cell is compared by its raw string
                // instead.
                String[] arrStr = Html.fromHtml(items[i]).toString().split("\n");
                if (arrStr.length > 1) {
                    for (String str : arrStr) {
                        if (longestTextPerColumn[i] == null || longestTextPerColumn[i].length() < str.length()) {
                            longestTextPerColumn[i] = str;
                        }
                    }
                } else {
                    if (longestTextPerColumn[i] == null || longestTextPerColumn[i].length() < items[i].length()) {
                        longestTextPerColumn[i] = items[i];
                    }
                }
            }
        }
        maxWidthPerColumn = new float[longestTextPerColumn.length];
        // Widths are measured with the primary regular typeface at size 15, plus 20 of padding per
        // column and another 20 for the first column.
        Paint paint = new Paint();
        paint.setTypeface(CustomTypeface.PRIMARY_NEW_REGULAR.getTypeface());
        paint.setTextSize(15);
        for (int i = 0; i < longestTextPerColumn.length; i++) {
            maxWidthPerColumn[i] = paint.measureText(longestTextPerColumn[i]) + 20;
            if (i == 0) {
                maxWidthPerColumn[i] += 20;
            }
        }
        // The int accumulator truncates at each compound addition, so fractional widths are
        // dropped before the sum is converted to pixels.
        int totalWidth = 0;
        for (float width : maxWidthPerColumn) {
            totalWidth += width;
        }
        totalWidth = (int) pxFromDp(totalWidth);

        // Any screen width left over goes to the first column. Example: at density 2, widths
        // summing to 300 give 600 px, so on a 1080 px screen column 0 grows by (1080 - 600) / 2 =
        // 240 dp. If the table is at least as wide as the screen, nothing is added.
        if (displaymetrics.widthPixels > totalWidth) {
            maxWidthPerColumn[0] += dpFromPx(displaymetrics.widthPixels - totalWidth);
        }
    }

    /**
     * Hook for row clicks; it is empty here, so rows react only where a subclass overrides it.
     */
    protected void onCLick(int gameId, boolean hasDetails) {

    }

    public void bindData(DisplayMetrics displaymetrics, List<Data> itemsData) {
        this.displaymetrics = displaymetrics;
        this.itemsData = itemsData;
        // Fewer than two rows means there is no body under the header, so the error view replaces
        // both the header and the list.
        if (LibHelper.isEmpty(itemsData) || itemsData.size() < 2) {
            headerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        headerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // doCompute must run before the adapter and the header holder exist, because the
        // ViewHolder constructor sizes every cell from maxWidthPerColumn and longestTextPerColumn.
        doCompute();
        LargeAdapter adapter = new LargeAdapter();
        recyclerView.setAdapter(adapter);
        // The header reuses the existing headerLayout rather than a recycled view. It has no logo
        // container, so its text cells start at column 0. The cells of an earlier bind go first.
        headerLayout.removeAllViews();
        ViewHolder vi = new ViewHolder(headerLayout, TYPE_HEADER);
        // The second argument only sets the even/odd background, which header holders ignore by
        // staying transparent.
        vi.setText(itemsData.get(0), TYPE_ROW);
    }

    /**
     * Conversions use the application's display density; for example, at density 3, 30 px is 10 dp
     * and 10 dp is 30 px.
     */
    public float dpFromPx(float px) {
        return px / AddisonLibApp.getApp().getResources().getDisplayMetrics().density;
    }

    public float pxFromDp(float dp) {
        return dp * AddisonLibApp.getApp().getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a horizontal row of cells once, at creation. setText later fills those cells in child
     * order, so the two methods must agree on the layout.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        int type;
        LinearLayout linearLayout;

        /**
         * Generate view for each cell
         *
         * @param itemView:
         *              view on which subview is added
         */
        ViewHolder(View itemView) {
            this(itemView, TYPE_ROW);
        }

        final int getDimens(@DimenRes int dimResourceId) {
            return itemView.getResources().getDimensionPixelSize(dimResourceId);
        }

        ViewHolder(View itemView, int viewType) {
            super(itemView);
            type = viewType;
            linearLayout = (LinearLayout) itemView;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Header rows are 40 dp high with a 5 dp left margin. Body rows are 50 dp high and use
            // RecyclerView layout params, since they live directly in the list.
            if (viewType == TYPE_HEADER) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) pxFromDp(40));
                layoutParams.setMargins(LibHelper.pxFromDp(5), 0, 0, 0);
                linearLayout.setLayoutParams(layoutParams);
            } else {
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) pxFromDp(50));
                linearLayout.setLayoutParams(layoutParams);

            }
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Body rows put column 0 in a container holding a 25 dp logo image followed by its
            // text, sized to the first column's width. setText relies on the text being child 1 of
            // this container.
            if (viewType != TYPE_HEADER) {
                LinearLayout logoLl = new LinearLayout(itemView.getContext());
                logoLl.setLayoutParams(new LinearLayout.LayoutParams((int) pxFromDp(maxWidthPerColumn[0]), ViewGroup.LayoutParams.WRAP_CONTENT));
                logoLl.setOrientation(LinearLayout.HORIZONTAL);
                logoLl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ImageView leagueLogo = new ImageView(logoLl.getContext());
                logoLl.addView(leagueLogo);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) pxFromDp(25), (int) pxFromDp(25));
                layoutParams.setMargins(0, 0, 10, 0);
                leagueLogo.setLayoutParams(layoutParams);
                CustomTextView textView = new CustomTextView(linearLayout.getContext());
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (viewType == TYPE_HEADER) {
                    textView.setTextStyle(R.style.player_stats_header_text);
                } else {
                    textView.setTextStyle(R.style.player_stats_header_value_text);
                }
                logoLl.addView(textView);
                this.linearLayout.addView(logoLl);

            }
            // Header rows start at column 0 with a plain text cell. Body rows start at 1, because
            // the logo container already covers column 0.
            int i = viewType == TYPE_HEADER ? 0 : 1;
            for (; i < longestTextPerColumn.length; i++) {
                CustomTextView textView = new CustomTextView(linearLayout.getContext());
                textView.setWidth((int) pxFromDp(maxWidthPerColumn[i]));
                if (i == 0)
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                else
                    textView.setGravity(Gravity.CENTER);
                if (viewType == TYPE_HEADER) {
                    textView.setTextStyle(R.style.player_stats_header_text);
                } else {
                    textView.setTextStyle(R.style.player_stats_header_value_text);
                }
                linearLayout.addView(textView);
                // Every column from 1 on is followed by a 1 dp separator colored from the theme's
                // tableDividerBg attribute.
                if (i >= 1) {
                    TypedValue typedValue = new TypedValue();
                    itemView.getContext().getTheme().resolveAttribute(R.attr.tableDividerBg, typedValue, true);
                    View separator = new View(textView.getContext());
                    separator.setLayoutParams(new ViewGroup.LayoutParams((int) pxFromDp(1), ViewGroup.LayoutParams.MATCH_PARENT));
                    separator.setBackgroundColor(typedValue.data);
                    linearLayout.addView(separator);
                }
            }
            if (viewType != TYPE_HEADER) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adapter positions are offset by one because itemsData index 0 is the
                        // header row.
                        Data t = itemsData.get(getAdapterPosition() + 1);
                        onCLick(t.gameId, t.hasDetails);
                    }
                });
            }
        }

        /**
         * The parameter is the row parity, 0 or 1, while this.type is the view type. Header
         * holders stay transparent regardless of parity.
         */
        void setBackground(int type) {
            if (this.type == TYPE_HEADER) {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            } else if (type == 0) {
                LibHelper.setEvenRowBg(itemView);
            } else if (type == 1) {
                LibHelper.setOddRowBg(itemView);
            }
        }


        /**
         * Bind text to Text view and set
         *
         * @param data: Text to be set
         * @param position: int
         */
        public void setText(Data data, int position) {
            String[] items = data.items;
            int count = 0;
            // Walks the row's children in order and advances count only for text-bearing children.
            // Plain separator views hit continue, so item k lands in the k-th text cell.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                TextView textView;
                View child = this.linearLayout.getChildAt(i);
                final ImageView imageView;
                if (child instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) child;
                    textView = (TextView) linearLayout.getChildAt(1);
                    // A "career" item hides the logo, and later the text shows " Career Total"
                    // instead of the raw item.
                    if (items[count].equalsIgnoreCase("career")) {
                        linearLayout.getChildAt(0).setVisibility(View.GONE);
                    } else {
                        linearLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        // A null url gives an empty URL string.
                        String urlString = data.url == null ? "" : AddisonLibApp.getApp().getLogoUrl(data.url);
                        imageView = (ImageView) linearLayout.getChildAt(0);
                        // The requested URL is tagged on the image view. A late response for a
                        // recycled row, whose tag now holds another URL, fails the equality check
                        // below and is not drawn.
                        imageView.setTag(R.layout.item_leagues_details_roster, urlString);
                        NetworkImageManager.getInstance().fetchImageAsync(urlString, new NetworkImageManager.ImageLoaderListener(urlString) {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                LibHelper.log("NetworkImage,onResponse ", imageView.getTag(R.layout.item_leagues_details_roster) + " requestUrl " + requestUrl);
                                if (imageView.getTag(R.layout.item_leagues_details_roster).equals(requestUrl)) {
                                    imageView.setImageBitmap(response.getBitmap());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, 0);
                    }
                } else if (child instanceof TextView) {
                    textView = (TextView) child;
                } else {
                    continue;
                }
                if (items[count].equalsIgnoreCase("career")) {
                    textView.setText(" Career Total");
                } else {
                    textView.setText(Html.fromHtml(items[count]));
                }
                count++;
            }
            // Row parity picks alternating backgrounds: position 0 gets the even style, 1 the odd,
            // 2 the even, and so on.
            int even_odd = position % 2;
            setBackground(even_odd);
        }
    }

    /**
     * Text adapter for tableView
     */
    class LargeAdapter extends RecyclerView.Adapter<ViewHolder> {

        public LargeAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each body row starts as an empty LinearLayout that the ViewHolder fills with cells.
            LinearLayout v = new LinearLayout(parent.getContext());
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position + 1 skips the header row, and getItemCount subtracts it too, so 5 Data
            // entries give 4 list rows.
            holder.setText(itemsData.get(position + 1), position);
        }

        @Override
        public int getItemCount() {
            return itemsData.size() - 1;
        }
    }

    /**
     * One table row. items holds the cell strings, with item 0 in the logo column; url is resolved
     * through getLogoUrl for that logo; gameId and hasDetails are handed to onCLick on click.
     */
    public static class Data {
        public int teamId;
        public String[] items;
        public Object url;
        public boolean hasDetails;
        public int gameId;
    }
}
