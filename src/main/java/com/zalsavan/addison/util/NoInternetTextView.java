/*
 * Shows a fixed two-line "No Internet Connection" message, whichever constructor is used, with the
 * heading and description coloured from two attributes of the current theme.
 */
package com.zalsavan.addison.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;

import com.zalsavan.addison.R;

public class NoInternetTextView extends CustomTextView {

	public NoInternetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomText();
	}

	public NoInternetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setCustomText();
	}

	public NoInternetTextView(Context context, AttributeSet attrs, Typeface typeFace) {
		super(context, attrs);
		setCustomText();
	}

	public NoInternetTextView(Context context, AttributeSet attrs, int defStyleAttr,
	                          Typeface typeFace) {
		super(context, attrs, defStyleAttr);
		setCustomText();
	}

	public NoInternetTextView(Context context, Typeface typefaceManager) {
		super(context, typefaceManager);
		setCustomText();
	}

	private void setCustomText() {
		int[] attrs = {R.attr.textColorPrimary, R.attr.textColorSecondary};
		// The attributes are read from the theme rather than from this view's own attributes, so
		// the colours follow whichever theme the context carries.
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
		String primaryText = ta.getString(0);
		String descText = ta.getString(1);
		ta.recycle();

		// Each value is placed after '#' in a font colour. A missing attribute gives a null
		// string, which String.format writes as the text "null".
		String html = String.format("<font color='#%s'> No Internet Connection</font> <br/>" +
				"<small><font color='#%s'>Sorry there was an error with the connection. Please try again later.</font></small>",
				primaryText, descText);
		// Html.fromHtml turns the font, small and br tags into styled spans, so the view shows two
		// lines with different colours and sizes.
		this.setText(Html.fromHtml(html));
	}
}
