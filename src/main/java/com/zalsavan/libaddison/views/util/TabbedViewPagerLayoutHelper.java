/*
 * Connects a ZalsavanTabLayout to a ViewPager and replaces each tab with an inflated view whose
 * title is styled active or inactive. It also drives an optional timeline bar with left and right
 * arrows. The IGenericTabLayoutListener owns the active page index: tab selection, arrow clicks
 * and configuration changes read and write it there, then move the pager to match.
 * setupWithViewPager builds everything once, and onConfigurationChanged rebuilds the tabs and
 * arrows and then restores the pager position.
 */
package com.zalsavan.libaddison.views.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.ZalsavanTabLayout;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

public class TabbedViewPagerLayoutHelper
{
	protected ViewPager mViewPager;
	private ZalsavanTabLayout mGuideTabLayout;
	private IGenericTabLayoutListener mGenericTabLayoutListener;
	private boolean isSecondStep;
    private View notch;

	private View timeline;
	private View timelineArrowLeft;
	private View timelineArrowRight;
	private boolean hideArrows;

	/**
	 * Finds the timeline, its arrows and the notch by id inside view; a null view leaves them all
	 * null, which turns every timeline step into a no-op.
	 */
	public TabbedViewPagerLayoutHelper(View view, ZalsavanTabLayout pageTabLayout, ViewPager pageViewPager, IGenericTabLayoutListener genericListener){
		mGuideTabLayout = pageTabLayout;
		mViewPager = pageViewPager;
		mGenericTabLayoutListener = genericListener;

		if(view != null){
			timelineArrowLeft = view.findViewById(R.id.guide_timeline_arrow_left);
			timelineArrowRight = view.findViewById(R.id.guide_timeline_arrow_right);
			timeline = view.findViewById(R.id.guide_timeline);
			notch = view.findViewById(R.id.notch);
		}
	}
	
	/**
	 * Unlike the other constructor, timelineRoot is itself the timeline, and the arrows and notch
	 * are found inside it.
	 */
	public TabbedViewPagerLayoutHelper(ZalsavanTabLayout pageTabLayout, ViewPager pageViewPager, View timelineRoot, IGenericTabLayoutListener genericListener) {
		mGuideTabLayout = pageTabLayout;
		mViewPager = pageViewPager;
		mGenericTabLayoutListener = genericListener;
		if (timelineRoot != null) {
			timelineArrowLeft = timelineRoot.findViewById(R.id.guide_timeline_arrow_left);
			timelineArrowRight = timelineRoot.findViewById(R.id.guide_timeline_arrow_right);
			timeline = timelineRoot;
			notch = timelineRoot.findViewById(R.id.notch);
		}

	}

	public TabbedViewPagerLayoutHelper setIsSecondStep(boolean isSecondStep)
	{
		this.isSecondStep = isSecondStep;
		if (notch != null) {
			notch.setVisibility(View.GONE);
		}
		return this;
	}


	public void setupWithViewPager(String pageName){
		LibHelper.log(" TabbedViewPagerLayoutHelper for " + pageName, "setupWithViewPager");
		setUpTabs(null);
	}

	public void setupWithViewPager(String pageName, TabLayout.ViewPagerOnTabSelectedListener listener){
		LibHelper.log(" TabbedViewPagerLayoutHelper for " + pageName, "setupWithViewPager");
		setUpTabs(listener);
	}

	/**
	 * Does nothing without a listener, since titles, styles and the active page all come from it.
	 * setupWithViewPager creates the tabs from the pager's adapter before the custom views and
	 * timeline are set.
	 */
	private void setUpTabs(final TabLayout.ViewPagerOnTabSelectedListener listener){
		if(mGenericTabLayoutListener != null){
			// Tab Layout
			mGuideTabLayout.setTabWidth(mGenericTabLayoutListener.getTabWidth());
			mGuideTabLayout.setupWithViewPager(mViewPager);
			// Replaces the tab selection listener; the given listener, if any, is called after the
			// helper's own handling, not instead of it.
			mGuideTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

				private void updateTabView(TabLayout.Tab tab, boolean isSelected){
					// The old custom view is cleared before a fresh one is inflated, so the tab
					// shows only the new title view.
					tab.setCustomView(null);

					int tabPosition = tab.getPosition();
					// Stays -1 for an unselected tab, and since no position equals -1, getTabView
					// styles that tab inactive.
					int activeTabPosition = -1;

					if(isSelected){
						mGenericTabLayoutListener.setActivePage(tabPosition);
						mViewPager.setCurrentItem(tabPosition);

						showHideTimeline();

						activeTabPosition = tabPosition;
					}


					tab.setCustomView(getTabView(mGenericTabLayoutListener.getRootView(), tabPosition, activeTabPosition));
				}

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// A negative active page makes selection neither move the pager nor restyle
					// the tab; only the forwarded listener sees it.
					if(mGenericTabLayoutListener.getActivePage() >= 0){
						updateTabView(tab, true);
					}

					if(listener != null){
						listener.onTabSelected(tab);
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					updateTabView(tab, false);

					if(listener != null){
						listener.onTabUnselected(tab);
					}
				}

			});

			// The initial pass styles every tab against the listener's active page, because no
			// selection event has fired yet.
			for(int i = 0; i < mGuideTabLayout.getTabCount(); i++){
				TabLayout.Tab tab = mGuideTabLayout.getTabAt(i);
				if(tab != null){
					tab.setCustomView(null);
					tab.setCustomView(getTabView(mGenericTabLayoutListener.getRootView(), i, mGenericTabLayoutListener.getActivePage()));
				}
			}

			showHideTimeline();

			// Timeline
			setTimelineArrows();
		}
	}

	/**
	 * Needs the pager to have an adapter. With 3 pages, active page 0 shows only the right arrow,
	 * page 2 only the left, and page 1 both. An empty adapter hides the timeline and leaves the
	 * arrows as they were.
	 */
	public void showHideTimeline(){
		if(timeline != null){
			int totalSize = mViewPager.getAdapter().getCount();
			if(totalSize > 0){
				timeline.setVisibility(View.VISIBLE);

				int left = View.INVISIBLE;
				int right = View.INVISIBLE;

				if(mGenericTabLayoutListener.getActivePage() > 0){
					left = View.VISIBLE;
				}if(mGenericTabLayoutListener.getActivePage() < (totalSize - 1)){
					right = View.VISIBLE;
				}

				timelineArrowLeft.setVisibility(left);
				timelineArrowRight.setVisibility(right);
			}else{
				timeline.setVisibility(View.INVISIBLE);

			}
			
			// hideArrows overrides the page-based visibility and also removes the arrows from
			// layout.
			if(hideArrows){
				timelineArrowLeft.setVisibility(View.GONE);
				timelineArrowRight.setVisibility(View.GONE);
			}
		}
	}

	private void setTimelineArrows() {
		if(timeline != null){
			// The page count is captured once here, so the right arrow's bound is the count at the
			// time the listeners were set.
			final int pageCount = mViewPager.getAdapter().getCount();
			timelineArrowLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// At page 0 the active page stays 0, but the pager is still moved to it.
					if (mGenericTabLayoutListener.getActivePage() > 0) {
						mGenericTabLayoutListener.setActivePage(mGenericTabLayoutListener.getActivePage()-1);
					}

					mViewPager.setCurrentItem(mGenericTabLayoutListener.getActivePage());
					showHideTimeline();
				}
			});

			timelineArrowRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mGenericTabLayoutListener.getActivePage() < (pageCount-1)) {
						mGenericTabLayoutListener.setActivePage(
								mGenericTabLayoutListener.getActivePage() + 1
						);
						showHideTimeline();
					}

					mViewPager.setCurrentItem(mGenericTabLayoutListener.getActivePage());
					showHideTimeline();
				}
			});
			
			if(hideArrows){
				timelineArrowLeft.setVisibility(View.GONE);
				timelineArrowRight.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * Override for thematic view
	 */
	protected void setDividerLine(View view){
	}

	/**
	 * Inflates view_generic_tab without attaching it, so root only supplies layout params. The
	 * layout must hold a CustomTextView with id tab_name.
	 */
	protected View getTabView(ViewGroup root, int position, int activePosition){
		Context context = mViewPager.getContext();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_generic_tab, root, false);

		setDividerLine(view.findViewById(R.id.nav_divider_view));

		CustomTextView title = (CustomTextView) view.findViewById(R.id.tab_name);
		title.setText(mGenericTabLayoutListener.getTabTitle(position));

		if(position == activePosition){
			title.setTextStyle(mGenericTabLayoutListener.getActiveStyle());
		}else{
			title.setTextStyle(mGenericTabLayoutListener.getInActiveStyle());
		}

		return view;
	}
	
	/**
	 * Only sets the flag; the arrows are hidden the next time showHideTimeline or
	 * setTimelineArrows runs.
	 */
	public TabbedViewPagerLayoutHelper setHideArrows(){
		this.hideArrows = true;
		return this;
	}
	
	/**
	 * Rebuilds the tab views and arrow handlers as setup does, then restores the pager position
	 * after a 150ms delay.
	 */
	public void onConfigurationChanged(Configuration newConfig, final int position) {
		mGuideTabLayout.setTabWidth(mGenericTabLayoutListener.getTabWidth());
		mGuideTabLayout.setupWithViewPager(mViewPager);
		for(int i = 0; i < mGuideTabLayout.getTabCount(); i++){
			TabLayout.Tab tab = mGuideTabLayout.getTabAt(i);
			if(tab != null){
				tab.setCustomView(null);
				tab.setCustomView(getTabView(mGenericTabLayoutListener.getRootView(), i, mGenericTabLayoutListener.getActivePage()));
			}
		}
		
		showHideTimeline();
		
		setTimelineArrows();
		
		mViewPager.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
			    // Passing false jumps straight to the page without a scroll animation.
			    mViewPager.setCurrentItem(mGenericTabLayoutListener.getActivePage(), false);
			    
			    if (mViewPager.getChildCount() > 0 ) {
			        try
			        {
			            mViewPager.beginFakeDrag();
			        	/** this is basically a kludge to ensure that the current content is redrawn after switching orientations **/
			            mViewPager.fakeDragBy(0.00000001f); 
			            mViewPager.endFakeDrag();
			        }
			        catch (final Exception e)
			        {
			            // A failed fake drag is logged as a warning, and the timeline is still
			            // refreshed afterwards.
			            Log.w("::AddisonLib::", "Exception with fake drag: " + e);
			        }
			    }
				
				showHideTimeline();
			}
		}, 150);
	}
}
