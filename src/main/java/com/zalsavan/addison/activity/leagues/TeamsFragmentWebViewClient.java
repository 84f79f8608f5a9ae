package com.zalsavan.addison.activity.leagues;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.LeagueGroup;

class TeamsFragmentWebViewClient extends WebViewClient {

  final TeamsFragment fragment;

  TeamsFragmentWebViewClient(TeamsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Give the host application a chance to take over the control when a new url is about to be loaded in the current
   * WebView.
   *
   * @param view The WebView that is initiating the callback.
   * @param url  The url to be loaded.
   * @return True if the host application wants to leave the current WebView and handle the url itself, otherwise return
   * false.
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.startsWith("nbcsg://team_detail/")) {
      // open the team detail

      Integer team = Integer.parseInt(url.replace("nbcsg://team_detail/",
                                                  ""));

      //get the team's last league
      String currentId = UserFavoritePref.getInstance().getTeamsLeagueMenu();
      int type = Helper.getFavoriteType(currentId);

      // The league id is taken from the last "_" segment, so "a_b_7" yields 7.
      String[] idState = currentId.split("_");
      String id = idState[idState.length - 1];

      int leagueId = -1, leagueGroupId = -1;

      if (id != null) {
        int lid = Integer.parseInt(id);

        // Type 2 means the id names a league group; its league id comes from the group, and an
        // unknown group leaves both ids at -1.
        if (type == 2) {
          leagueGroupId = lid;

          LeagueGroup group = App.getApp().getLeagueGroupById(leagueGroupId);

          if (group != null) {
            leagueId = group.leagueId;
          } else {
            leagueGroupId = -1;
          }
        } else {
          leagueId = lid;
        }
      }

      // Relies on this fragment being nested in a LeaguesFragment inside a MainActivityFragment;
      // any other nesting makes these casts throw.
      LeaguesFragment leaguesFragment = (LeaguesFragment) fragment.getParentFragment();
      MainActivityFragment mainFragment = (MainActivityFragment) leaguesFragment.getParentFragment();

      mainFragment.onTeamSelected(team,
                                  leagueId,
                                  leagueGroupId);

      // Returning true keeps the WebView from trying to load the custom scheme.
      return true;

    } else {
      // Other URLs load in the WebView; the spinner stays until onPageFinished or onReceivedError
      // hides it.
      fragment.mProgressBar.setIndeterminate(true);
      fragment.mProgressBar.setVisibility(View.VISIBLE);

      return false;
    }

  }

  /**
   * Notify the host application that a page has finished loading.
   *
   * @param view The WebView that is initiating the callback.
   * @param url  The url of the page.
   */
  @Override
  public void onPageFinished(final WebView view, String url) {
    super.onPageFinished(view, url);

    fragment.mProgressBar.setVisibility(View.GONE);
    fragment.mNoStandingsMessage.setVisibility(View.GONE);
    fragment.mWebView.setVisibility(View.VISIBLE);
    fragment.mSwipeRefreshLayout.setRefreshing(false);
  }

  /**
   * Report web resource loading error to the host application. These errors usually indicate inability to connect to
   * the server. Note that unlike the deprecated version of the callback, the new version will be called for any
   * resource (iframe, image, etc), not just for the main page. Thus, it is recommended to perform minimum required work
   * in this callback.
   *
   * @param view    The WebView that is initiating the callback.
   * @param request The originating request.
   * @param error   Information about the error occured.
   */
  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);

    if (!request.isForMainFrame()) {
      return;
    }

    // Only this overload is overridden, so the error message appears on API 23 and later.
    fragment.mNoStandingsMessage.setVisibility(View.VISIBLE);
    fragment.mProgressBar.setVisibility(View.GONE);
    fragment.mSwipeRefreshLayout.setRefreshing(false);
  }
}
