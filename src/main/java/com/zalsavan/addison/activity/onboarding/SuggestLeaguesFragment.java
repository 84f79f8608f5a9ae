/*
 * Onboarding screen that lists the leagues and league groups of the user's favorite teams and lets
 * the user tick which ones to follow. onCreateView loads the alert settings and team favorites.
 * generateData then builds a header row plus one row per distinct league or group. mergeData marks
 * each row selected, and on first display it saves any row not yet stored as a favorite. Tapping a
 * row in FavoriteTeamVH flips its flag, redraws it and calls handleSelection, which adds or
 * removes the favorite under a key of type 1 for a league or 2 for a group.
 */
package com.zalsavan.addison.activity.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class SuggestLeaguesFragment extends BaseSettingsFragment {

    /**
     * Loaded in onCreateView and read by handleSelection to build each new favorite's alert
     * settings, so no selection may be handled before the view is created.
     */
    private AlertsSettingsMap alertsMap;
    /**
     * False until the view is first destroyed; after that, rebuilt rows keep their stored
     * selection instead of being auto-selected and saved again.
     */
    private boolean backFromStack;

    public static SuggestLeaguesFragment newInstance() {
        return new SuggestLeaguesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity's end title is tinted primary and labelled "Next" while this screen
        // shows; onDestroyView sets it back to tertiary with an empty label.
        TextView textView = getActivity().findViewById(R.id.tv_end_title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_primary_color));
        updateCancelTitle("Next");
        View view = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        // Must be assigned before generateData runs, because mergeData may call handleSelection,
        // which reads alertsMap.
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        Map<String, FavoriteItem> favoritesMap = UserFavoritePref.getInstance().getTeamFavorites();

        RecyclerView recyclerView = view.findViewById(R.id.rv_favorite_teams);
        // generateData returns null when there are no team favorites, and getItemCount then
        // reports zero rows.
        recyclerView.setAdapter(new AddTeamsAdapter(generateData(favoritesMap)));
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                .addAction("Get Started:Leagues")
                .addSection(TrackerTags.Section.GET_STARTED).build());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TextView textView = getActivity().findViewById(R.id.tv_end_title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_tertiary_color));
        updateCancelTitle("");
        // Marks that the screen has been shown once, so mergeData stops forcing rows to selected
        // if the view is rebuilt.
        backFromStack = true;
    }

    /**
     * Returns null for an empty map; otherwise the list holds a header at index 0 followed by one
     * row per distinct key, in the map's iteration order. Items with no league or group are
     * skipped. For example, three favorite teams where two share a league give a header plus two
     * rows.
     */
    private List<FavoriteItemDecor> generateData(Map<String, FavoriteItem> itemMap) {
        if (Helper.isEmpty(itemMap)) {
            return null;
        }
        // Stored league favorites decide which rows start selected in mergeData.
        Map<String, FavoriteItem> items = UserFavoritePref.getInstance().getLeaguesFavorites();
        Set<String> duplicateChecks = new HashSet<>();
        List<FavoriteItemDecor> favoriteTeams = new ArrayList<>();
        favoriteTeams.add(new FavoriteItemDecor());
        for (FavoriteItem item : itemMap.values()) {
            Object object = item.getLeagueOrLG();
            if (object != null) {
                League league = null;
                LeagueGroup leagueGroup = null;
                String key = null;
                // Anything that is not a League is cast to LeagueGroup.
                if (object instanceof League) {
                    league = (League) object;
                    // Type 1 marks a league and 2 a league group, the same codes handleSelection
                    // uses, so these keys match the stored favorites.
                    key = Helper.getStorageKey(league.id, 1);
                } else {
                    leagueGroup = (LeagueGroup) object;
                    key = Helper.getStorageKey(leagueGroup.id, 2);
                }
                // A second team in an already listed league or group adds no row.
                if (duplicateChecks.contains(key)) {
                    continue;
                }
                FavoriteItemDecor itemDecor = new FavoriteItemDecor(league, leagueGroup);
                mergeData(items, itemDecor, key);
                favoriteTeams.add(itemDecor);
                duplicateChecks.add(key);
            }
        }
        return favoriteTeams;
    }

    /**
     * If stored league favorites exist, selection follows whether this key is among them. If none
     * are stored, isSelected keeps its default of false. In either case, on first display an
     * unselected row is switched on and saved, so every row starts selected.
     */
    private void mergeData(Map<String, FavoriteItem> itemMap, FavoriteItemDecor itemDecor, String key) {
        if (!Helper.isEmpty(itemMap)) {
            itemDecor.isSelected = itemMap.containsKey(key);
        }
        if (!itemDecor.isSelected && !backFromStack) {
            itemDecor.isSelected = true;
            handleSelection(itemDecor);
        }
    }

    /**
     * Feeds the generated list to the RecyclerView and serves rows to view holders through
     * FavGetter.
     */
    class AddTeamsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {
        private List<FavoriteItemDecor> favoriteTeams;

        public AddTeamsAdapter(List<FavoriteItemDecor> favoriteTeams) {
            this.favoriteTeams = favoriteTeams;
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.add_local_team_header_layout : R.layout.list_item_team_league, parent, false);
            return new FavoriteTeamVH(view, this, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteTeamVH holder, int position) {
            FavoriteItemDecor decor = favoriteTeams.get(position);
            // Header rows bind nothing; their text is set once when the holder is built.
            if (!holder.isHeader) {
                // A group row shows its short name and a league row shows its full name.
                if (decor.leagueGrp != null) {
                    holder.teamName.setText(decor.leagueGrp.shortName);
                } else {
                    holder.teamName.setText(decor.league.name);
                }
                holder.updateSelectedUI(decor);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the header type and 1 a league row; onCreateViewHolder and FavoriteTeamVH use
            // the same values to choose the layout.
            return !favoriteTeams.get(position).isHeader ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public FavoriteItemDecor getTeam(int position) {
            return favoriteTeams.get(position);
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        void updateTeams(List<FavoriteItemDecor> favoriteTeams) {
            this.favoriteTeams = favoriteTeams;
            notifyDataSetChanged();
        }
    }

    /**
     * Lets a view holder fetch the item at its current adapter position when clicked, rather than
     * keeping the item it was bound to.
     */
    private interface FavGetter {
        FavoriteItemDecor getTeam(int pos);
    }

    class FavoriteTeamVH extends RecyclerView.ViewHolder {
        TextView teamName;
        ImageView selectedImage;
        boolean isHeader;

        /**
         * viewType 0 builds the header with fixed texts. Any other value wires up a selectable row
         * with a name and a check image.
         */
        public FavoriteTeamVH(View itemView, FavGetter getter, int viewType) {
            super(itemView);
            isHeader = viewType == 0;
            if (isHeader) {
                itemView.findViewById(R.id.onboard_local_team).setVisibility(View.VISIBLE);
                TextView textView = itemView.findViewById(R.id.main_header);
                textView.setText("Select any of the leagues you would like to follow");
                textView = itemView.findViewById(R.id.sub_header);
                textView.setText("You can always follow more leagues later");
                textView = itemView.findViewById(R.id.message);
                textView.setText("Based on your favorite teams:");
            } else {
                teamName = itemView.findViewById(R.id.favorite_team_name);
                selectedImage = itemView.findViewById(R.id.selector_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // A holder whose row is being removed or not yet laid out has no position,
                        // so the click is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        FavoriteItemDecor item = getter.getTeam(position);
                        // The flag is flipped first so that both the redraw and handleSelection
                        // see the new state.
                        item.isSelected = !item.isSelected;
                        updateSelectedUI(item);
                        handleSelection(item);
                    }
                });
                teamName.setGravity(Gravity.CENTER);
            }
        }

        /**
         * Selected rows use the primary color and show the check; others use tertiary. INVISIBLE
         * keeps the check's space, so the text does not shift.
         */
        void updateSelectedUI(FavoriteItemDecor item) {
            if (item.isSelected) {
                teamName.setTextColor(teamName.getResources().getColor(R.color.settings_primary_color));
                selectedImage.setVisibility(View.VISIBLE);
            } else {
                teamName.setTextColor(teamName.getResources().getColor(R.color.settings_tertiary_color));
                selectedImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A data row holds either a league or a league group; the header holds neither and has
     * isHeader set.
     */
    class FavoriteItemDecor {
        League league;
        LeagueGroup leagueGrp;
        boolean isSelected;
        boolean isHeader;

        FavoriteItemDecor(League league, LeagueGroup leagueGroup) {
            this.league = league;
            this.leagueGrp = leagueGroup;
        }

        /**
         * Builds the header row, which has no league or group.
         */
        FavoriteItemDecor() {
            isHeader = true;
        }
    }

    /**
     * Selected items are stored as a FavoriteItem of type 1 for a league or 2 for a group,
     * carrying alert settings from alertsMap. Deselected items are removed by the same storage
     * key.
     */
    void handleSelection(FavoriteItemDecor itemDecor) {
        int item_type;
        String key = (itemDecor.leagueGrp != null) ? Helper.getStorageKey(itemDecor.leagueGrp.id, 2) : Helper.getStorageKey(itemDecor.league.id, 1);
        if (itemDecor.isSelected) {
            // A league is looked up by its own id and sport; a group is looked up by its leagueId
            // and sport.
            AlertSetting setting = (itemDecor.league != null) ? alertsMap.getSetting(itemDecor.league.id, itemDecor.league.sportId) : alertsMap.getSetting(itemDecor.leagueGrp.leagueId, itemDecor.leagueGrp.sportId);
            item_type = (itemDecor.leagueGrp == null) ? 1 : 2;
            FavoriteItem item = new FavoriteItem(item_type);
            // The stored id is the group's own id, not its leagueId, so it matches the storage key
            // above.
            item.id = (itemDecor.leagueGrp == null) ? itemDecor.league.id : itemDecor.leagueGrp.id;
            item.alert = FavAlertStorageModel.from(setting, alertsMap, item.type);
            UserFavoritePref.getInstance().addFavorite(item, key);
        } else {
            UserFavoritePref.getInstance().removeFavorite(key);
        }
    }
}
