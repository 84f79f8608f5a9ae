/*
 * Callbacks through which the tab helper reads titles, styles, tab width and root view, and reads
 * and writes the active page.
 */
package com.zalsavan.libaddison.views.util;

import android.view.ViewGroup;

public interface IGenericTabLayoutListener {

	public ViewGroup getRootView();
	public int getActiveStyle();
	public int getInActiveStyle();
	public int getActivePage();
	public void setActivePage(int value);
	public CharSequence getTabTitle(int position);
	public float getTabWidth();
	
}
