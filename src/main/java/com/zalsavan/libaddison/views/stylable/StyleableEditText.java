/*
 * An EditText that takes its typeface, text color and text size from custom attributes. These come
 * either from the XML attributes given at inflation or from a style resource passed to
 * setTextStyle. Both paths end in setCustomAttributes, which reads the TypedArray and applies each
 * value it finds. The constructors that take a Typeface skip the attributes and set that typeface
 * directly.
 */
package com.zalsavan.libaddison.views.stylable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;

import com.zalsavan.libaddison.R;

/**
 * Personalized EditText
 *
 */
public class StyleableEditText extends EditText implements Styleable
{

	public StyleableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// In the layout editor preview the attributes are not parsed, so the view keeps the stock
		// EditText look.
		if (!isInEditMode())
		{
			parseCustomAttributes(context, attrs);
		}
	}

	public StyleableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			parseCustomAttributes(context, attrs);
		}
	}

	public StyleableEditText(Context context, AttributeSet attrs, Typeface typeface)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			setTypeface(typeface);
		}
	}

	public StyleableEditText(Context context, AttributeSet attrs, int defStyle, Typeface typeface)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			setTypeface(typeface);
		}
	}

	public StyleableEditText(Context context, Typeface typeface)
	{
		super(context);
		if (!isInEditMode())
		{
			setTypeface(typeface);
		}
	}

	private void parseCustomAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = null;
		try
		{
			a = context.obtainStyledAttributes(attrs, R.styleable.StyleableEditText);

			setCustomAttributes(a);

		} catch (Throwable t)
		{
			Log.e("::AddisonLib::", "Problem: " + t);
		} finally
		{
			// Recycled in finally so the TypedArray goes back to the pool even when styling threw.
			if (a != null)
				a.recycle();
		}
	}

	public void setCustomAttributes(TypedArray a)
	{
		Typeface defaultFont = CustomTypeface.PRIMARY_REGULAR.getTypeface();

		if (a == null)
			return;

		try
		{
			// An absent etTypeface falls back to the primary regular font, while a name that
			// resolves to no font leaves the current typeface unchanged.
			String fontFilename = a.hasValue(R.styleable.StyleableEditText_etTypeface) ? a
					.getString(R.styleable.StyleableEditText_etTypeface) : null;
			if (fontFilename != null)
			{
				Typeface typeface = CustomTypeface.getTypefaceByFontFilename(fontFilename);
				if (typeface != null)
				{
					setTypeface(typeface);
				}
			} else
			{
				setTypeface(defaultFont);
			}

			// A missing etTextColor gives null here and keeps the view's existing colors.
			ColorStateList colors = a.getColorStateList(R.styleable.StyleableEditText_etTextColor);
			
			if (colors != null) {
				setTextColor(colors);
			}	

			// -1 marks an unset size. getDimensionPixelSize has already converted sp or dp to
			// pixels, which is why the size is applied as COMPLEX_UNIT_PX; for example, 16sp at a
			// scaled density of 2 arrives as 32 and is set as 32px.
			int textSize = a.getDimensionPixelSize(R.styleable.StyleableEditText_etTextSize, -1);
			if (textSize != -1)
			{
				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

		} catch (Throwable t)
		{
			Log.e("::AddisonLib::", "Problem: " + t);
		}
	}

	@Override
    public void setTextStyle(int resid)
    {
		TypedArray a = null;
		// Reads the same attributes from a style resource instead of XML, so a style can restyle
		// the view at runtime.
		a = getContext().obtainStyledAttributes(resid, R.styleable.StyleableEditText);
		
		setCustomAttributes(a);
		a.recycle();
    }
	
}
