/*
 * Supplies the main screen's tab pages and footer tab views. A position maps through App to a tab
 * type, and icons maps each type to its inactive icon, active icon and label. getItem keeps one
 * fragment per label in a cache, so a tab reuses its fragment. getItemPosition reports a
 * fragment's current position, or evicts it and returns POSITION_NONE so the pager rebuilds it.
 */
package com.zalsavan.addison.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;

import java.util.HashMap;
import java.util.Map;

public class MainActivityPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Keyed by the resolved label text rather than by position, so a tab keeps its fragment when
	 * it moves to another position.
	 */
	private HashMap<String, MainActivityFragment> cache = new HashMap<>();
	/**
	 * Set only in the constructor, so later changes to App's tab count take effect only in a new
	 * adapter.
	 */
	private int count;
	/**
	 * Keyed by tab type, each entry is {inactive icon, active icon, label string}. Type 7 has 0
	 * for both icons, which means no drawable.
	 */
	public static final SparseArray<int[]> icons;

	static {
		icons = new SparseArray<>();
		icons.put(2, new int[] { R.drawable.scores_icon_inactive, R.drawable.scores_icon_active, R.string.tab_name_guide });
		icons.put(3, new int[] { R.drawable.nav_star_icon, R.drawable.nav_star_icon, R.string.tab_name_favorites });
		icons.put(4, new int[] { R.drawable.talk_icon_inactive, R.drawable.talk_icon_active, R.string.tab_name_sports_talk });
		icons.put(5, new int[] { R.drawable.teams_icon_inactive, R.drawable.teams_icon_active, R.string.tab_name_leagues });
		icons.put(6, new int[] { R.drawable.listen_icon_inactive, R.drawable.listen_icon_active, R.string.tab_name_radio });
		icons.put(1, new int[] { R.drawable.watch_icon_inactive, R.drawable.watch_icon_active, R.string.tab_name_watch });
		icons.put(9, new int[] { R.drawable.rotoworld_icon_active, R.drawable.rotoworld_icon_active, R.string.tab_name_roto });
		icons.put(10, new int[] { R.drawable.olympics_icon_active, R.drawable.olympics_icon_active, R.string.tab_name_olympics });
		icons.put(8, new int[] { R.drawable.gear_icon, R.drawable.gear_icon, R.string.action_settings });
		icons.put(7, new int[] { 0, 0, R.string.tab_name_edit });
		icons.put(11, new int[] { R.drawable.home_icon_active, R.drawable.home_icon_active, R.string.tab_name_home });
	}

	MainActivityPagerAdapter(FragmentManager fm) {
		super(fm);
		this.count = App.getApp().getTabsCount();
	}

	public Fragment getItem(int position) {
		// For example, if position 0 maps to type 11, the tag is the home label text and that
		// fragment is cached under it.
		int tabType = App.getApp().tabTypeByPositions.get(position);
		int[] values = icons.get(tabType);
		String tag = App.getAppContext().getString(values[2]);
		MainActivityFragment ret = this.cache.get(tag);
		if (ret == null) {
			ret = MainActivityFragment.newInstance(tabType);
			this.cache.put(tag, ret);
		}

		return ret;
	}

	public int getCount() {
		return this.count;
	}

	/**
	 * The position argument is used directly as an icons key, so it acts as a tab type. It is
	 * styled as active only when it equals currentPosition.
	 */
	public View getTabView(int position, int currentPosition) {
		int[] values = icons.get(position);
		Context context = App.getAppContext();
		CustomTextView tv = (CustomTextView) LayoutInflater.from(App.getAppContext()).inflate(R.layout.view_sections_pager_adapter_tab, null);
		// Type 7 has no icon, so its label is left-aligned in a smaller text style.
		if (7 == position) {
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextStyle(R.style.text_style_small_14sp_regular);
		}

		tv.setText(values[2]);
		int color;
        Drawable drawable;
		if (position == currentPosition) {
			color = ContextCompat.getColor(context, R.color.footer_active_tab_color);
			tv.setTextColor(color);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, values[1], 0, 0);
		} else {
			color = ContextCompat.getColor(context, R.color.footer_inactive_tab_color);
			tv.setTextColor(color);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, values[0], 0, 0);
		}

        // Index 1 is the top drawable set just above. It is null for type 7, whose resource is 0.
        drawable = tv.getCompoundDrawables()[1];
		if (drawable != null) {
			// Tints the icon with the same colour as the label text, so active and inactive states
			// match.
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		return tv;
	}

	public int getItemPosition(@NonNull Object object) {
		Fragment item = (Fragment)object;

		// Calling getItem here can create and cache fragments for positions that had none yet.
		for (int i = 0; i < this.getCount(); ++i) {
			if (this.getItem(i).equals(item)) {
				return i;
			}
		}

		for (Map.Entry<String, MainActivityFragment> entry : this.cache.entrySet()) {
			if (entry.getValue().equals(item)) {
				// The loop breaks right after removing the entry, because continuing to iterate
				// the HashMap after the removal would throw ConcurrentModificationException.
				this.cache.remove(entry.getKey());
				break;
			}
		}

		// -2 is PagerAdapter.POSITION_NONE, which tells the pager that the fragment no longer
		// belongs to any position.
		return -2;
	}
}
