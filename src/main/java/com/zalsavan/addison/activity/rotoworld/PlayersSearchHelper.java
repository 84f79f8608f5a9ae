/*
 * Connects a SearchView to a RecyclerView of player search results. Typing three or more
 * characters starts a server "search" request; the returned list is cached and then filtered
 * locally while later queries still start with the query that fetched it. Any other query fetches
 * again. Results are sorted and shown through a fresh adapter, whose rows either toggle the player
 * as a favorite or hand the result to the onItemSelected hook. updateView must run before anything
 * else, because every view reference comes from it.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.SearchResult;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses can react through the protected hooks onSearchPaneVisibilityChanged,
 * onFavoritesChanged and onItemSelected; the last two are empty here.
 */
public class PlayersSearchHelper implements View.OnClickListener, SearchView.OnCloseListener {
    private View loadingProgress;
    private RecyclerView searchList;
    private SearchView    searchView;
    private boolean       isOpened;
    /**
     * The cached server results for searchedText; set to null while a new fetch is pending.
     */
    private List<SearchResult> _searchResults;
    /**
     * The query that produced the cached results; a new query reuses the cache only if it starts
     * with this text.
     */
    private String searchedText;
    /**
     * The latest raw query; it is sent to the server and replayed after a fetch and by
     * restoreView.
     */
    private String querriedText;
    /**
     * Maps a league_id to its rank for sorting; leagues missing from the map sort last.
     */
    private HashMap<String, Integer> positionMap;
    /**
     * When true, tapping a row calls onItemSelected; when false, it toggles the favorite, like the
     * star does.
     */
    private boolean clickToViewCard;

    public boolean isOpened() {
        return isOpened;
    }

    public boolean isClickToViewCard() {
        return clickToViewCard;
    }

    public void setClickToViewCard(boolean clickToViewCard) {
        this.clickToViewCard = clickToViewCard;
    }

    protected void onSearchPaneVisibilityChanged(final int visible)
    {
		searchList.setVisibility(visible);
	}

	/**
	 * Returning false lets the SearchView carry on with its own close handling after the pane is
	 * hidden.
	 */
	@Override
	public boolean onClose() {
		onViewClosed();
	    return false;
	}

    @Override
    public void onClick(View v) {
        onViewOpened();
    }

    /**
     * Clearing both texts makes the next query fetch from the server instead of filtering old
     * results; a null adapter empties the list.
     */
    public void onViewClosed() {
        searchedText = "";
        querriedText = "";
        isOpened = false;
    	onSearchPaneVisibilityChanged(View.GONE);
        searchList.setAdapter(null);
    }

    public void onViewOpened() {
        isOpened = true;
    	onSearchPaneVisibilityChanged(View.VISIBLE);
    }

    /**
     * Can be called again with new views, for example after the host recreates its layout; the
     * listeners are attached to whichever SearchView is passed.
     */
    public void updateView(SearchView searchView, RecyclerView searchList, HashMap<String, Integer> positionMap, View loadingProgress) {
        this.searchList = searchList;
        this.searchView = searchView;
        this.positionMap = positionMap;
        this.loadingProgress = loadingProgress;

        this.searchView.setOnSearchClickListener(this);
        this.searchView.setOnCloseListener(this);

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each text change use the same three-character minimum, so typing
                // "bra" already triggers a search.
                if (query.length() >= 3) {
                    onQueryTextSubmitIt(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() >= 3) {
                    onQueryTextSubmitIt(newText);
                }
                return false;
            }
        });

        EditText searchEditText = (EditText) this.searchView.findViewById(R.id.search_src_text);
        searchEditText.setBackgroundColor(Color.WHITE);
        searchEditText.setTextColor(Color.BLACK);
    }

	public PlayersSearchHelper(SearchView searchView, RecyclerView searchList, HashMap<String, Integer> positionMap, View loadingProgress) {

        updateView(searchView, searchList, positionMap, loadingProgress);
	}

    /**
     * A null or empty query is ignored. A query that does not extend searchedText starts a fetch;
     * otherwise the cached results are filtered and shown. Example: "bra" fetches, "brad" filters
     * the "bra" results, and "bro" fetches again because it does not start with "bra".
     */
    void onQueryTextSubmitIt(String query) {
        if (Helper.isEmpty(query)) return;
        querriedText = query;
        query = normalize(query);
        if (Helper.isEmpty(searchedText) || !query.startsWith(searchedText)) {
            // The cache is dropped first so that keystrokes arriving before the response do not
            // filter the previous query's results.
            _searchResults = null;

            loadingProgress.setVisibility(View.VISIBLE);

            searchedText = query;

            HashMap<String, String> params = new HashMap<>();

            // The server gets the raw text, while searchedText stores the normalized form.
            params.put("query", querriedText);
            params.put("type", "player");

            ZalsavanAPIManager.getInstance().callAPI("search", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
                @Override
                public void onSuccess(JSONObject rawResponse) {
                    Gson gson = new Gson();

                    String searchResults = rawResponse.optString("search_results", "[]");

                    Type listType = new TypeToken<List<SearchResult>>() {}.getType();

                    List<SearchResult> results  = gson.fromJson(searchResults, listType);

                    _searchResults = results;

                    loadingProgress.setVisibility(View.GONE);

                    // Replays the latest query, which may have grown while the request was in
                    // flight. If the user typed "brady" during a fetch for "bra", this call
                    // filters the new cache by "brady".
                    onQueryTextSubmitIt(querriedText);
                }

                @Override
                public void onError(VolleyError error) {
                    // The spinner is hidden and nothing is shown; searchedText is cleared.
                    searchedText = null;
                    loadingProgress.setVisibility(View.GONE);
                }
            });
            return;
        }

        if(!Helper.isEmpty(_searchResults))
        {

            List<SearchResult> results = new ArrayList<>();

            // The token count picks the rule. One token must prefix the first or last name. Two
            // tokens must prefix first and last in either order, so "brady tom" matches Tom Brady.
            // Three or more tokens compare the whole query against each name. Every result is
            // expected to have details with non-null names.
            String[] split = query.split(" ");

            for (SearchResult result: _searchResults) {
                if(split.length == 1) {
                    if(result.details.first_name.toLowerCase().startsWith(split[0].toLowerCase()) || result.details.last_name.toLowerCase().startsWith(split[0].toLowerCase())) {
                        results.add(result);
                    }
                    continue;
                }
                if(split.length == 2) {
                    if(
                            (
                                    result.details.first_name.toLowerCase().startsWith(split[0].toLowerCase())
                                            &&
                                            result.details.last_name.toLowerCase().startsWith(split[1].toLowerCase())
                            )
                            ||
                            (
                                    result.details.first_name.toLowerCase().startsWith(split[1].toLowerCase())
                                            &&
                                            result.details.last_name.toLowerCase().startsWith(split[0].toLowerCase())
                            )
                    ) {
                        results.add(result);
                    }
                    continue;
                }
                if(result.details.first_name.toLowerCase().startsWith(query.toLowerCase()) || result.details.last_name.toLowerCase().startsWith(query.toLowerCase())) {
                    results.add(result);
                }
            }

            // A new adapter is built on every filter pass, and sortResults orders the list in
            // place.
            searchList.setAdapter(new NewsAdapter(sortResults(results)));
        }
    }

    /** sorts by last name, then by the league's position in positionMap */
    List<SearchResult> sortResults(List<SearchResult> results)
    {
        // Collections.sort is stable, so the second sort by league rank keeps the last-name order
        // within each league. With {"a":0,"b":1}, league "a" players come first in alphabetical
        // order, then "b", then unmapped leagues. String.compareTo is case-sensitive, so lowercase
        // names sort after uppercase ones.
        Collections.sort(results, new Comparator<SearchResult>() {
            public int compare(SearchResult lhs, SearchResult rhs) {
                return lhs.details.last_name.compareTo(rhs.details.last_name);
            }
        });

        if(!Helper.isEmpty(positionMap)) {

            Collections.sort(results, new Comparator<SearchResult>() {
                public int compare(SearchResult lhs, SearchResult rhs) {
                    Integer lIndex = positionMap.containsKey(lhs.details.league_id) ? positionMap.get(lhs.details.league_id) : Integer.MAX_VALUE;
                    Integer rIndex = positionMap.containsKey(rhs.details.league_id) ? positionMap.get(rhs.details.league_id) : Integer.MAX_VALUE;

                    return lIndex.compareTo(rIndex);
                }
            });
        }

        return results;
    }

    /**
     * Returns its input unchanged; the result is what gets compared with searchedText and
     * filtered.
     */
    String normalize(String in)
    {
		return in;
	}

    public void clearQuery()
    {
        // false clears the text without firing a submit.
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    public void changeSearchView(final boolean show) {
        searchView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reopens the pane and reruns the last query; if nothing was queried yet, the empty check in
     * onQueryTextSubmitIt makes the rerun a no-op.
     */
    public void restoreView() {
        onViewOpened();
        onQueryTextSubmitIt(querriedText);
    }

    class NewsAdapter extends RecyclerView.Adapter<NewsCellView>
	{
		/**
		 * The list handed in by onQueryTextSubmitIt, already sorted.
		 */
		List<SearchResult> multiMediaItems;
		
		NewsAdapter(List<SearchResult> multiMediaItems)
		{
            this.multiMediaItems = multiMediaItems;
        }

		@NonNull
		@Override
		public NewsCellView onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
			return new NewsCellView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_tab_rotworld_news_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull NewsCellView holder, int position) {

			final NewsCellView newsCellView = holder;

			newsCellView.bindData(multiMediaItems.get(position));

			// The star frame always toggles the favorite, whatever clickToViewCard is set to.
			newsCellView.startImageFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, not captured at bind, because the holder
					// can be rebound to another row; NO_POSITION means the row is being removed or
					// laid out.
					int position = newsCellView.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return;
					SearchResult multiMediaItem = multiMediaItems.get(position);

					newsCellView.handleSelection(multiMediaItem);

					newsCellView.updateSelectedUI(multiMediaItem);
				}
			});

			newsCellView.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = newsCellView.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) return;
					SearchResult multiMediaItem = multiMediaItems.get(position);

                    if(clickToViewCard)
                    {
                        onItemSelected(multiMediaItem);
                    }
                    else
                    {
                        newsCellView.handleSelection(multiMediaItem);

                        newsCellView.updateSelectedUI(multiMediaItem);
                    }
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list shows as empty.
			return multiMediaItems == null ? 0 : multiMediaItems.size();
		}
	}

    protected void onFavoritesChanged() {}
    protected void onItemSelected(SearchResult multiMediaItem){}

	/**
	 * Reuses a news cell layout; the article title, date and divider are hidden in bindData, so
	 * only player fields show.
	 */
	class NewsCellView extends RecyclerView.ViewHolder
	{
		ImageView startImage;
		ImageView playerHeadShot;
		ImageView playerTeam;
		CustomTextView playerName;
		CustomTextView playerDetails;
		CustomTextView articleTitle;
		CustomTextView articleDate;
		FrameLayout    startImageFrame;
		View           divider;

		NewsCellView(@NonNull View itemView) {
			super(itemView);
			
			startImage = itemView.findViewById(R.id.star_image);
			playerHeadShot = itemView.findViewById(R.id.player_head_shot);
			playerTeam = itemView.findViewById(R.id.player_team);
			playerName = itemView.findViewById(R.id.player_name);
			playerDetails = itemView.findViewById(R.id.player_details);
			articleTitle = itemView.findViewById(R.id.article_title);
			articleDate = itemView.findViewById(R.id.article_date);
			startImageFrame = itemView.findViewById(R.id.star_image_frame);
			divider = itemView.findViewById(R.id.horizontal_divider);

			{ // pull the player name down a little
				((ViewGroup.MarginLayoutParams) playerName.getLayoutParams()).topMargin = LibHelper.pxFromDp(7);
			}
		}

		/**
		 * Toggles the favorite: adds the player if absent, otherwise removes it from both App and
		 * UserFavoritePref, then uploads preferences. object_id must parse as an int, or
		 * Integer.valueOf throws; the constant 8 is used for the item, the alert and the storage
		 * key alike.
		 */
		void handleSelection(SearchResult multiMediaItem) {
			if (Helper.isEmpty(multiMediaItem.object_id)) return;

			PlayerDataModel favPlayer = App.getApp().getFavoritePlayerById(multiMediaItem.object_id);

			if (favPlayer == null) {
				FavoriteItem favoriteItem = new FavoriteItem(8);

				favoriteItem.id = Integer.valueOf(multiMediaItem.object_id);
				favoriteItem.alert = FavAlertStorageModel.from(null, null, 8);

				PlayerDataModel playerDataModel = new PlayerDataModel(multiMediaItem);

				UserFavoritePref.getInstance().addFavoritePlayer(favoriteItem, playerDataModel);
			} else {
				App.getApp().removeFavoritePlayer(favPlayer.id);
				UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(favPlayer.id, 8));
			}
			Helper.uploadPreferenceData();
		}

		/**
		 * The star is shown in full color for a favorite and tinted gray otherwise.
		 * onFavoritesChanged fires on every call, including each bind.
		 */
		void updateSelectedUI(SearchResult multiMediaItem)
		{
			boolean isFavorite = App.getApp().getFavoritePlayerById(multiMediaItem.object_id) != null;

			if (isFavorite) {
    			startImage.clearColorFilter();
			} else {
				startImage.setColorFilter(Color.GRAY);
			}

            onFavoritesChanged();
		}

		/**
		 * The article views are hidden on every bind; if details is null, no player fields are
		 * set.
		 */
		void bindData(SearchResult multiMediaItem)
		{
            articleTitle.setVisibility(View.GONE);
            articleDate.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			if (multiMediaItem.details != null) {
                String headshotUrl = ServerSettings.getAbsoluteUrl(multiMediaItem.details.headshot_url);

                ScoresGlide.with(itemView).load(headshotUrl).transition(DrawableTransitionOptions.withCrossFade()).error(R.drawable.default_headshot).into(playerHeadShot);

				// Builds the detail line. For position "QB" and team "Bucs" it gives "QB, Bucs";
				// for only the team, "Bucs"; for only the position, "QB"; for neither, "".
				String playerPositionWithTeam = multiMediaItem.details.team_name == null ? "" : multiMediaItem.details.team_name;

				if (!Helper.isEmpty(multiMediaItem.details.position) && !Helper.isEmpty(playerPositionWithTeam)) {
					playerPositionWithTeam = multiMediaItem.details.position + ", " + playerPositionWithTeam;
				} else if (!Helper.isEmpty(multiMediaItem.details.position)) {
					playerPositionWithTeam = "" + multiMediaItem.details.position;
				}

				playerName.setText(Html.fromHtml("<b>" + multiMediaItem.details.getFullName() + "</b>"));

				playerDetails.setText(playerPositionWithTeam);

				// The logo path goes through App.getLogoUrl before being made absolute; unlike the
				// headshot, it has no error image.
				final String teamLogoUrl = App.getApp().getLogoUrl(multiMediaItem.details.team_logo_url);

				ScoresGlide.with(itemView).load(ServerSettings.getAbsoluteUrl(teamLogoUrl)).transition(DrawableTransitionOptions.withCrossFade()).into(playerTeam);

                // Sets the star tint to match the current favorite state when the row is bound.
                updateSelectedUI(multiMediaItem);
			}
		}
	}
}
