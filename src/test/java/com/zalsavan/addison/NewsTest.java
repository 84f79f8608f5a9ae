/*
 * Drives the News and Sports Talk tabs as a signed-in user. It checks list sizes, pager headers,
 * stored favorites, column and feed order, and the comments that StandIn.server() records. findIn
 * finds a view by its trimmed text or its resource entry name. tapInRow and rowList climb from a
 * visible text to the ancestor that holds the view they need. The feed lists grow as they are
 * scrolled, so several tests scroll a list to its end and wait until its count passes the first
 * page.
 */
package com.zalsavan.addison;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.rotoworld.RotoworldFavoritePopupActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * News tab (player news, columns, player search, favorite from a news row) and Sports Talk (feeds, article
 * details, comments), run as the stored user fan@example.com (favorites: league PFL, team Harbor City Hawks, player
 * Bram Hadley) on the stand-in server and its feeds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class NewsTest {

    /**
     * Set by signIn; every test calls signIn before using it.
     */
    private Driver driver;

    private void signIn() {
        driver = new Driver().startSignedIn();
    }

    /**
     * Depth-first and pre-order: a view is checked by trimmed text, then by entry name, before its
     * children, and the first match wins. Only views with a positive id have their entry name
     * looked up.
     */
    private static View findIn(View view, String textOrId) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(textOrId)) {
            return view;
        }
        if (view.getId() > 0 && textOrId.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findIn(((ViewGroup) view).getChildAt(i), textOrId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view (or its clickable parent) with this text or id in the row that shows rowText. */
    private void tapInRow(View root, String rowText, String textOrId) {
        // Climbs from the row's text one parent at a time until an ancestor also contains the
        // target, which is taken as the row. It then climbs from the target to its first clickable
        // ancestor, so an image inside a clickable frame can be tapped. When the row text and the
        // target are the same, as with "Dorian Voss", the search still starts one level up and
        // finds the same view.
        View row = findIn(root, rowText), target = null;
        while (target == null) {
            row = (View) row.getParent();
            target = findIn(row, textOrId);
        }
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
        driver.settle(1500);
    }

    /** The horizontal list of the feed row titled so. */
    private RecyclerView rowList(String title) {
        // Climbs from the title to its first ancestor that holds the horizontal list, so each
        // title gets its own row's list rather than the first list on screen.
        View row = driver.find(title);
        while (findIn(row, "sports_item_posts_recycler") == null) {
            row = (View) row.getParent();
        }
        return (RecyclerView) findIn(row, "sports_item_posts_recycler");
    }

    /**
     * An empty count of 0 before the adapter is set lets until conditions poll a list that has not
     * loaded yet.
     */
    private int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Scrolls to the last loaded item and settles briefly, which is what makes the list ask for
     * its next page.
     */
    private void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(count(list) - 1);
        driver.settle(300);
    }

    // ---------------------------------------------------------------- News

    @Test
    public void playerNewsPagesFiltersAndOpensDetails() {
        signIn();
        driver.tap("News");
        driver.until(() -> driver.shows("Bram Hadley: practiced fully on Wednesday"));
        RecyclerView news = (RecyclerView) driver.find("recycler_view_main");
        // The first page holds 15 news rows; reaching its end loads more.
        assertEquals(15, count(news));
        scrollToEnd(news);
        driver.until(() -> count(news) > 15);
        assertTrue(count(news) > 15);

        driver.tap("Top News");
        driver.until(() -> driver.shows("Hugo Brandt: posted a season high"));
        assertTrue(driver.shows("Hugo Brandt: posted a season high") && !driver.shows("Dorian Voss: expected to start Sunday"));
        driver.tap("My News");
        driver.until(() -> driver.shows("Bram Hadley: practiced fully on Wednesday"));
        assertTrue(driver.shows("Bram Hadley: practiced fully on Wednesday") && !driver.shows("Hugo Brandt: posted a season high"));

        driver.tap("Top News");
        driver.tap("All News");
        // Each filter is a menu and then a pick. Afterwards the filter buttons show the picks'
        // short forms, HCH and WR, which is checked after returning from details.
        driver.tap("Team").tap("Hawks").tap("Position").tap("WR");
        driver.until(() -> !driver.shows("Bram Hadley: practiced fully on Wednesday"));
        assertTrue(driver.shows("Dorian Voss: expected to start Sunday"));
        driver.tap("Dorian Voss: expected to start Sunday");
        assertTrue(driver.fragments().contains("MultimediaDetailsContainerFragment") && driver.shows("1 / 1"));
        driver.back();
        assertTrue(driver.shows("HCH") && driver.shows("WR"));

        // Details of the unfiltered list ask for the next page as the reader nears the end of what is loaded.
        driver.tap("HCH").tap("All Teams").tap("WR").tap("All Positions");
        // Tapping HCH and WR again reopens their menus; choosing All Teams and All Positions
        // clears both filters.
        driver.until(() -> driver.shows("Bram Hadley: practiced fully on Wednesday")).tap("Bram Hadley: practiced fully on Wednesday");
        ViewPager pages = (ViewPager) driver.find("details_pager");
        // Moving the pager to index 1 makes the header read "2 / N", where N is the adapter's
        // count once it has grown past 15.
        pages.setCurrentItem(1, false);
        driver.until(() -> pages.getAdapter().getCount() > 15);
        assertTrue(driver.shows("2 / " + pages.getAdapter().getCount()) && driver.shows("Dorian Voss: expected to start Sunday"));
    }

    @Test
    public void columnsLoadEachRowFromItsFeedPageOnScrollAndReorder() {
        signIn();
        driver.tap("News");
        driver.tap("Columns");
        driver.until(() -> count(rowList("Pro Football League Columns")) > 0);
        assertTrue(driver.shows("Pro Basketball Association Columns") && driver.shows("Pro Hockey League Columns"));
        // Each column row starts with 50 items.
        assertEquals(50, count(rowList("Pro Football League Columns")));
        // Tapping a story's image in the row opens its details, positioned at 1 of the row's 50.
        tapInRow(driver.find("sports_talk_recycler"), "Bram Hadley: practiced fully on Wednesday", "post_image");
        assertTrue(driver.fragments().contains("MultimediaDetailsContainerFragment") && driver.shows("1 / 50"));
        assertTrue(driver.shows("Bram Hadley: practiced fully on Wednesday"));
        driver.back();

        RecyclerView pfl = rowList("Pro Football League Columns");
        scrollToEnd(pfl);
        // 50 items make page 1 (item count / 50), the last 5 of the column.
        driver.until(() -> count(pfl) > 50);
        assertEquals(55, count(pfl));
        assertTrue(driver.shows("Updated 1h ago"));

        driver.tap("action_forward");
        assertTrue(driver.fragments().contains("DataReorderFragment"));
        // Dragging PFL onto Stock Car's place moves it to the end, so the stored order becomes
        // PBA, PBL, PHL, STOCK, PFL, and PBA's row comes first.
        driver.drag("page_recycler", "stack_icon_frame", "Pro Football League Columns", "Stock Car Cup Columns").tap("Done");
        assertEquals(java.util.Arrays.asList("PBA", "PBL", "PHL", "STOCK", "PFL"), App.getApp().getOrderRotoworldColumnsList());
        RecyclerView rows = (RecyclerView) driver.find("sports_talk_recycler");
        // Scrolls to the top and settles before reading child 0, because getChildAt only returns
        // children that are laid out.
        rows.scrollToPosition(0);
        driver.settle(300);
        assertEquals("Pro Basketball Association Columns", ((TextView) findIn(rows.getChildAt(0), "title")).getText().toString());
    }

    @Test
    public void playerSearchFavoritesAPlayerAndOpensTheCard() {
        signIn();
        driver.tap("News");
        // The results list is found once; the wait then polls findIn on it until the player's row
        // appears.
        driver.tap("search_button").type("search_src_text", "Voss");
        View results = driver.find("search_list");
        driver.until(() -> findIn(results, "Dorian Voss") != null);
        tapInRow(results, "Dorian Voss", "star_image_frame");
        // The star stores the player both in the app's favorite players and in the favorite
        // preferences, under the storage key for 10013 and 8.
        assertNotNull(App.getApp().getFavoritePlayerById("10013"));
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(10013, 8)));

        tapInRow(results, "Dorian Voss", "Dorian Voss");
        assertTrue(driver.fragments().contains("PlayerContainerFragment"));
        assertTrue(driver.shows("Dorian Voss") && driver.shows("Harbor City Hawks"));
    }

    @Test
    public void theStarOnANewsRowFavoritesThePlayerAndOffersTeamAndLeagues() {
        signIn();
        driver.tap("News");
        driver.until(() -> driver.shows("Dorian Voss: expected to start Sunday"));
        View list = driver.find("recycler_view_main");
        // Dorian Voss is not yet a favorite, so the star adds him and opens the popup that offers
        // his team, his league and Fantasy Sports.
        tapInRow(list, "Dorian Voss: expected to start Sunday", "star_image_frame");
        assertTrue(driver.top() instanceof RotoworldFavoritePopupActivity);
        assertNotNull(App.getApp().getFavoritePlayerById("10013"));
        assertTrue(driver.shows("Harbor City Hawks") && driver.shows("PFL") && driver.shows("Fantasy Sports"));

        // Fantasy Football adds league 91 alone. Fantasy Sports then adds all of 91 through 94,
        // which the loop checks one by one.
        driver.tap("Fantasy Football");
        Map<String, ?> favorites = UserFavoritePref.getInstance().getAllFavorites();
        assertTrue(favorites.containsKey(LibHelper.getStorageKey(91, 1)) && !favorites.containsKey(LibHelper.getStorageKey(92, 1)));
        driver.tap("Fantasy Sports");
        favorites = UserFavoritePref.getInstance().getAllFavorites();
        for (int league = 91; league <= 94; league++) {
            assertTrue(favorites.containsKey(LibHelper.getStorageKey(league, 1)));
        }
        // Tapping PFL removes league 10 from the favorites.
        driver.tap("PFL");
        assertFalse(UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(10, 1)));
        driver.tap("close_button");
        assertTrue(driver.top() instanceof MainActivity);

        // A player who is already a favorite is only taken off: no popup.
        tapInRow(driver.find("recycler_view_main"), "Bram Hadley: practiced fully on Wednesday", "star_image_frame");
        // Bram Hadley was a favorite, so the star only removed him and no popup opened.
        assertTrue(driver.top() instanceof MainActivity);
        assertNull(App.getApp().getFavoritePlayerById("10011"));
    }

    /** Comments of a news item go to the item's own blog api on the stand-in (its external id names the post). */
    @Test
    public void aNewsItemsCommentGoesToItsBlogAndAnEmptyOneIsRefused() {
        signIn();
        driver.tap("News");
        driver.until(() -> driver.shows("Dorian Voss: expected to start Sunday")).tap("Dorian Voss: expected to start Sunday");
        driver.tap("Comments").tap("Log in to comment");
        driver.type("comments_login_username", "fan@example.com").type("comments_login_password", "scores123").tap("comments_login_button");
        driver.until(() -> driver.shows("Send"));
        // Clears earlier toasts, so the wait sees only the toast from this send. The empty send is
        // refused, and nothing is recorded for post 5054.
        ShadowToast.reset();
        driver.tap("Send");
        driver.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your comment could not be sent", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.server().comments("5054").isEmpty());

        driver.type("comment_text", "Voss will go off").tap("Send");
        driver.until(() -> !StandIn.server().comments("5054").isEmpty());
        // The server records each comment as the author's display name, a colon, then the text.
        assertEquals("Casey Fan: Voss will go off", StandIn.server().comments("5054").get(0));
        assertTrue(driver.fragments().contains("MultimediaDetailsContainerFragment"));
    }

    // ---------------------------------------------------------------- Sports Talk

    @Test
    public void sportsTalkFeedsOpenArticlesAndReorder() {
        signIn();
        driver.tap("Sports Talk");
        driver.until(() -> driver.shows("Bram Hadley: practiced fully on Wednesday"));
        // Each feed row starts with 20 posts.
        assertEquals(20, count(rowList("Football Talk")));
        assertTrue(driver.shows("Hoops Talk") && driver.shows("Copper Canyon Comets coach talks playoff push"));

        driver.tap("Bram Hadley: practiced fully on Wednesday");
        assertTrue(driver.fragments().contains("MultimediaDetailsContainerFragment") && driver.shows("Football Talk | 1 / 20"));
        ((ViewPager) driver.find("details_pager")).setCurrentItem(1, false);
        // The header reads the feed's title, then position over count: index 1 shows "2 / 20".
        driver.until(() -> driver.shows("Harbor City Hawks rally late to stun rivals"));
        assertTrue(driver.shows("Harbor City Hawks rally late to stun rivals") && driver.shows("Football Talk | 2 / 20"));
        driver.back();
        RecyclerView football = rowList("Football Talk");
        scrollToEnd(football);
        driver.until(() -> count(football) > 20);
        assertTrue(count(football) > 20);

        RecyclerView rows = (RecyclerView) driver.find("sports_talk_recycler");
        // Scrolling the outer list of rows to its end brings in the last feed, Golf Talk.
        scrollToEnd(rows);
        driver.until(() -> driver.shows("Pine Valley Classic: leaders after round two"));
        assertTrue(driver.shows("Golf Talk") && driver.shows("Pine Valley Classic: leaders after round two"));

        driver.tap("action_forward");
        // Football Talk (feed 1) moves to the last of seven places, so Hoops Talk (feed 2) becomes
        // first in the stored order and on screen.
        driver.drag("page_recycler", "stack_icon_frame", "Football Talk", "Golf Talk").tap("Done");
        assertEquals(2, App.getApp().getOrderSportsTalkList().get(0).feedId);
        assertEquals(1, App.getApp().getOrderSportsTalkList().get(6).feedId);
        rows = (RecyclerView) driver.find("sports_talk_recycler");
        rows.scrollToPosition(0);
        driver.settle(300);
        assertEquals("Hoops Talk", ((TextView) findIn(rows.getChildAt(0), "title")).getText().toString());
    }

    @Test
    public void articleCommentsShowAndAcceptOneAfterTheCommentLogin() {
        signIn();
        driver.tap("Sports Talk");
        driver.until(() -> driver.shows("Harbor City Hawks rally late to stun rivals")).tap("Harbor City Hawks rally late to stun rivals");
        driver.tap("Comments");
        driver.until(() -> driver.shows("goalline_gus"));
        driver.tap("Log in to comment");
        // Clears earlier toasts so the wait sees only this login's result. A wrong password leaves
        // the login screen in place.
        ShadowToast.reset();
        driver.type("comments_login_username", "fan@example.com").type("comments_login_password", "wrong").tap("comments_login_button");
        driver.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Log in failed", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.fragments().contains("CommentsLoginFragment"));

        driver.type("comments_login_password", "scores123").tap("comments_login_button");
        driver.until(() -> driver.shows("Send"));
        driver.type("comment_text", "What a comeback").tap("Send");
        // A sent comment returns to the article's details. Reopening Comments shows the new
        // comment alongside the earlier ones.
        driver.until(() -> driver.fragments().contains("MultimediaDetailsContainerFragment"));
        driver.tap("Comments");
        driver.until(() -> driver.shows("What a comeback"));
        assertTrue(driver.shows("What a comeback") && driver.shows("Casey Fan") && driver.shows("goalline_gus"));

        // The login holds for this blog's api alone: a news item's comments, on the content server's, ask for their own.
        driver.back().back().tap("News");
        // Opening a news item's comments after the Sports Talk login still shows the login prompt
        // and no Send button.
        driver.until(() -> driver.shows("Dorian Voss: expected to start Sunday")).tap("Dorian Voss: expected to start Sunday");
        driver.tap("Comments").until(() -> driver.shows("Log in to comment"));
        assertTrue(driver.shows("Log in to comment") && !driver.shows("Send"));
    }
}
