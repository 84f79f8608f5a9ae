/*
 * Shows a two-tab pager, each page a UserFavoriteTabsFragment built for one tab type from
 * tabItems. A TabbedViewPagerLayoutHelper styles the tab strip and writes the active position into
 * mActivePagePos through its listener. onResume, getTabType and getSelectedTabType read that same
 * position. After a page is selected or the screen resumes, a 100 ms delayed task finds the page
 * fragment and calls tabSelectionChanged(true) on it.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.guide.details.TabItem;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSectionTabFragment extends BaseSettingsFragment {

	private static final int MAX_TABS_VISIBLE = 3;

	/**
	 * Holds the orientation last seen. onConfigurationChanged compares against it to detect a
	 * rotation and then overwrites it.
	 */
	private int startOrientation;
	private ViewGroup mContainer;
	private FavoriteTabsAdapter myAdapter;
	private ViewPager mViewPager;
	private TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;
	/**
	 * List order defines pager positions, with 0 for Olympics and 1 for NBC Sports. The adapter
	 * and both tab-type getters index into it by position.
	 */
	private List<TabItem> tabItems = new ArrayList<>();
	/**
	 * Set only by the helper through setActivePage. It starts at 0, so a new instance opens on the
	 * first tab.
	 */
	private int mActivePagePos = 0;


	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
	}

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		tabItems.add( new TabItem( "Olympics", UserFavoriteTabsFragment.TAB_OLYMPIC ) );
		tabItems.add( new TabItem( "NBC Sports", UserFavoriteTabsFragment.TAB_NBC ) );
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Records the orientation at view creation as the baseline for onConfigurationChanged.
		startOrientation = getResources().getConfiguration().orientation;
		View v = inflater.inflate(R.layout.fragment_settings_favorite_tabs, container, false);
		mContainer = container;
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) v.findViewById(R.id.container);
		// Removes any listeners before the tab layout and this fragment attach theirs below.
		mViewPager.clearOnPageChangeListeners();
		// Pages live in the child fragment manager, nested in this fragment. The adapter is also
		// kept in myAdapter so getTabTitle can ask it for titles.
		mViewPager.setAdapter( myAdapter = new FavoriteTabsAdapter(getChildFragmentManager()));
		// The limit equals the tab count (2), so both page fragments stay alive while either is
		// shown.
		mViewPager.setOffscreenPageLimit( tabItems.size() );
		GuideTabLayout tabLayout = (GuideTabLayout) v.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		
	
		//////////////////////////
		////// Tabs etc //////////
		//////////////////////////
		tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(v, tabLayout, mViewPager, new IGenericTabLayoutListener() {
				
				@Override
				public ViewGroup getRootView() {
					// Returns the parent container from onCreateView, not the inflated view.
					return mContainer;
				}
				
				@Override
				public void setActivePage(int position) {
					mActivePagePos = position;
				}
				
				@Override
				public int getActivePage() {
					return mActivePagePos;
				}
				
				@Override
				public CharSequence getTabTitle(int position) {
					return myAdapter.getPageTitle( position );
				}
				
				@Override
				public int getActiveStyle() {
					return R.style.game_details_tab_text_active;
				}
				
				@Override
				public int getInActiveStyle() {
					return R.style.game_details_tab_text_inactive;
				}
				
				@Override
				public float getTabWidth() {
					return 0.5f;
				}
			});
			
			tabbedViewPagerLayoutHelper.setHideArrows();
			tabbedViewPagerLayoutHelper.setupWithViewPager(getClass().getSimpleName());


		// Reopens the page stored in mActivePagePos when the view is rebuilt.
		mViewPager.setCurrentItem(mActivePagePos);

		mViewPager.postDelayed( new Runnable() {
			@Override
			public void run() {
				// Work around for child viewpagers/fragments not being notified of initial tab selected
				if (mViewPager.getChildCount() > 0) {
					// ViewPager throws IllegalStateException from fakeDragBy or endFakeDrag when
					// no fake drag is active. Such failures are logged rather than allowed to
					// crash the view setup.
					try {
						mViewPager.beginFakeDrag();
						mViewPager.fakeDragBy(0.00000001f);
						mViewPager.endFakeDrag();
					} catch ( Exception e ) {
						Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
					}
				}
			}
		}, 100 );

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrollStateChanged( int state ) {
			}

			@Override
			public void onPageSelected( final int position ) {

				if (mViewPager != null) {
					// The delay lets the adapter add the page first. instantiateItem then returns
					// the fragment already held for that position. The count check repeats because
					// the adapter is read again when the task runs.
					mViewPager.postDelayed( new Runnable() {
						@Override
						public void run() {
							final FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
							if (adapter != null && adapter.getCount() > 0 && position < adapter.getCount()) {
								// The cast holds because getItem only ever builds
								// UserFavoriteTabsFragment pages.
								UserFavoriteTabsFragment fragment = ((UserFavoriteTabsFragment) adapter.instantiateItem( mViewPager, position ) );
								if ( fragment != null ) {
									fragment.tabSelectionChanged( true );
								}
							}
						}
					}, 100 );
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		return v;

	}


	@Override
	public void onResume() {
		super.onResume();
		updateScreenTitle( "Favorites" );
		if ( mViewPager != null ) {
			// Repeats the selection notice for the stored active page on every resume, since
			// onPageSelected does not fire when the same page reappears.
			mViewPager.postDelayed( new Runnable() {
				@Override
				public void run() {
					FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
					if ( adapter != null && adapter.getCount() > 0 && mActivePagePos < adapter.getCount() ) {
						UserFavoriteTabsFragment fragment = ( (UserFavoriteTabsFragment) adapter.instantiateItem( mViewPager, mActivePagePos ) );
						if ( fragment != null ) {
							fragment.tabSelectionChanged( true );
						}
					}
				}
			}, 100 );
		}
	}

	/**
	 * Reads tabItems on every call, so the count and titles follow the list's current contents.
	 */
	class FavoriteTabsAdapter extends FragmentStatePagerAdapter {
		FavoriteTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return UserFavoriteTabsFragment.newInstance( tabItems.get( position ).type );
		}

		@Override
		public int getCount() {
			return tabItems.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabItems.get( position ).title;
		}
	}

	/**
	 * Expects mActivePagePos to be a valid index into tabItems (0 or 1 here). Unlike
	 * getSelectedTabType, it does no bounds check.
	 */
	public int getTabType() {
		return tabItems.get( mActivePagePos ).type;
	}

	/**
	 * Needs the view to exist because mViewPager is dereferenced. Returns -1 when there is no
	 * adapter, the position is out of range, or no fragment comes back.
	 */
	public int getSelectedTabType() {
		final FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
		if ( adapter != null && adapter.getCount() > 0 && mActivePagePos < adapter.getCount() ) {
			UserFavoriteTabsFragment fragment = ( (UserFavoriteTabsFragment) adapter.instantiateItem( mViewPager, mActivePagePos ) );
			if ( fragment != null ) {
				return fragment.getSelectedTabType();
			}
		}
		return -1;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards to the helper only when the orientation really changed, passing the previous
		// value. The new orientation is recorded either way.
		if(startOrientation != newConfig.orientation) {
			if (tabbedViewPagerLayoutHelper != null) {
				tabbedViewPagerLayoutHelper.onConfigurationChanged( newConfig, startOrientation );
			}
		}
		startOrientation = newConfig.orientation;
	}


}
