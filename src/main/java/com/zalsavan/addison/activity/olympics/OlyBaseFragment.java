/*
 * Base fragment for the Olympics pages, with a drop-down menu of choices above each page and
 * analytics keyed to the current choice. Each subclass supplies the menu entries, the tracker
 * event and its page index. The page registers itself by that index with the parent
 * OlympicsContainerFragment while its view exists, so the container can reach it. Picking a menu
 * entry stores the choice, then after a short delay closes the menu, which relabels the header,
 * and logs an event built from the new choice. The menu adapter is rebuilt on every open and
 * dropped on every close.
 */
package com.zalsavan.addison.activity.olympics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted as a child of OlympicsContainerFragment, because view creation and destruction
 * cast the parent fragment to that type.
 */
@Instrumented
public abstract class OlyBaseFragment extends BaseAddisonFragment implements IOlyLogger {
   private CustomTextView errorMessage;
   /**
    * Current menu choice. It is a fragment field, so it survives a view being rebuilt; it is null
    * until setLeagueMenu defaults it or the user picks an entry.
    */
   protected String selected_league_menu_choice;
   /**
    * Both arrows come from one decoded bitmap; the up arrow is the same image drawn turned by 180
    * degrees.
    */
   private Drawable mNavUpArrow;
   private Drawable mNavDownArrow;
   /**
    * Non-null only while the menu list is shown; the group-click handler reads its entries.
    */
   private MedalsAdapter leagueMenuAdapter;


   private ExpandableListView medals_list;
   private ExpandableListView medals_league_menu_view;
   private TextView league_menu_choice;
   private View poweredByMenu;
   private View closeButton;


   /**
    * Connectivity changes are ignored by these pages.
    */
   @Override
   protected void onInternetChanged(boolean isConnected) {
   }


   @Nullable
   @Override
   public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
      // The page registers with the container under getPosition(), and is removed again in
      // onDestroyView, so the container only calls pages whose view exists.
      super.onCreateView(inflater, container, savedInstanceState);

      ((OlympicsContainerFragment) getParentFragment()).addTrackerListener(getPosition(), this);

      return inflater.inflate(R.layout.fragment_oly_medals, container, false);

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      ((OlympicsContainerFragment) getParentFragment()).removeTrackerListener(getPosition());
   }

   @Override
   public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Decoded once per view creation, then shared by the down-arrow drawable and the rotated
      // up-arrow drawable.
      Bitmap mNavIcon = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.nav_drop_down_arrow);

      mNavDownArrow = new BitmapDrawable(getResources(), mNavIcon);
      mNavUpArrow = getRotatedDrawable(mNavIcon, 180);

      medals_league_menu_view = (ExpandableListView) view.findViewById(R.id.medals_league_menu_view);
      medals_league_menu_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         @Override
         public boolean onGroupClick(ExpandableListView listView, View view, int i, long l) {

            // The tapped group's label becomes the new choice, which is later used both as the
            // header text and in the tracker event.
            selected_league_menu_choice = leagueMenuAdapter.getGroup(i);

            // Closing and logging wait 50 ms after the tap.
            medals_league_menu_view.postDelayed(new Runnable() {
               @Override
               public void run() {
                  closeLeagueMenu();
                  logAnalytics();
               }
            }, 50);

            // Returning false leaves the list's default group handling in place; every menu built
            // here has groups with no children.
            return false;
         }
      });

      medals_list = (ExpandableListView) view.findViewById(R.id.medals_list);
      league_menu_choice = (TextView) view.findViewById(R.id.league_menu_choice);
      league_menu_choice.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // A tap on the header only opens the menu; while the menu is open, it is closed by
            // picking an entry or by the close button.
            if (medals_league_menu_view.getVisibility() != View.VISIBLE) {
               openLeagueMenu();
            }
         }
      });
      errorMessage = (CustomTextView) view.findViewById(R.id.error_message);
      // The error message view is made visible on every view creation, whatever the page shows.
      errorMessage.setVisibility(View.VISIBLE);

      closeButton = view.findViewById(R.id.action_close);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Closing without a pick leaves the current choice unchanged and logs no event.
            closeButton.postDelayed(new Runnable() {
               @Override
               public void run() {
                  closeLeagueMenu();
               }
            }, 50);
         }
      });

      poweredByMenu = view.findViewById(R.id.powered_by_menu);
      // Runs last, after every view used by closeLeagueMenu has been found.
      setLeagueMenu();
   }

   /**
    * Neither callback does anything here; selection analytics reach these pages through
    * logAnalytics.
    */
   @Override
   public void onPageSelected() {

   }

   @Override
   public void onPageDeselected() {

   }


   /**
    * Picks the first menu entry when no choice exists yet, then puts the header into its closed
    * state. For the medals menu the first entry is "All Countries".
    */
   private void setLeagueMenu() {
      if (selected_league_menu_choice == null) {
         List<Pair<String, List<String>>> listData = getLeagueMenuData();

         // The choice stays null when the helper reports no entries.
         if (!Helper.isEmpty(listData)) {
            selected_league_menu_choice = listData.get(0).first;
         }
      }

      // Sets the header label and the down arrow even when the menu list is not visible.
      closeLeagueMenu();
   }


   /**
    * Each entry pairs a group label with its child labels; all the shown subclasses pass null
    * children.
    */
   protected abstract List<Pair<String, List<String>>> getLeagueMenuData();


   /**
    * Builds a fresh adapter from getLeagueMenuData each time, so the entries are not kept between
    * openings.
    */
   private void openLeagueMenu() {
      league_menu_choice.setCompoundDrawablesWithIntrinsicBounds(null, null, mNavUpArrow, null);
      if (medals_league_menu_view.getVisibility() != View.VISIBLE) {
         leagueMenuAdapter = new MedalsAdapter(getLeagueMenuData());
         medals_league_menu_view.setAdapter(leagueMenuAdapter);
         medals_league_menu_view.setVisibility(View.VISIBLE);
         closeButton.setVisibility(View.VISIBLE);
         poweredByMenu.setVisibility(View.GONE);
      }
   }

   /**
    * Called both after a pick and on setup, so the header text always shows the latest
    * selected_league_menu_choice.
    */
   private void closeLeagueMenu() {
      league_menu_choice.setCompoundDrawablesWithIntrinsicBounds(null, null, mNavDownArrow, null);
      league_menu_choice.setText(selected_league_menu_choice);
      if (medals_league_menu_view.getVisibility() == View.VISIBLE) {
         // The adapter is dropped while closed, and the next open builds a new one.
         leagueMenuAdapter = null;
         medals_league_menu_view.setAdapter(leagueMenuAdapter);
         medals_league_menu_view.setVisibility(View.GONE);
         closeButton.setVisibility(View.GONE);
         poweredByMenu.setVisibility(View.VISIBLE);
      }
   }


   /**
    * Returns a drawable that turns the canvas about the bitmap's centre before drawing and
    * restores it afterwards, so the turn does not affect later drawing.
    */
   private Drawable getRotatedDrawable(final Bitmap b, final float angle) {
      return new BitmapDrawable(getResources(), b) {
         @Override
         public void draw(final Canvas canvas) {
            canvas.save();
            // The pivot uses integer division; a bitmap 25 pixels wide and 25 high turns about
            // (12, 12).
            canvas.rotate(angle, b.getWidth() / 2, b.getHeight() / 2);
            super.draw(canvas);
            canvas.restore();
         }
      };
   }

   /**
    * Called after each menu pick and by the container when this page is selected.
    */
   @Override
   public void logAnalytics() {
      AnalyticsTracker.getInstance().trackEvent(trackerEvent());
   }

   /**
    * Built fresh on each call, so it reflects the choice at the moment of logging.
    */
   protected abstract TrackerEvent trackerEvent();

   /**
    * Must equal this page's index in the container's pager, because the container looks up loggers
    * by page index.
    */
   protected abstract int getPosition();

   /**
    * Medals page at index 0, whose menu lists countries.
    */
   public static class OlyMedalsFragment extends OlyBaseFragment {
      public static OlyMedalsFragment newInstance() {
         return new OlyMedalsFragment();
      }
      @Override
      protected TrackerEvent trackerEvent() {
         TrackerEvent event = new TrackerEvent();
         // For example, choosing "Canada" gives action "Oly:Medals:Canada" and nbcs.team "Canada";
         // before any choice exists the action ends in "null".
         event.action = "Oly:Medals:" + selected_league_menu_choice;
         event.eventsMap = new HashMap<>();
         event.eventsMap.put("nbcs.section", "Olympics");
         event.eventsMap.put("nbcs.subsection", "Medals");
         event.eventsMap.put("nbcs.team", selected_league_menu_choice);
         return event;
      }

      @Override
      protected List<Pair<String, List<String>>> getLeagueMenuData() {
         List<String> countries = new ArrayList();
         List<Pair<String, List<String>>> listData = new ArrayList<>();
         countries.addAll(Arrays.asList("All Countries", "USA", "Canada", "China", "South Korea", "Japan"));
         for (String genre : countries) {
            listData.add(new Pair<String, List<String>>(genre, null));
         }
         return listData;
      }

      @Override
      protected int getPosition() {
         return 0;
      }
   }

   /**
    * Athletes page at index 2, whose menu holds a featured entry followed by sports.
    */
   public static class OlyAthleteFragment extends OlyBaseFragment {
      public static OlyAthleteFragment newInstance() {
         return new OlyAthleteFragment();
      }

      @Override
      protected List<Pair<String, List<String>>> getLeagueMenuData() {
         List<String> countries = new ArrayList();
         List<Pair<String, List<String>>> listData = new ArrayList<>();
         countries.addAll(
                 Arrays.asList("Featured Athletes", "Alpine Skiing", "Biathlon",
                         "Curling", "Hockey", "Luge"));
         for (String genre : countries) {
            listData.add(new Pair<String, List<String>>(genre, null));
         }
         return listData;
      }

      @Override
      protected TrackerEvent trackerEvent() {
         TrackerEvent event = new TrackerEvent();
         event.action = "Oly:Athletes:" + selected_league_menu_choice;
         event.eventsMap = new HashMap<>();
         event.eventsMap.put("nbcs.section", "Olympics");
         event.eventsMap.put("nbcs.subsection", "Athletes");
         // The comparison ignores case. "Featured Athletes" is sent as nbcs.team; any other
         // choice, for example "Luge", is sent as nbcs.sport with action "Oly:Athletes:Luge".
         if ("Featured Athletes".equalsIgnoreCase(selected_league_menu_choice)) {
            event.eventsMap.put("nbcs.team", selected_league_menu_choice);
         } else {
            event.eventsMap.put("nbcs.sport", selected_league_menu_choice);
         }

         return event;
      }

      @Override
      protected int getPosition() {
         return 2;
      }
   }

   /**
    * Schedule page at index 1, whose menu holds a team entry followed by sports.
    */
   public static class OlyScheduleFragment extends OlyBaseFragment {
      public static OlyScheduleFragment newInstance() {
         return new OlyScheduleFragment();
      }

      @Override
      protected List<Pair<String, List<String>>> getLeagueMenuData() {
         List<String> countries = new ArrayList();
         List<Pair<String, List<String>>> listData = new ArrayList<>();
         countries.addAll(Arrays.asList("Team USA", "Alpine Skiing", "Biathlon", "Curling", "Hockey", "Luge"));
         for (String genre : countries) {
            listData.add(new Pair<String, List<String>>(genre, null));
         }
         return listData;
      }

      @Override
      protected TrackerEvent trackerEvent() {
         TrackerEvent event = new TrackerEvent();
         event.action = "Oly:Schedule:" + selected_league_menu_choice;
         event.eventsMap = new HashMap<>();
         event.eventsMap.put("nbcs.section", "Olympics");
         event.eventsMap.put("nbcs.subsection", "Schedule");
         // "Team USA" is sent as nbcs.team and every other choice as nbcs.sport, for example
         // "Hockey" gives action "Oly:Schedule:Hockey".
         if ("Team USA".equalsIgnoreCase(selected_league_menu_choice)) {
            event.eventsMap.put("nbcs.team", selected_league_menu_choice);
         } else {
            event.eventsMap.put("nbcs.sport", selected_league_menu_choice);
         }

         return event;
      }

      @Override
      protected int getPosition() {
         return 1;
      }
   }
   /**
    * News page at index 3; it hides the menu bar and its event does not include a menu choice.
    */
   public static class OlyNewsFragment extends OlyBaseFragment {
      public static OlyNewsFragment newInstance() {
         return new OlyNewsFragment();
      }

      @Override
      public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         // Runs after the base setup, so the bar is hidden only after setLeagueMenu has already
         // run.
         view.findViewById(R.id.league_menu_top_bar).setVisibility(View.GONE);
      }

      @Override
      protected List<Pair<String, List<String>>> getLeagueMenuData() {
         // No menu data, so setLeagueMenu leaves the choice null.
         return null;
      }

      @Override
      protected TrackerEvent trackerEvent() {
         TrackerEvent event = new TrackerEvent();
         event.action = "Oly:News";
         event.eventsMap = new HashMap<>();
         event.eventsMap.put("nbcs.section", "Olympics");
         event.eventsMap.put("nbcs.subsection", "News");
         return event;
      }

      @Override
      protected int getPosition() {
         return 3;
      }
   }

   /**
    * Adapter showing one text row per group label from a list of label and child-list pairs.
    */
   static class MedalsAdapter extends BaseExpandableListAdapter {
      List<Pair<String, List<String>>> listData;

      MedalsAdapter(List<Pair<String, List<String>>> listData) {
         this.listData = listData;
      }

      @Override
      public int getGroupCount() {
         return listData.size();
      }

      @Override
      public int getChildrenCount(int groupPosition) {
         // A null child list counts as zero children.
         return listData.get(groupPosition).second == null ? 0 : listData.get(groupPosition).second.size();
      }

      @Override
      public String getGroup(int groupPosition) {
         return listData.get(groupPosition).first;
      }

      @Override
      public String getChild(int groupPosition, int childPosition) {
         return listData.get(groupPosition).second.get(childPosition);
      }

      @Override
      public long getGroupId(int groupPosition) {
         // Every id is 0 and ids are reported as not stable.
         return 0;
      }

      @Override
      public long getChildId(int groupPosition, int childPosition) {
         return 0;
      }

      @Override
      public boolean hasStableIds() {
         return false;
      }

      @Override
      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

         // A recycled row is reused as it is; only a new row gets the text style, colour and
         // padding.
         CustomTextView textView = (CustomTextView) convertView;
         if (textView == null) {
            textView = new CustomTextView(parent.getContext());
            textView.setTextStyle(R.style.text_style_normal_regular);
            textView.setTextColor(textView.getResources().getColor(R.color.settings_tertiary_color));
            // Rows get 10 dp of padding on the left and right and 15 dp above and below.
            int padding = LibHelper.pxFromDp(10);
            int paddingY = LibHelper.pxFromDp(15);
            textView.setPadding(padding, paddingY, padding, paddingY);
         }
         String group = getGroup(groupPosition);
         textView.setText(group);

         return textView;
      }

      @Override
      public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
         return null;
      }

      @Override
      public boolean isChildSelectable(int groupPosition, int childPosition) {
         return false;
      }
   }
}
