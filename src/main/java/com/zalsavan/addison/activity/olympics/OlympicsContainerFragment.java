/*
 * Hosts the Olympics section as four swipeable tabs and passes lifecycle and navigation events on
 * to the pages inside them. Pages register themselves by page index in two sparse arrays: one of
 * analytics loggers and one of callbacks for back presses and navigation between tabs. Pager page
 * changes, tab selection in the main activity and calls from other tabs are looked up in those
 * arrays by index and forwarded only when something is registered. The tab strip is driven by a
 * helper that reports the active page back through mActivePagePos.
 */
package com.zalsavan.addison.activity.olympics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.addison.view.LeagueMenuPopup;
import com.zalsavan.addison.view.ViewPagerForScrollableWebView;

/**
 * Page indexes are fixed: 0 medals, 1 schedule, 2 athletes and 3 news. The navigation methods
 * depend on this order.
 */
public class OlympicsContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {

   private ViewPagerForScrollableWebView mViewPager;
   private MyAdapter myAdapter;
   private ViewGroup mContainer;
   /**
    * Index of the page the tab helper last reported as active; it starts at 0. It selects the
    * target for tab selection, tab unselection and back presses.
    */
   private int mActivePagePos;

   /**
    * Entries are keyed by page index. A page adds itself when its view is created and removes
    * itself when the view is destroyed.
    */
   private SparseArray<IOlyLogger> analyticsLoggerSparseArray = new SparseArray<>();
   /**
    * Navigation targets keyed by page index. Lookups that find nothing do nothing.
    */
   private SparseArray<ViewPageFragmentsCallback> viewPageFragmentsCallbackSparseArray = new SparseArray<>();

   private TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;
   /**
    * Last orientation seen; it is compared with each new configuration to detect rotation.
    */
   private int startOrientation;

   @Override
   public void onTabFragmentReSelected() {
   }

   @Override
   protected void onInternetChanged(boolean isConnected) {
   }

   @Nullable
   @Override
   public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      // The orientation and container are recorded before inflation; the tab helper later uses
      // mContainer as its root view.
      startOrientation = getResources().getConfiguration().orientation;
      mContainer = container;

      return inflater.inflate(R.layout.fragment_container_olympics, container, false);
   }

   @Override
   public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      mViewPager = (ViewPagerForScrollableWebView) view.findViewById(R.id.container);
      // On each page change, the new page logs its analytics and is told it is selected, in that
      // order.
      mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageSelected(final int position) {
            logAnalytics(position);
            onPageSelectionChanged(position, true);
         }

         @Override
         public void onPageScrollStateChanged(final int state) {
         }

         @Override
         public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
         }
      });

      mViewPager.setAdapter(myAdapter = new OlympicsContainerFragment.MyAdapter(getChildFragmentManager()));
      // The limit equals the page count of four, so every other page is kept alive and stays
      // registered while the user swipes.
      mViewPager.setOffscreenPageLimit(myAdapter.getCount());

      GuideTabLayout tab_strip = (GuideTabLayout) getView().findViewById(R.id.tabs);
      // The helper reports the active tab here. The previously active page is deselected only when
      // the index actually changes.
      tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(getView(), tab_strip, mViewPager, new IGenericTabLayoutListener() {
         @Override
         public void setActivePage(final int activePagePos) {
            // For example, moving from tab 0 to tab 2 deselects page 0 and then stores 2.
            if (mActivePagePos != activePagePos) {
               onPageSelectionChanged(mActivePagePos, false);
            }
            mActivePagePos = activePagePos;
         }

         @Override
         public int getActivePage() {
            return mActivePagePos;
         }

         @Override
         public int getActiveStyle() {
            return R.style.game_details_tab_text_active;
         }

         @Override
         public float getTabWidth() {
            return .25f;
         }

         @Override
         public int getInActiveStyle() {
            return R.style.game_details_tab_text_inactive;
         }

         @Override
         public ViewGroup getRootView() {
            // Returns the container passed to onCreateView.
            return mContainer;
         }

         @Override
         public CharSequence getTabTitle(final int tabPos) {
            return myAdapter.getPageTitle(tabPos);
         }
      });
      tabbedViewPagerLayoutHelper.setHideArrows().setupWithViewPager(this.getClass().getSimpleName());

      // The banner may be absent from the layout, in which case no click handling is set up.
      View view_ = view.findViewById(R.id.olympic_results_banner);
      if (view_ != null) {
         view.findViewById(R.id.olympic_results_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
               Fragment parentFragment = getParentFragment();
               // Walks up the parent fragments until it finds a MainActivityFragment; if there is
               // none, the click does nothing.
               while (parentFragment != null) {
                  if (parentFragment instanceof MainActivityFragment) {
                     ((MainActivityFragment) parentFragment).onGuideSelectedFromOtherTab(LeagueMenuPopup.LOCAL_ALL_OLYMPICS.name);
                     break;
                  }
                  parentFragment = parentFragment.getParentFragment();
               }
            }
         });
      }
   }

   /**
    * Titles come from tabs[], and getCount uses its length, so the titles array fixes the number
    * of pages.
    */
   class MyAdapter extends FragmentStatePagerAdapter {

      String tabs[] = {"MEDALS", "SCHEDULE", "ATHLETES", "NEWS"};

      MyAdapter(final FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(final int position) {
         if (position == 0) {
            return new OlympicsMedalsFragment();
         } else if (position == 1) {
            return new OlympicsScheduleFragment();
         } else if (position == 2) {
            return new OlympicsAthletesFragment();
         } else {
            // Index 3 and any higher index give the news page.
            return TeamNewsFragment.newInstance("", true);
         }
      }

      @Override
      public CharSequence getPageTitle(final int position) {
         // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         return tabs[position];
      }

      @Override
      public int getCount() {
         return tabs.length;
      }
   }

   /**
    * Pages without a registered logger, such as one whose view is not yet created, are skipped.
    */
   private void logAnalytics(int position) {
      if (analyticsLoggerSparseArray.get(position) != null) {
         analyticsLoggerSparseArray.get(position).logAnalytics();
      }
   }

   /**
    * Calls either onPageSelected or onPageDeselected on the logger at that index, and does nothing
    * when none is registered.
    */
   private void onPageSelectionChanged(int position, boolean isSelected) {
      if (analyticsLoggerSparseArray.get(position) != null) {
         if (isSelected) {
            analyticsLoggerSparseArray.get(position).onPageSelected();
         } else {
            analyticsLoggerSparseArray.get(position).onPageDeselected();
         }
      }
   }


   /**
    * Putting a logger at a used index replaces the one there.
    */
   public void addTrackerListener(int position, IOlyLogger tracker) {
      analyticsLoggerSparseArray.put(position, tracker);
   }

   public void removeTrackerListener(int position) {
      analyticsLoggerSparseArray.remove(position);
   }

   /**
    * Pages register here to receive navigation and back-press calls for their index.
    */
   public void addPageFragmentsCallback(int position, ViewPageFragmentsCallback tracker) {
      viewPageFragmentsCallbackSparseArray.put(position, tracker);
   }

   public void removePageFragmentsCallback(int position) {
      viewPageFragmentsCallbackSparseArray.remove(position);
   }

   /**
    * When the Olympics tab becomes the main tab again, the active page logs and is told it is
    * selected, just as on a pager page change.
    */
   @Override
   public void onTabFragmentSelected() {
      logAnalytics(mActivePagePos);
      onPageSelectionChanged(mActivePagePos, true);
   }

   @Override
   public void onTabFragmentUnSelected() {
      // Only the active page gets onPageDeselected here.
      if (analyticsLoggerSparseArray.get(mActivePagePos) != null) {
         analyticsLoggerSparseArray.get(mActivePagePos).onPageDeselected();
      }
   }

   /**
    * Returns true only when the active page has a callback and that callback handles the back
    * press; otherwise the caller handles it.
    */
   public boolean onBackPressed() {
      return viewPageFragmentsCallbackSparseArray != null && viewPageFragmentsCallbackSparseArray.get(mActivePagePos) != null && viewPageFragmentsCallbackSparseArray.get(mActivePagePos).onBackPressed();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      // The helper is told only on a real rotation. For example, when the orientation goes from
      // portrait to landscape, it receives the landscape configuration with portrait as the old
      // value.
      if (startOrientation != (newConfig.orientation)) {
         if (tabbedViewPagerLayoutHelper != null) {
            tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
         }
      }
      // Updated every time, so a later change with the same orientation does not notify the helper
      // again.
      startOrientation = newConfig.orientation;
   }

   /**
    * Shows the athletes tab at index 2, then passes the details to its callback if one is
    * registered.
    */
   public void onAthleteDetailsSelectedFromOtherTab(int personAlias, int positionInGroup, int groupId, int trackerPosition, boolean gameOnly, String leagueName) {
      mViewPager.setCurrentItem(2);
      if (viewPageFragmentsCallbackSparseArray != null && viewPageFragmentsCallbackSparseArray.get(2) != null) {
         viewPageFragmentsCallbackSparseArray.get(2).onAthleteDetailsSelectedFromOtherTab(personAlias, positionInGroup, groupId, trackerPosition, gameOnly, leagueName);
      }
   }

   public void onScheduleSelected(String name, Bundle athuleteBundle) {
      mViewPager.setCurrentItem(1);
      if (viewPageFragmentsCallbackSparseArray != null && viewPageFragmentsCallbackSparseArray.get(1) != null) {
         viewPageFragmentsCallbackSparseArray.get(1).onScheduleSelected(name, athuleteBundle);
      }
   }

   public void onAthleteTabSelected(String countryRegion, int regionType) {
      mViewPager.setCurrentItem(2);
      if (viewPageFragmentsCallbackSparseArray != null && viewPageFragmentsCallbackSparseArray.get(2) != null) {
         viewPageFragmentsCallbackSparseArray.get(2).onAthleteTabSelected(countryRegion, regionType);
      }
   }


   /**
    * Switches the page after an 80 ms delay instead of at once.
    */
   public void takeBackTo(final int pos) {
      mViewPager.postDelayed(new Runnable() {
         @Override
         public void run() {
            mViewPager.setCurrentItem(pos);
         }
      }, 80);
   }


   /**
    * Shows the medals tab at index 0 and asks its callback, if one is registered, to show its
    * default state.
    */
   public void showMedalsPage() {
      mViewPager.setCurrentItem(0);
      if (viewPageFragmentsCallbackSparseArray != null && viewPageFragmentsCallbackSparseArray.get(0) != null) {
         viewPageFragmentsCallbackSparseArray.get(0).showMedalsDefault();
      }
   }

   /**
    * Implemented by the pages so that the container can forward navigation from other tabs and
    * back presses to the page at a given index.
    */
   public interface ViewPageFragmentsCallback {
      void onScheduleSelected(String scheduleId, Bundle bundle);

      void onAthleteTabSelected(String sport, int position);

      void onAthleteDetailsSelectedFromOtherTab(int athleteId, int trackerPosition, int groupPosition, int athleteMotherPosition, boolean gameOnly, String leagueGroup);

      void showMedalsDefault();

      boolean onBackPressed();
   }

}
