package com.zalsavan.addison;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.favorites.DataReorderFragment.ReoderNavImpl;
import com.zalsavan.libaddison.model.config.AppConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Olympics tab: medals, schedule, athletes and news, the country and sport menus, and the moves to details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1280dp") // tall enough for the whole navigation list of the Edit tab
public class OlympicsTest {

    private Driver driver;

    /** An onboarded user: the stand-in's config enables the Olympics section, so its tab ends the navigation order. */
    private MainActivity start() {
        driver = new Driver().startOnboarded();
        return (MainActivity) driver.top();
    }

    /** The tab leaves the stored order when the config no longer enables the section; the other tabs stay. */
    @Test
    public void theTabFollowsTheConfigsSections() {
        StandIn.freshProcess();
        App.getApp().addAppConfigData(new Gson().fromJson("{features:{enabled_sections:[home,olympics]}}", AppConfigModel.class));
        App.getApp().setIsOlympics();
        assertEquals(10, types(App.getApp().getOrderTabsList()).get(7).intValue());
        App.getApp().addAppConfigData(new Gson().fromJson("{features:{enabled_sections:[home]}}", AppConfigModel.class));
        App.getApp().setIsOlympics();
        assertEquals(Arrays.asList(11, 2, 1, 9, 4, 5, 6), types(App.getApp().getOrderTabsList()));
    }

    private static List<Integer> types(List<ReoderNavImpl> tabs) {
        List<Integer> types = new ArrayList<>();
        for (ReoderNavImpl tab : tabs) {
            types.add(tab.getTabType());
        }
        return types;
    }

    @Test
    public void theOlympicsTabShowsMedalsScheduleAthletesAndNewsAndOpensTheirDetails() {
        MainActivity main = start();
        HomeTest.selectTab(driver, 7);
        driver.drag("page_recycler", "stack_icon_frame", "Olympics", "Scores").tap("Done");
        assertEquals(1, App.getApp().tabPositionsByType.get(10));

        // Countries ranked by golds, then silvers: Borvania (1, 1) first, Calderra (none) last.
        driver.tap("Olympics").until(() -> driver.shows("All Countries"));
        List<String> table = driver.texts();
        assertTrue(table.indexOf("BOR") < table.indexOf("DUN") && table.indexOf("DUN") < table.indexOf("CAL"));
        driver.tap("BOR").until(() -> driver.shows("Borvania"));
        driver.tap("Swimming");
        assertTrue(driver.shows("Gold") && driver.shows("Silver") && driver.shows("Mila Drost"));

        driver.tap("SCHEDULE").until(() -> driver.shows("Men's 200m Freestyle Final"));
        assertTrue(driver.shows("Women's 100m Butterfly Final") && driver.shows("See Results"));

        driver.tap("ATHLETES").until(() -> driver.shows("Featured Athletes") && driver.shows("Vance Voss"));
        // The fast scroller's handle held at the bottom shows the last athlete's initial.
        View scroller = driver.find("fastscroller");
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, scroller.getWidth() - 1, scroller.getHeight() - 1, 0));
        assertEquals("V", ((TextView) driver.find("fastscroller_bubble")).getText().toString());
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, scroller.getWidth() - 1, scroller.getHeight() - 1, 0));

        driver.tap("NEWS").until(() -> driver.shows("Medal table: Borvania climbs"));
        assertTrue(driver.fragments().contains("TeamNewsFragment"));

        driver.tap("ATHLETES").tap("Ezra Kolin").until(() -> driver.fragments().contains("PlayerContainerFragment"));
        assertTrue(driver.shows("Ezra Kolin"));
        driver.back();

        // A schedule row opens the game in the Scores tab; back closes it, then returns to the Olympics tab.
        driver.tap("SCHEDULE").tap("Men's 200m Freestyle Final");
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        assertEquals(2, main.getActiveTab());
        assertTrue(driver.shows("Drost") && driver.shows("Castell"));
        driver.back().back();
        assertEquals(10, main.getActiveTab());
        assertTrue(driver.fragments().contains("OlympicsContainerFragment"));
    }

    @Test
    public void theCountryAndSportMenusNarrowThePagesAndBackWidensThemAgain() {
        MainActivity main = start();
        HomeTest.selectTab(driver, 10).until(() -> driver.shows("All Countries"));

        // A country picked from the menu shows its medals; back returns to all countries in the tab.
        driver.tap("league_menu_choice");
        assertTrue(driver.shows("Avalonia") && driver.shows("Ferrand"));
        driver.tap("Calderra").until(() -> driver.shows("CAL"));
        assertFalse(driver.shows("BOR"));
        driver.back().until(() -> driver.shows("BOR"));
        assertTrue(driver.shows("All Countries"));
        assertEquals(10, main.getActiveTab());

        // The schedule of a sport has its games only.
        driver.tap("SCHEDULE").tap("league_menu_choice").tap("Ice Hockey").until(() -> driver.shows("AVL vs BOR"));
        assertTrue(driver.shows("Men's Hockey - Semifinal"));
        assertFalse(driver.shows("Men's 200m Freestyle Final"));

        // A sport of national teams lists the countries; a country opens its roster, and back the countries again.
        driver.tap("ATHLETES").tap("league_menu_choice").tap("Ice Hockey").until(() -> driver.shows("Borvania"));
        driver.tap("Avalonia").until(() -> driver.shows("Wes Ellery"));
        assertFalse(driver.shows("Zane Brandt") || driver.shows("Borvania"));
        driver.back();
        assertTrue(driver.shows("Borvania") && driver.shows("Avalonia"));
        assertEquals(10, main.getActiveTab());
    }
}
