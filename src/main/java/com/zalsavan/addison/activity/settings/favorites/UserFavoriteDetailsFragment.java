/*
 * Shows and edits the alert settings of one saved favorite. The screen holds either a list of
 * per-alert switches or one standalone switch, plus a three-way frequency chooser. onCreate reads
 * the arguments that newInstance packed. onCreateView picks the global-alerts banner, loads the
 * favorite and its FavAlertStorageModel, and builds the rows by layering default, league and, for
 * option 3, game-level settings from the alerts map. Accepted changes are written into that shared
 * model, saved through UserFavoritePref.addFavorite and, unless callerModule is 1, uploaded via
 * Helper. callerModule also decides how the title, action bar and Delete option are set in
 * onResume and undone in onDestroyView.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.CustomPopupHandler;
import com.zalsavan.addison.view.GlobalAlertsViewHandler;
import com.zalsavan.addison.view.GlobalPlayerNewsAlertHandler;
import com.zalsavan.addison.view.SliderSwitchViewHandler;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the three frequency containers. It also takes tab-selection
 * callbacks, which restore the parent's toolbar when this tab comes back.
 */
public class UserFavoriteDetailsFragment extends BaseSettingsFragment implements View.OnClickListener, MainActivity.ITabFragmentSelectionChanged {
    /**
     * Read from UserFavoritePref in onCreateView, before the row builders run, because getData and
     * getDataForLeagues look up the league entry and the defaults in it.
     */
    private AlertsSettingsMap alertsMap;
    /**
     * The same container is handed to every banner handler created in onCreateView, so the general
     * and player-news banners share one spot on screen.
     */
    private ViewGroup globalAlertsLayout;
    /**
     * Every branch of onCreateView assigns it, so onDestroyView can always call destroy. After the
     * first banner is confirmed, it may be replaced by a player-news handler. The row switches
     * call showView on whichever instance is current.
     */
    private GlobalAlertsViewHandler globalAlertsViewHandler;

    /**
     * Implemented by the host Context and captured in onAttach. The Delete confirmation calls it
     * after the favorite has been removed and the change uploaded.
     */
    public interface IRemoveFavoriteListener{
        void onFavoriteRemoved();
    }

    /**
     * Only the favorite's type and id travel in the arguments, together with option and caller
     * module. The FavoriteItem itself is fetched again in initializeData, using the storage key
     * built from those two ints.
     */
    public static UserFavoriteDetailsFragment newInstance(FavoriteItem item,int option,int module){
        UserFavoriteDetailsFragment fragment = new UserFavoriteDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fav_type",item.type);
        bundle.putInt("fav_id",item.id);
        bundle.putInt("option",option);
        bundle.putInt("callerModule",module);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Picks the row source. Values 1 and 3 use getData, and any other value uses
     * getDataForLeagues. Value 4 turns the single-row case into a news-alert switch and checks
     * player alerts in onCreateView. With callerModule 1, values 1 to 3 also choose the header
     * text.
     */
    private int option;

    /**
     * Kind of favorite. teamHasHiddenSpoilers and the spoiler notes act only on 0, where favId is
     * looked up as a team, and on 4, where favId is matched as a key of the spoiler map.
     */
    private int favType;
    private int favId;
    /**
     * Built once in onCreate from favId and favType; initializeData uses it to pick this favorite
     * out of the favorites map.
     */
    private String lookupKey;
    /**
     * Each save passes this same object to addFavorite. Because model is its alert field, edits to
     * model are stored along with it.
     */
    private FavoriteItem favoriteItem;

    /**
     * Wraps the standalone switch that replaces the list when the league rows come down to one
     * excitement row.
     */
    private SliderSwitchViewHandler handler;
    /**
     * One switch row. type is a TYPE_ constant that picks which model flag the row reads and
     * writes. eq_visible holds the threshold_visible flag of an excitement row and decides whether
     * alertsContainer may show while that row is on.
     */
    static class Data{
        String title;
        String subTitle;
        boolean isEnabled;
        int type;
        boolean eq_visible;
        /**
         * The adapter's switch statements and spoilerTypes match on these values, so a new row
         * type needs a case in each of them.
         */
        public static final int TYPE_GAME_REMINDER = 0;
        public static final int TYPE_GAME_UPDATES = 1;
        public static final int TYPE_SCORE_PLAYS = 2;
        public static final int TYPE_EXCITEMENT = 3;
        public static final int TYPE_GAME_START = 4;
        public static final int TYPE_GAME_RECAP = 5;

        /**
         * Leaves eq_visible false, so rows built this way never open the threshold container.
         */
        public Data(String title, String subTitle, boolean isEnabled,int type) {
            this.title = title;
            this.subTitle = subTitle;
            this.isEnabled = isEnabled;
            this.type = type;
        }

        /**
         * Used only for excitement rows, which carry threshold_visible from their setting.
         */
        public Data(String title, String subTitle, boolean isEnabled,int type,boolean visible) {
            this.title = title;
            this.subTitle = subTitle;
            this.isEnabled = isEnabled;
            this.type = type;
            eq_visible = visible;
        }
    }
    /**
     * Taken from favoriteItem.alert in initializeData. The row switches, the standalone switch and
     * the frequency chooser all change it in place before saving the favorite.
     */
    private FavAlertStorageModel model;
    /**
     * Set only when initializeUI builds a list and cleared in onDestroyView. In initializeUI, null
     * means the standalone switch is showing instead.
     */
    private DetailsAdapter detailsAdapter;
    /**
     * Panel shown or hidden as the excitement alert is turned on or off; initializeUI sets its
     * starting state.
     */
    private View alertsContainer;
    /**
     * A row builder sets this true when it adds an excitement row, and the option 4 switch sets it
     * false. Until one of them runs, initializeUI keeps alertsContainer hidden.
     */
    private boolean hasExcitementThresholdVisible;
    private IRemoveFavoriteListener listener;
    /**
     * Defaults to 0 when the argument is absent. 1 turns off preference uploads and the Delete
     * option. 2 drives the parent fragment's action bar. 0 sets the screen title instead.
     */
    private int callerModule;
    /**
     * Empty until onResume fills it, and it is filled only while still empty. It is passed through
     * Html.fromHtml for the delete dialog and the action bar.
     */
    private String title = "";
    /**
     * Created in onCreateView over the global_spoilers_warning view and destroyed in
     * onDestroyView; it shows both the spoiler prompts and the plain notes.
     */
    private CustomPopupHandler customPopupHandler;
    /**
     * When the host does not implement IRemoveFavoriteListener, listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IRemoveFavoriteListener)
            listener = (IRemoveFavoriteListener) context;
    }

    /**
     * Every row uses the team-row layout with its alerts icon hidden and its switch shown. Tapping
     * the warning icon opens the spoiler prompt. Accepting turns spoilers on app-wide and rebinds
     * all rows, so renderWarningView hides every warning.
     */
    class UserFavoriteTeamVH extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        Switch slider;
        TextView excitement_title;
        View container;
        View warningView;

        public UserFavoriteTeamVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.favorite_team_name);
            subTitle = (TextView) itemView.findViewById(R.id.favorite_team_league);
            itemView.findViewById(R.id.img_alerts).setVisibility(View.GONE);
            slider = (Switch) itemView.findViewById(R.id.slider);
            slider.setVisibility(View.VISIBLE);
            warningView = itemView.findViewById(R.id.iv_warning);
            warningView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupHandler.showSpoilerWarning(new CustomPopupHandler.IOptionListener() {
                        @Override
                        public void onPositiveSelected() {
                            UserSettingsPref.getInstance().setSpoilersEnabled(true);
                            detailsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNegativeSelected() {
                        }
                    });
                }
            });
            excitement_title = (TextView) itemView.findViewById(R.id.excitement_title);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Binds Data rows to switches and turns each user toggle into a change to model, followed by a
     * save and an upload.
     */
    class DetailsAdapter extends RecyclerView.Adapter<UserFavoriteTeamVH> {
        private List<Data> favoriteTeams;
        /**
         * Only rows of these types can show the spoiler warning icon.
         */
        private List<Integer> spoilerTypes = Arrays.asList(Data.TYPE_GAME_UPDATES,Data.TYPE_SCORE_PLAYS);
        public DetailsAdapter(List<Data> favoriteTeams) {
            this.favoriteTeams = favoriteTeams;
        }

        @Override
        public UserFavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
            UserFavoriteTeamVH holder = new UserFavoriteTeamVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_favorite_teams, parent, false));

            return holder;
        }

        /**
         * All rows share one layout, so every position reports the same view type.
         */
        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        /**
         * Clearing the listener on detach means a state change on an off-screen switch cannot save
         * anything. Attaching again rebinds the row, which installs a new listener.
         */
        @Override
        public void onViewDetachedFromWindow(UserFavoriteTeamVH holder) {
            holder.slider.setOnCheckedChangeListener(null);
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewAttachedToWindow(UserFavoriteTeamVH holder) {
            super.onViewAttachedToWindow(holder);
            // A cached holder can come back without a rebind, so its row is bound again here.
            int position = holder.getAdapterPosition();
            // A holder that is no longer tied to an adapter position is left unbound.
            if (position != RecyclerView.NO_POSITION)
                onBindViewHolder(holder, position);
        }

        /**
         * The listener is removed before setChecked, so applying the stored state is not taken as
         * a user toggle. The new listener compares the toggle with the model flag, then either
         * asks for confirmation (global alerts off, or spoilers off) or writes the flag, saves and
         * uploads.
         */
        @Override
        public void onBindViewHolder(final UserFavoriteTeamVH holder, int position) {
            holder.slider.setOnCheckedChangeListener(null);
            final Data team = favoriteTeams.get(position);
            // The text views are filled only when visible in the layout.
            if (holder.subTitle.getVisibility() == View.VISIBLE) {
                holder.subTitle.setText(team.subTitle);
            }

            if (holder.title.getVisibility() == View.VISIBLE) {
                holder.title.setText(team.title);
            }
            holder.slider.setChecked(team.isEnabled);
            // An excitement row also sets alertsContainer. For example, with isEnabled true and
            // eq_visible false, the container is hidden; it shows only when both are true.
            if (team.type == Data.TYPE_EXCITEMENT) {
                animateVisibility(alertsContainer, team.isEnabled && team.eq_visible ? View.VISIBLE : View.GONE);
            }
            renderWarningView(holder,team);
            holder.slider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the stored flag for this row's type. When it already equals the new
                    // state, the toggle came from code, such as reverting the switch after a
                    // prompt, and nothing is saved.
                    boolean val =false;
                    switch (team.type) {
                        case Data.TYPE_GAME_REMINDER:
                            val = model.game_reminder;
                            break;
                        case Data.TYPE_GAME_UPDATES:
                            val = model.game_updates;
                            break;
                        case Data.TYPE_SCORE_PLAYS:
                            val = model.scoring_plays;
                            break;
                        case Data.TYPE_GAME_START:
                            val = model.game_start;
                        break;
                        case Data.TYPE_EXCITEMENT:
                            val = model.game_excitement;
                            break;
                        case Data.TYPE_GAME_RECAP:
                            val = model.game_recap;
                            break;
                    }if(val == isChecked)
                        return;

                    // With global alerts off, turning a row on is undone at once;
                    // setChecked(false) re-enters this listener and returns early because the flag
                    // is still false. Only confirming the banner sets the flag and saves.
                    if (!UserSettingsPref.getInstance().isAlertsEnabled() && isChecked) {
                        holder.slider.setChecked(false);
                        globalAlertsViewHandler.showView(new GlobalAlertsViewHandler.OnOptionSelected() {
                            @Override
                            public void onConfirm(Object selection) {
                                switch (team.type) {

                                    case Data.TYPE_GAME_REMINDER:
                                        model.game_reminder = true;
                                        break;
                                    case Data.TYPE_GAME_UPDATES:
                                        model.game_updates = true;
                                        break;
                                    case Data.TYPE_SCORE_PLAYS:
                                        model.scoring_plays = true;
                                        break;
                                    case Data.TYPE_GAME_START:
                                        model.game_start = true;
                                        break;
                                    case Data.TYPE_EXCITEMENT:
                                        model.game_excitement = true;
                                        animateVisibility(alertsContainer, team.eq_visible ? View.VISIBLE : View.GONE);
                                        break;
                                    case Data.TYPE_GAME_RECAP:
                                        model.game_recap = true;
                                        break;
                                }
                                // Keeps the row data in step with the model, so a later rebind
                                // shows the same state.
                                team.isEnabled = true;
                                UserFavoritePref.getInstance().addFavorite(favoriteItem);
                                if(callerModule != 1)
                                    Helper.uploadPreferenceData();
                                // Re-enters this listener with true. The flag was just set, so
                                // that call returns at the early check and saves nothing more.
                                holder.slider.setChecked(true);
                                renderWarningView(holder,team);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        // Global alerts are on, or the switch is being turned off, so the change
                        // can be applied directly, apart from the spoiler checks.
                        switch (team.type) {

                            case Data.TYPE_GAME_REMINDER:
                                model.game_reminder = isChecked;
                                break;
                            case Data.TYPE_GAME_UPDATES:
                                // With spoilers off, turning updates on first asks the user and
                                // returns without saving. The positive choice sets the flag, turns
                                // spoilers on app-wide, saves and rebinds all rows.
                                if(isChecked && !UserSettingsPref.getInstance().isSpoilersEnabled()){//enable for spoilers
                                    customPopupHandler.show(new CustomPopupHandler.IOptionListener() {
                                        @Override
                                        public void onPositiveSelected() {
                                            model.game_updates = true;
                                            team.isEnabled = true;
                                            UserFavoritePref.getInstance().addFavorite(favoriteItem);
                                            renderWarningView(holder,team);
                                            UserSettingsPref.getInstance().setSpoilersEnabled(true);
                                            if (callerModule != 1)
                                                Helper.uploadPreferenceData();
                                            detailsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onNegativeSelected() {

                                        }
                                    },"Note:");
                                    // Re-enters the listener with false; game_updates is still
                                    // false, so that call returns early.
                                    buttonView.setChecked(false);
                                    return;
                                } else if (isChecked && teamHasHiddenSpoilers()) {
                                    if (favType == 0) {
                                        customPopupHandler.show("Note:", getString(R.string.message_receive_alerts_team, teamName()), "Ok");
                                    } else if (favType == 4) {
                                        customPopupHandler.show("Note:", getString(R.string.message_receive_alerts), "Ok");
                                    }
                                }
                                model.game_updates = isChecked;
                                break;
                            // Scoring plays follow the same spoiler rules as game updates, with
                            // their own flag.
                            case Data.TYPE_SCORE_PLAYS:
                                if(isChecked && !UserSettingsPref.getInstance().isSpoilersEnabled()){//enable for spoilers
                                    customPopupHandler.show(new CustomPopupHandler.IOptionListener() {
                                        @Override
                                        public void onPositiveSelected() {
                                            team.isEnabled = true;
                                            model.scoring_plays = true;
                                            UserFavoritePref.getInstance().addFavorite(favoriteItem);
                                            renderWarningView(holder,team);
                                            UserSettingsPref.getInstance().setSpoilersEnabled(true);
                                            if (callerModule != 1)
                                                Helper.uploadPreferenceData();
                                            detailsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onNegativeSelected() {

                                        }
                                    },"Note:");
                                    buttonView.setChecked(false);
                                    return;
                                } else if (isChecked && teamHasHiddenSpoilers()) {
                                    if (favType == 0) {
                                        customPopupHandler.show("Note:", getString(R.string.message_receive_alerts_team, teamName()), "Ok");
                                    } else if (favType == 4) {
                                        customPopupHandler.show("Note:", getString(R.string.message_receive_alerts), "Ok");
                                    }
                                }
                                model.scoring_plays = isChecked;
                                break;
                            case Data.TYPE_GAME_START:
                                model.game_start = isChecked;
                                break;
                            // Toggling excitement also shows the threshold container, but only
                            // when the row's eq_visible allows it.
                            case Data.TYPE_EXCITEMENT:
                                model.game_excitement = isChecked;
                                animateVisibility(alertsContainer, isChecked && team.eq_visible ? View.VISIBLE : View.GONE);
                                break;
                            case Data.TYPE_GAME_RECAP:
                                model.game_recap = isChecked;
                                break;
                        }

                        // Every type that gets here ends the same way: mirror the state in the
                        // row, save the whole favorite, upload unless callerModule is 1, and
                        // refresh the warning icon.
                        team.isEnabled = isChecked;
                        UserFavoritePref.getInstance().addFavorite(favoriteItem);
                        if (callerModule != 1)
                            Helper.uploadPreferenceData();
                        renderWarningView(holder,team);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        /**
         * The warning shows only for a spoiler-type row that is on while spoilers are off
         * app-wide. For example, a score-plays row that is enabled with spoilers off shows it;
         * once spoilers are on, it is hidden.
         */
        private void renderWarningView(UserFavoriteTeamVH vh,Data team){

            boolean isEnabled = UserSettingsPref.getInstance().isSpoilersEnabled();
            Helper.log("UFDF","renderWarningView "+team.type +" team.isEnabled "+team.isEnabled+" isSpoilersEnabled "+!isEnabled);
            int visibility = spoilerTypes.contains(team.type) && team.isEnabled && !isEnabled ? View.VISIBLE :View.GONE;
            vh.warningView.setVisibility(visibility);
        }
    }

    /**
     * onResume attaches this listener only when callerModule is not 1. Only the cancel option,
     * labelled Delete, does anything.
     */
    BaseSettingActivity.IActionOptionsListener actionOptionsListener = new BaseSettingActivity.IActionOptionsListener() {

        @Override
        public void onAddOptionSelected() {

        }

        // Asks for confirmation in a dialog that cannot be dismissed by tapping outside. Yes
        // removes the favorite, uploads unless callerModule is 1, then tells the host listener. No
        // leaves everything unchanged.
        @Override
        public void onCancelOptionSelected() {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle("Are you sure you want to delete " + Html.fromHtml(title) + "?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserFavoritePref.getInstance().removeFavorite(favoriteItem);
                            if (callerModule != 1)
                                Helper.uploadPreferenceData();
                            listener.onFavoriteRemoved();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }
    };

    /**
     * Reads the arguments that newInstance set. callerModule falls back to 0 when it is absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = getArguments().getInt("option");
         favType = getArguments().getInt("fav_type");
         favId = getArguments().getInt("fav_id");
         // The key must exist before onCreateView calls initializeData, which depends on it.
         lookupKey = Helper.getStorageKey(favId, favType);
        callerModule = getArguments().getInt("callerModule",0);
    }

    /**
     * The title is worked out once per instance. Type 4 favorites use the game name built with two
     * theme colour strings, and other types use getFavoriteSSName. Module 2 puts the title in the
     * parent's action bar, module 0 in the screen title, and module 1 shows it nowhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (favoriteItem != null) {
            if (Helper.isEmpty(title)) {
                if (favoriteItem.type == 4) {
                    title = App.getApp().getGameById(favoriteItem.id).getGameName(getString(R.string.settings_tertiary_color), getString(R.string.settings_secondary_color), true, true);
                } else {
                    title = favoriteItem.getFavoriteSSName();
                }
            }

            if (callerModule == 2) {
                updateActionBar(true,title);
            } else if(callerModule == 0){
                updateScreenTitle(title);
            }
        }
        // Module 1 gets an empty cancel label and no delete handler; other modules get a Delete
        // action.
        if(callerModule == 1)
            updateCancelTitle("");
        else {
            updateCancelTitle("Delete");
            attachActionOptionsListener(actionOptionsListener);
        }
    }
    /**
     * Releases both popup handlers and the adapter. The cancel label is cleared first, and module
     * 1 then gets DONE. Module 2 restores the parent's normal bar and hides toolbar_top, which
     * onTabFragmentSelected shows again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        updateCancelTitle("");
        globalAlertsViewHandler.destroy();
        customPopupHandler.destroy();
        detailsAdapter = null;
        if(callerModule == 1){
            updateCancelTitle("DONE");
        }else if(callerModule == 2){
            updateActionBar(false,"");
            if (getParentFragment() != null && getParentFragment().getView() != null) {
                getParentFragment().getView().findViewById(R.id.toolbar_top).setVisibility(View.GONE);
            }
        }

    }
    /**
     * Order matters here. alertsMap and the banner handler must exist before the rows are built.
     * initializeData must run before initializeUI, because the rows and the frequency chooser read
     * model.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_favorite_details, container, false);
        // Module 2 swaps in a plain background.
        if (callerModule == 2)
            v.setBackgroundResource(R.drawable.background_without_pattern);
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        globalAlertsLayout = (ViewGroup) v.findViewById(R.id.global_alerts_off_layout);
        // With all alerts off, the general banner shows at once. Confirming uploads and, if player
        // alerts are also off, chains a player-news banner. Cancelling either banner pops the back
        // stack and leaves the screen.
        if (!UserSettingsPref.getInstance().isAlertsEnabled()) {
            globalAlertsViewHandler = new GlobalAlertsViewHandler(globalAlertsLayout);
            globalAlertsViewHandler.showView(new GlobalAlertsViewHandler.OnOptionSelected() {
                @Override
                public void onConfirm(Object selection) {
                    if(callerModule != 1)
                        Helper.uploadPreferenceData();
                    if(!UserSettingsPref.getInstance().isPlayerAlertsEnabled()) {
                        globalAlertsViewHandler = new GlobalPlayerNewsAlertHandler(globalAlertsLayout);
                        globalAlertsViewHandler.showView(new GlobalAlertsViewHandler.OnOptionSelected() {
                            @Override
                            public void onConfirm(Object selection) {
                                if(callerModule != 1)
                                    Helper.uploadPreferenceData();
                            }

                            @Override
                            public void onCancel() {

                                getFragmentManager().popBackStackImmediate();
                            }
                        }, null, null);
                    }
                }

                @Override
                public void onCancel() {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null, null);
        }
        else if(option == 4 && !UserSettingsPref.getInstance().isPlayerAlertsEnabled()) {
            globalAlertsViewHandler = new GlobalPlayerNewsAlertHandler(globalAlertsLayout);
            globalAlertsViewHandler.showView(new GlobalAlertsViewHandler.OnOptionSelected() {
                @Override
                public void onConfirm(Object selection) {
                    if(callerModule != 1)
                        Helper.uploadPreferenceData();
                }

                @Override
                public void onCancel() {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null, null);
        }else {
            globalAlertsViewHandler = new GlobalAlertsViewHandler(globalAlertsLayout);
        }
        // Created before initializeUI, because the row listeners use it for spoiler prompts and
        // notes.
        customPopupHandler =  new CustomPopupHandler(v.findViewById(R.id.global_spoilers_warning));
        initializeData();
        initializeUI(v);
        return v;
    }

    /**
     * Sets news_alert on the given model and saves the favorite. Callers pass the favorite's own
     * alert object, so the save includes the change.
     */
    private void addFavoritePlayer(FavAlertStorageModel data,boolean checkedState){
        data.news_alert = checkedState;
        UserFavoritePref.getInstance().addFavorite(favoriteItem);
        if(callerModule != 1)
            Helper.uploadPreferenceData();
    }

    /**
     * Sets game_excitement on the given model and saves the favorite. From the banner path, the
     * model is the selection the banner returns, and the banner was handed model in showView.
     */
    private void addFavoriteTeam(FavAlertStorageModel data,boolean checkedState){
        data.game_excitement = checkedState;
        UserFavoritePref.getInstance().addFavorite(favoriteItem);
        if(callerModule != 1)
            Helper.uploadPreferenceData();
    }
    /**
     * Builds the content. It uses either a row list or a single standalone switch, wires the
     * frequency chooser to model.fan_mode, and sets the first state of alertsContainer.
     */
    private void initializeUI(View view){
        RecyclerView teamsList = (RecyclerView) view.findViewById(R.id.rv_favorite_teams);
        alertsContainer = view.findViewById(R.id.alerts_container);
        // Only module 1 shows a header, and its text depends on option 1, 2 or 3.
        if(callerModule == 1) {
            TextView sub_title = (TextView) view.findViewById(R.id.screen_sub_title);
            TextView title = (TextView) view.findViewById(R.id.screen_title);
            title.setVisibility(View.VISIBLE);
            sub_title.setVisibility(View.VISIBLE);
            if (option == 2) {
                title.setText("Your favorite Leagues");
                sub_title.setText("We will send you alerts for your favorite Leagues.");
            } else if (option == 1) {
                title.setText("Your favorite teams");
                sub_title.setText("We will send you alerts for your favorite teams/ Athletes.");
            } else if (option == 3) {
                title.setText("Your favorite Game");
                sub_title.setText("We will send you alerts for your favorite Game.");
            }
        }
        // Options 1 and 3 always use the layered list from getData.
        if(option == 1 || option == 3) {
            teamsList.setAdapter(detailsAdapter = new DetailsAdapter(getData(option)));
        }
        else {
            // League rows are used. When they come down to one excitement row with eq_visible set,
            // the list is hidden and the standalone switch is used instead.
            List<Data> allData = getDataForLeagues();
            if(!Helper.isEmpty(allData) && allData.size() == 1 && allData.get(0).type == Data.TYPE_EXCITEMENT && allData.get(0).eq_visible){
                teamsList.setVisibility(View.GONE);
                ViewGroup containerExcitement =(ViewGroup)view.findViewById(R.id.container_excitement);
                containerExcitement.setVisibility(View.VISIBLE);
                TextView textView = (TextView)containerExcitement.getChildAt(0);
                // For option 4, the single switch controls news_alert instead. The threshold
                // container stays hidden and is marked as not visible.
                if(option == 4){
                    textView.setText("Rotoworld Player News Alerts");
                    animateVisibility(alertsContainer, View.GONE);
                    handler = new SliderSwitchViewHandler(containerExcitement, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(model.news_alert != isChecked)
                            addFavoritePlayer(model,isChecked);
                        }
                    });
                    // Calling setChecked after the listener is installed fires it, but news_alert
                    // already equals the new state, so nothing is saved.
                    handler.aSwitch.setChecked(model.news_alert);
                    hasExcitementThresholdVisible = false;
                }else {
                    textView.setText(allData.get(0).title + " Alerts");
                    animateVisibility(alertsContainer, model.game_excitement ? View.VISIBLE : View.GONE);
                    handler = new SliderSwitchViewHandler(containerExcitement, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A toggle matching the stored flag is ignored. Turning on with global
                            // alerts off reverts both the switch and the handler state, then shows
                            // the banner. Confirming opens the container and saves the returned
                            // model with excitement on.
                            if(model.game_excitement != isChecked)
                            if(!UserSettingsPref.getInstance().isAlertsEnabled() && isChecked) {
                                buttonView.setChecked(false);
                                handler.setCheckedState(false);
                                globalAlertsViewHandler.showView(new GlobalAlertsViewHandler.OnOptionSelected() {
                                    @Override
                                    public void onConfirm(Object selection) {
                                        animateVisibility(alertsContainer, View.VISIBLE);
                                        FavAlertStorageModel data = (FavAlertStorageModel) selection;
                                        addFavoriteTeam(data,true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                },handler,model);
                            }else {
                                addFavoriteTeam(model,isChecked);
                                animateVisibility(alertsContainer, isChecked ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    // As with the news switch, this initial setChecked matches the stored flag and
                    // saves nothing.
                    handler.aSwitch.setChecked(model.game_excitement);
                }
            }else
            teamsList.setAdapter(detailsAdapter = new DetailsAdapter(allData));
        }

        // Each row pairs a frequency checkbox with its icon. The id in the first column decides,
        // through isSelected, whether the pair is checked and tinted.
        int[][]array = {{ R.id.cb_least,R.id.iv_least},
         {R.id.cb_moderate, R.id.iv_moderate},
         { R.id.cb_most, R.id.iv_most},
        };

        // For example, with fan_mode "average", only cb_moderate is checked, and iv_moderate alone
        // gets the app tint; the other icons get the inactive colour.
        for(int[]pair:array) {
            boolean isSelected = isSelected(pair[0], model.fan_mode);
            ((CheckBox) view.findViewById(pair[0])).setChecked(isSelected);
            ((ImageView) view.findViewById(pair[1])).setColorFilter(ContextCompat.getColor(getContext(), isSelected ? R.color.app_tint_color : R.color.footer_inactive_tab_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        // Each frequency container uses this fragment as its click listener, so onClick receives
        // the tapped container.
        containerLeast = (ViewGroup)view.findViewById(R.id.container_least);
        containerLeast.setOnClickListener(this);
        containerModerate =(ViewGroup) view.findViewById(R.id.container_moderate);
        containerModerate.setOnClickListener(this);
        containerMost =(ViewGroup) view.findViewById(R.id.container_most);
        containerMost.setOnClickListener(this);

        // Sets the threshold container's visibility at setup: hidden unless a row builder saw an
        // excitement row, and hidden for the standalone switch while excitement is off. Rows bound
        // later by the adapter can still change it.
        alertsContainer.setVisibility(!hasExcitementThresholdVisible || (detailsAdapter == null && !model.game_excitement) ? View.GONE : View.VISIBLE);
    }

    /**
     * handleAlertFreqCheck expects each of these to hold its CheckBox at child 0 and its ImageView
     * at child 1.
     */
    private ViewGroup containerLeast;
    private ViewGroup containerModerate;
    private ViewGroup containerMost;

    @Override
    public void onClick(View v) {
        handleAlertFreqCheck(v);
    }
    /**
     * Acts as a radio group: only the tapped container stays checked and tinted. The tapped id
     * then sets fan_mode, and the favorite is saved. For example, tapping container_most stores
     * "fanatic" and unchecks the other two.
     */
    private void handleAlertFreqCheck(View v){
        handleAlertFreqCheck(containerLeast,v.getId());
        handleAlertFreqCheck(containerModerate,v.getId());
        handleAlertFreqCheck(containerMost,v.getId());
        switch (v.getId()){
            case R.id.container_least:
                model.fan_mode = "casual";
                break;
            case R.id.container_moderate:
                model.fan_mode = "average";
                break;
            case R.id.container_most:
                model.fan_mode = "fanatic";
                break;
        }
        UserFavoritePref.getInstance().addFavorite(favoriteItem);
        if(callerModule != 1)
            Helper.uploadPreferenceData();
    }

    /**
     * A container counts as selected only when its own id equals the tapped view's id.
     */
    private void handleAlertFreqCheck(ViewGroup containerLeast,int id){
        boolean isSelected = containerLeast.getId() == id;
        ((CheckBox) containerLeast.getChildAt(0)).setChecked(isSelected);
        ((ImageView) containerLeast.getChildAt(1)).setColorFilter(ContextCompat.getColor(getContext(), isSelected ? R.color.app_tint_color : R.color.footer_inactive_tab_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Builds rows from the league's league_override layered over league_default. Titles from the
     * override replace default titles only when non-empty. Rows come in a fixed order: reminder,
     * start, updates, scoring, recap, excitement.
     */
    private List<Data>getDataForLeagues(){
        List<Data>data = new ArrayList<>();
        AlertSetting leagueSetting = alertsMap.getSetting(favoriteItem.getLeagueId(),favoriteItem.getSportId());
        // Null when the league has no entry, or its entry has no league_override.
        AlertSetting leagueOverride = leagueSetting != null && leagueSetting.league_override != null ? leagueSetting.league_override : null;
        // Reads league_default, while getData reads defaultSetting.
        AlertSetting defaultSettings = alertsMap.league_default;

        String titleGR = null;
        String titleGU = null;
        String titleSP = null;
        String titleEQ = null;
        String titleGS = null;
        String titleGRECAP = null;
        // Each title stays null when the default has no entry for it.
        if(defaultSettings!= null){
            if(defaultSettings.game_reminders!=null)
            titleGR = defaultSettings.game_reminders.title;
            if(defaultSettings.game_updates!= null)
            titleGU = defaultSettings.game_updates.title;
            if(defaultSettings.scoring_plays!=null)
            titleSP = defaultSettings.scoring_plays.title;
            if(defaultSettings.game_excitement!=null)
            titleEQ = defaultSettings.game_excitement.title;
            if(defaultSettings.game_start!=null)
            titleGS = defaultSettings.game_start.title;
            if(defaultSettings.game_recap!=null)
            titleGRECAP = defaultSettings.game_recap.title;
        }

        // An empty override title keeps the default one.
        if(leagueOverride!= null){
            if(leagueOverride.game_reminders!=null && !Helper.isEmpty(leagueOverride.game_reminders.title))
                titleGR = leagueOverride.game_reminders.title;
            if(leagueOverride.game_updates!= null && !Helper.isEmpty(leagueOverride.game_updates.title))
                titleGU = leagueOverride.game_updates.title;
            if(leagueOverride.scoring_plays!=null && !Helper.isEmpty(leagueOverride.scoring_plays.title))
                titleSP = leagueOverride.scoring_plays.title;
            if(leagueOverride.game_excitement!=null && !Helper.isEmpty(leagueOverride.game_excitement.title))
                titleEQ = leagueOverride.game_excitement.title;
            if(leagueOverride.game_start!=null && !Helper.isEmpty(leagueOverride.game_start.title))
                titleGS = leagueOverride.game_start.title;
            if(leagueOverride.game_recap!=null && !Helper.isEmpty(leagueOverride.game_recap.title))
                titleGRECAP = leagueOverride.game_recap.title;
        }
        // an override entry decides visibility on its own; defaults apply only where the override has none
        if(leagueOverride!= null && leagueOverride.game_reminders!=null && leagueOverride.game_reminders.visible)
            data.add(new Data(titleGR, leagueOverride.game_reminders.subtitle, model.game_reminder,Data.TYPE_GAME_REMINDER));
        else if((leagueOverride == null || leagueOverride.game_reminders == null) && defaultSettings!= null && defaultSettings.game_reminders!=null && defaultSettings.game_reminders.visible)
            data.add(new Data(titleGR, defaultSettings.game_reminders.subtitle, model.game_reminder,Data.TYPE_GAME_REMINDER));

        // Game start follows the same override-then-default rule.
        if(leagueOverride!= null && leagueOverride.game_start!=null && leagueOverride.game_start.visible)
            data.add(new Data(titleGS, leagueOverride.game_start.subtitle, model.game_start,Data.TYPE_GAME_START));
        else if((leagueOverride == null || leagueOverride.game_start == null) && defaultSettings!= null && defaultSettings.game_start!=null && defaultSettings.game_start.visible)
            data.add(new Data(titleGS, defaultSettings.game_start.subtitle, model.game_start,Data.TYPE_GAME_START));

        // Game updates follow the same override-then-default rule.
        if(leagueOverride!= null && leagueOverride.game_updates!=null && leagueOverride.game_updates.visible)
        data.add(new Data(titleGU, leagueOverride.game_updates.subtitle, model.game_updates,Data.TYPE_GAME_UPDATES));
        else if((leagueOverride == null || leagueOverride.game_updates == null) && defaultSettings != null && defaultSettings.game_updates!=null && defaultSettings.game_updates.visible)
            data.add(new Data(titleGU, defaultSettings.game_updates.subtitle, model.game_updates,Data.TYPE_GAME_UPDATES));

        // Scoring plays follow the same override-then-default rule.
        if(leagueOverride!= null && leagueOverride.scoring_plays!=null && leagueOverride.scoring_plays.visible)
            data.add(new Data(titleSP, leagueOverride.scoring_plays.subtitle, model.scoring_plays,Data.TYPE_SCORE_PLAYS));
        else if((leagueOverride == null || leagueOverride.scoring_plays == null) && defaultSettings!= null && defaultSettings.scoring_plays!=null && defaultSettings.scoring_plays.visible)
            data.add(new Data(titleSP, defaultSettings.scoring_plays.subtitle, model.scoring_plays,Data.TYPE_SCORE_PLAYS));

        // Game recap follows the same override-then-default rule.
        if(leagueOverride!= null && leagueOverride.game_recap!=null && leagueOverride.game_recap.visible)
            data.add(new Data(titleGRECAP, leagueOverride.game_recap.subtitle, model.game_recap,Data.TYPE_GAME_RECAP));
        else if((leagueOverride == null || leagueOverride.game_recap == null) && defaultSettings!= null && defaultSettings.game_recap!=null && defaultSettings.game_recap.visible)
            data.add(new Data(titleGRECAP, defaultSettings.game_recap.subtitle, model.game_recap,Data.TYPE_GAME_RECAP));

        // The excitement row carries threshold_visible from whichever setting supplied it, and
        // marks that an excitement row exists.
        if(leagueOverride!= null && leagueOverride.game_excitement!=null && leagueOverride.game_excitement.visible) {
            data.add(new Data(titleEQ, leagueOverride.game_excitement.subtitle, model.game_excitement, Data.TYPE_EXCITEMENT, leagueOverride.game_excitement.threshold_visible));
            hasExcitementThresholdVisible = true;
        }
        else if((leagueOverride == null || leagueOverride.game_excitement == null) && defaultSettings!= null && defaultSettings.game_excitement!=null && defaultSettings.game_excitement.visible) {
            data.add(new Data(titleEQ, defaultSettings.game_excitement.subtitle, model.game_excitement, Data.TYPE_EXCITEMENT, defaultSettings.game_excitement.threshold_visible));
            hasExcitementThresholdVisible = true;
        }

        return data;
    }

    /**
     * Builds rows from up to three layers: game_override (option 3 only), the league's entry, then
     * defaultSetting. For each alert, the first layer holding that entry supplies its visibility,
     * subtitle and a non-empty title. For example, if the game override has game_start hidden
     * while the league shows it, no start row appears.
     */
    private List<Data> getData(int option){
        List<Data>data = new ArrayList<>();
        AlertSetting leagueOverride = alertsMap.getSetting(favoriteItem.getLeagueId(),favoriteItem.getSportId());
        AlertSetting defaultSettings = alertsMap.defaultSetting;
        AlertSetting gameOverride = null;
        // The game-level layer applies only to option 3, and only when the league entry has a
        // game_override.
        if(option == 3 && leagueOverride!=null && leagueOverride.game_override != null)
            gameOverride = leagueOverride.game_override;
        // defaultSettings must be non-null here, since it is read without a check in every block
        // below.
        String titleGR = defaultSettings.game_reminders!= null ? defaultSettings.game_reminders.title : null;
        AlertSetting setting;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.game_reminders!=null)
                setting = gameOverride;
            else if(leagueOverride.game_reminders!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.game_reminders!=null && !Helper.isEmpty(setting.game_reminders.title))
                titleGR = setting.game_reminders.title;
        }else
            setting = defaultSettings;
        // If no layer holds the entry, setting is defaultSettings with a null entry, and no row is
        // added.
        if(setting.game_reminders!=null && setting.game_reminders.visible)
            data.add(new Data(titleGR, setting.game_reminders.subtitle, model.game_reminder,Data.TYPE_GAME_REMINDER));

        String titleGS = defaultSettings.game_start!= null ? defaultSettings.game_start.title : null;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.game_start!=null)
                setting = gameOverride;
            else if(leagueOverride.game_start!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.game_start!=null && !Helper.isEmpty(setting.game_start.title))
                titleGS = setting.game_start.title;
        }else
            setting = defaultSettings;
        if(setting.game_start!=null && setting.game_start.visible)
            data.add(new Data(titleGS, setting.game_start.subtitle, model.game_start,Data.TYPE_GAME_START));

        String titleGU = defaultSettings.game_updates!= null ? defaultSettings.game_updates.title : null;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.game_updates!=null)
                setting = gameOverride;
            else if(leagueOverride.game_updates!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.game_updates!=null && !Helper.isEmpty(setting.game_updates.title))
                titleGU = setting.game_updates.title;
        }else
            setting = defaultSettings;
        if(setting.game_updates!=null && setting.game_updates.visible)
            data.add(new Data(titleGU, setting.game_updates.subtitle, model.game_updates,Data.TYPE_GAME_UPDATES));

        String titleSP = defaultSettings.scoring_plays!= null ? defaultSettings.scoring_plays.title: null;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.scoring_plays!=null)
                setting = gameOverride;
            else if(leagueOverride.scoring_plays!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.scoring_plays!=null && !Helper.isEmpty(setting.scoring_plays.title))
                titleSP = setting.scoring_plays.title;
        }else
            setting = defaultSettings;
        if(setting.scoring_plays!=null && setting.scoring_plays.visible)
            data.add(new Data(titleSP, setting.scoring_plays.subtitle, model.scoring_plays,Data.TYPE_SCORE_PLAYS));

        String titleGRECAP = defaultSettings.game_recap!= null ? defaultSettings.game_recap.title: null;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.game_recap!=null)
                setting = gameOverride;
            else if(leagueOverride.game_recap!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.game_recap!=null && !Helper.isEmpty(setting.game_recap.title))
                titleGRECAP = setting.game_recap.title;
        }else
            setting = defaultSettings;
        if(setting.game_recap!=null && setting.game_recap.visible)
            data.add(new Data(titleGRECAP, setting.game_recap.subtitle, model.game_recap,Data.TYPE_GAME_RECAP));

        String titleEQ = defaultSettings.game_excitement!= null ? defaultSettings.game_excitement.title : null;
        if(leagueOverride!= null){
            if(gameOverride!=null && gameOverride.game_excitement!=null)
                setting = gameOverride;
            else if(leagueOverride.game_excitement!=null)
                setting = leagueOverride;
            else
                setting = defaultSettings;
            if(setting.game_excitement!=null && !Helper.isEmpty(setting.game_excitement.title))
                titleEQ = setting.game_excitement.title;
        }else
            setting = defaultSettings;
        // The flag is set before the row is added, so initializeUI knows an excitement row exists.
        if(setting.game_excitement!=null && setting.game_excitement.visible) {
            hasExcitementThresholdVisible = true;
            data.add(new Data(titleEQ, setting.game_excitement.subtitle, model.game_excitement, Data.TYPE_EXCITEMENT, setting.game_excitement.threshold_visible));
        }
        return data;
    }

    /**
     * Expects the favorite to be present under lookupKey. model is the favorite's own alert
     * object, not a separate copy made here.
     */
    private void initializeData(){
        favoriteItem = UserFavoritePref.getInstance().getAllFavorites().get(lookupKey);
        model = favoriteItem.alert;
    }

    /**
     * Maps a checkbox id to its fan_mode value, ignoring case. Unknown ids, or a null fan_mode,
     * give false.
     */
    private boolean isSelected(int id ,String fan_mode){
        switch (id){
            case R.id.cb_least:
                return "casual".equalsIgnoreCase(fan_mode);
            case R.id.cb_moderate:
                return "average".equalsIgnoreCase(fan_mode);
            case R.id.cb_most:
                return "fanatic".equalsIgnoreCase(fan_mode);
            default:
                return false;
        }
    }

    /**
     * Sets the visibility at once. All show and hide calls on alertsContainer go through here.
     */
    private void animateVisibility(final View view,int visibility){
        view.setVisibility(visibility);
    }

    /**
     * A null or empty spoiler map means no hidden spoilers. For type 4, favId must be a key of the
     * map. For type 0, the map's values are scanned: leaderboard teams match a value containing
     * "lg_" plus their league id, other teams a value containing their team id. All other types
     * give false.
     */
    private boolean teamHasHiddenSpoilers() {
        Map<String, String> hiddenSpoilers = App.getApp().getGameSpoilers();
        if (Helper.isEmpty(hiddenSpoilers)) {
            return false;
        }
        if (favType == 4 && hiddenSpoilers.containsKey(String.valueOf(favId))) {
            return true;
        } else if (favType == 0) {
            Team team = App.getApp().getFavoriteTeamByTeamId(favId);
            Iterator<String> names = hiddenSpoilers.values().iterator();
            while (names.hasNext()) {
                String name = names.next();
                if(team.isLeaderBoardTeam()) {
                    if (name.contains("lg_"+team.leagueId)) {
                        return true;
                    }
                }else if (name.contains(String.valueOf(team.teamId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the team alias unless it is empty, then falls back to the short name.
     */
    private String teamName() {
        Team team = App.getApp().getFavoriteTeamByTeamId(favId);
        return Helper.isEmpty(team.teamAlias) ? team.teamShortName : team.teamAlias;
    }

    /**
     * Acts only for module 2 and does nothing when the parent has no view. With forTab, it hides
     * the league menu, logo, settings and star, shows a back container that calls onBackPressed,
     * and shows the title. The back label is set but kept invisible. Otherwise, it restores the
     * normal bar.
     */
    private void updateActionBar(boolean forTab, String title){
        if (callerModule != 2)
            return;

        View view = getParentFragment().getView();

        if(view == null)
            return;
        if (forTab) {
            view.findViewById(R.id.league_menu_choice).setVisibility(View.GONE);
            view.findViewById(R.id.logo).setVisibility(View.GONE);
            view.findViewById(R.id.container_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_back_title).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.tv_back_title)).setText("Back");
            view.findViewById(R.id.action_settings).setVisibility(View.GONE);
            view.findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.tv_screen_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(title));
            view.findViewById(R.id.action_star_container).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.league_menu_choice).setVisibility(View.VISIBLE);
            view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_back).setVisibility(View.GONE);
            view.findViewById(R.id.tv_back_title).setVisibility(View.GONE);
            view.findViewById(R.id.tv_screen_title).setVisibility(View.GONE);
            view.findViewById(R.id.action_settings).setVisibility(View.VISIBLE);
            view.findViewById(R.id.action_star_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts back what onDestroyView and other tabs may have changed: the tab action bar for module
     * 2, and the parent's toolbar_top for any module.
     */
    @Override
    public void onTabFragmentSelected() {
        if(callerModule == 2)
            updateActionBar(true, title);

        if (getParentFragment() != null && getParentFragment().getView() != null) {
            getParentFragment().getView().findViewById(R.id.toolbar_top).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reselecting the tab changes nothing here.
     */
    @Override
    public void onTabFragmentReSelected() {

    }

    /**
     * Leaving the tab changes nothing here; onDestroyView does the teardown.
     */
    @Override
    public void onTabFragmentUnSelected() {

    }
}
