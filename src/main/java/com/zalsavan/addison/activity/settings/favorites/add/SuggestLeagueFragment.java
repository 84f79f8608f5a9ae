/*
 * Shows a yes/no prompt that offers to add a league or league group to the user's favorites. The
 * factories put names and ids into the arguments bundle, and onCreate reads them back into fields.
 * Tapping yes runs the static addLeague, which builds FavoriteItem entries keyed by
 * Helper.getStorageKey, skips keys that are already stored, writes the whole favorites map back
 * and can upload it. After that the host context gets a SuggestLeagueCallback call. The host must
 * implement that interface, because onAttach casts the context to it.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.HashMap;
import java.util.Map;

public class SuggestLeagueFragment extends BaseSettingsFragment implements View.OnClickListener{
	private String leagueName;
	private String leagueGpName;
	private String leagueIds;
	private int leagueId;
	private int leagueGpId;
    private SuggestLeagueCallback suggestLeagueCallback;
	private WatchTab watchTab;

	/**
	 * Takes one league id and one group id; the group id picks both the title text and the
	 * favorite type in addLeague.
	 */
	public static SuggestLeagueFragment newInstance(String leagueName, int leagueId, String gpName, int gpId){
		SuggestLeagueFragment fragment = new SuggestLeagueFragment();
		Bundle args = new Bundle();
		args.putString("league_name", leagueName);
		args.putInt("league_id", leagueId);
		args.putInt("league_gp_id", gpId);
		args.putString("league_gp_name", gpName);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Takes the league ids as one comma-separated string; a non-empty "league_ids" sends addLeague
     * into its per-id branch. This factory sets no "league_gp_id", so onCreate falls back to -1
     * and the title shows the league name.
     */
    public static SuggestLeagueFragment newInstance(String leagueName, String leagueIds, String gpName, String gpIds){
        SuggestLeagueFragment fragment = new SuggestLeagueFragment();
        Bundle args = new Bundle();
        args.putString("league_name", leagueName);
        args.putString("league_ids", leagueIds);
        args.putString("league_gps", gpIds);
        args.putString("league_gp_name", gpName);
        fragment.setArguments(args);
        return fragment;
    }

	public static SuggestLeagueFragment newInstance(WatchTab watchTab, int section){
		SuggestLeagueFragment fragment = new SuggestLeagueFragment();
		Bundle args = new Bundle();
		args.putString("channel_id", watchTab.channel_id);
		args.putString("channel", watchTab.channel);
		args.putString("focus", watchTab.focus);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SuggestLeagueCallback makes this cast throw
        // ClassCastException.
        suggestLeagueCallback = (SuggestLeagueCallback) context;
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leagueName = getArguments().getString("league_name");
		leagueId = getArguments().getInt("league_id");
		leagueGpName = getArguments().getString("league_gp_name");
		// -1 when absent means no group, because both group checks need a value above 0; addLeague
		// treats -100 as the Olympics marker.
		leagueGpId = getArguments().getInt("league_gp_id", -1);
        // When no ids were given, this falls back to an empty string instead of null.
        leagueIds = getArguments().getString("league_ids", "");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_favorite_league_suggestion, container, false);
		TextView title = (TextView) view.findViewById(R.id.title_fav_league);
		// The group name is shown only for group ids above 0, as addLeague stores a group
		// only for those ids.
		title.setText(getString(R.string.option_favorite_a_league, leagueGpId > 0?leagueGpName: leagueName));
		view.findViewById(R.id.option_fav_league_yes).setOnClickListener(this);
		view.findViewById(R.id.option_fav_league_no).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.option_fav_league_yes:
				// Passes false for ignoreUpload, so a new favorite is uploaded. The boolean result
				// is ignored, so onAccepted fires even if the league was already a favorite.
				addLeague(leagueIds, leagueId, leagueGpId, false);
				suggestLeagueCallback.onAccepted();
				break;
			case R.id.option_fav_league_no:
                suggestLeagueCallback.onRejected();
				break;
		}
	}

	/**
	 * Adds favorites and returns true only if at least one new key was stored. Existing entries
	 * are never overwritten, and the map is saved only when it changed.
	 */
	public static boolean addLeague(String leagueIds, int leagueId, int leagueGpId, boolean ignoreUpload){
		boolean dataAdded = false;
		AlertsSettingsMap pref = UserFavoritePref.getInstance().getAlertSetting();
		Map<String, FavoriteItem> favItems = UserFavoritePref.getInstance().getAllFavorites();
		// With no stored favorites yet, starts an empty map so the first favorite can still be
		// saved.
		if(favItems == null){
			favItems = new HashMap<>(1);
		}
		// Single-id path, for example: leagueGpId 7 gives type 2 with id 7; leagueGpId -100 gives
		// type 1 with id leagueId and isOlympics true.
		if(Helper.isEmpty(leagueIds)) {
            League league = App.getApp().getLeagueById(leagueId);
			// Looks up the alert setting by the league's sport id, or by -1 when App does not know
			// the league.
			AlertSetting setting = pref.getSetting(leagueId, league != null? league.sportId : -1);
			// type 2 is a league group, type 1 a single league
			FavoriteItem favItem = new FavoriteItem(leagueGpId > 0 ? 2 : 1);
			if(leagueGpId > 0){
				favItem.id = leagueGpId;
			}else{
				favItem.id = leagueId;
				favItem.isOlympics = leagueGpId == -100;
			}
			// A key that is already present is left as it is, which keeps its existing alert
			// settings.
			if(!favItems.containsKey(Helper.getStorageKey(favItem))){
				favItem.alert = FavAlertStorageModel.from(setting, pref, favItem.type);
				favItems.put(Helper.getStorageKey(favItem), favItem);
				dataAdded = true;
			}
		}else{
			// For example "12, 34" is split on commas, and each part is trimmed and parsed. Each
			// id becomes a type 1 item marked as Olympics.
			String[] comps = leagueIds.split(",");
			if(!Helper.isEmpty(comps)){
				for(String comp : comps){
					try{
						int id = Integer.parseInt(comp.trim());
						Helper.getStorageKey(id, 1);
						FavoriteItem item = new FavoriteItem(1);
						item.id = id;
						if(!favItems.containsKey(Helper.getStorageKey(item))){
							dataAdded = true;
							League league = App.getApp().getLeagueById(id);
							AlertSetting setting = pref.getSetting(id, league != null? league.sportId : -1);
							item.alert = FavAlertStorageModel.from(setting, pref, item.type);
							item.isOlympics = true;
							favItems.put(Helper.getStorageKey(item), item);
							dataAdded = true;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		// Storage and upload happen only on a real change; ignoreUpload skips just the upload.
		if(dataAdded){
			UserFavoritePref.getInstance().updateAllFavorite(favItems);
			if(!ignoreUpload)
				Helper.uploadPreferenceData();
		}
		return dataAdded;
	}

	/**
	 * Passes null as the id list, for callers that have a single league or group id.
	 */
	public static boolean addLeague(int leagueId, int leagueGpId, boolean ignoreUpload) {
        return addLeague(null, leagueId, leagueGpId, ignoreUpload);
    }

    public interface SuggestLeagueCallback {
        void onRejected();
        void onAccepted();
    }
}
