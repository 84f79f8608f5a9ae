/*
 * Shows one player's plays in one game. onCreateView returns the layout at once and starts a
 * GameData load, passing this fragment, its view and its container to PlayerPlaysDataResponse.
 * gameDataModel, the pager adapter, the tab helper and the active tab are not assigned in this
 * class, and they are package-visible. Each page is a PlaysFragment that reads the loaded game
 * from its parent for the title and requests the plays itself. The page at position 1 keeps only
 * the scoring plays.
 */
package com.zalsavan.libaddison.ui.fragments.players;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GameData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetPlaysData;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.PlaysData;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.util.TabbedViewPagerLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's plays in one game, on two tabs: all of them and the scoring ones. The tabs are
 * built once the game has loaded.
 */
public class PlayerPlaysContainerFragment extends Fragment {

    /**
     * Never assigned in this class. PlaysFragment reads it for the title and shows empty text
     * while it is null.
     */
    GameDataModel gameDataModel;
    MyFragmentPagerAdapter mSectionsPagerAdapter;
    TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;
    int activeTabPos;
    private int gameId;
    private int playerId;

    /**
     * The ids travel in the arguments so they survive recreation. onCreate reads them back under
     * the same keys.
     */
    public static PlayerPlaysContainerFragment newInstance(int gameId, int playerId) {
        PlayerPlaysContainerFragment fragment = new PlayerPlaysContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putInt("playerId", playerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getArguments().getInt("gameId");
        playerId = getArguments().getInt("playerId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_plays, container, false);
        // The game request is started with this fragment, its view and its container, and the view
        // is returned before any reply arrives.
        new GameData(null, gameId, new PlayerPlaysDataResponse(this, view, container)).getData();
        return view;
    }

    /**
     * An inner class, not static, so getItem can read gameId and playerId. The page count and
     * titles come from pages, so the scoring page exists only when pages holds at least two
     * titles.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        final String[] pages;

        MyFragmentPagerAdapter(FragmentManager fm, String[] pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // The second page keeps the scoring plays only.
            return PlaysFragment.newInstance(gameId, playerId, position == 1);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages[position];
        }
    }

    /** A list of the player's plays in the game, newest last, under the game's title. */
    public static class PlaysFragment extends Fragment {
        private RecyclerView recyclerView;
        private CustomTextView message;

        /**
         * scoring is fixed per page when the page is created, and it is read back in onCreateView.
         */
        static PlaysFragment newInstance(int gameId, int playerId, boolean scoring) {
            PlaysFragment fragment = new PlaysFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("gameId", gameId);
            bundle.putInt("playerId", playerId);
            bundle.putBoolean("scoring", scoring);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_player_plays_page, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.plays_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            message = (CustomTextView) view.findViewById(R.id.no_data_available);
            // Requires the parent to be a PlayerPlaysContainerFragment. Any other parent makes
            // this cast throw.
            GameDataModel game = ((PlayerPlaysContainerFragment) getParentFragment()).gameDataModel;
            ((CustomTextView) view.findViewById(R.id.plays_game_title)).setText(game == null ? "" : game.title);
            final boolean scoring = getArguments().getBoolean("scoring");
            // Each page loads its plays on its own, so the two tabs send two requests for the same
            // game and player.
            new GetPlaysData(new GetDataResponse<PlaysData>() {
                @Override
                public void onSuccess(PlaysData data) {
                    if (getView() == null) return;
                    List<PlaysData.Plays> plays = new ArrayList<>();
                    // A null reply or a null list gives an empty page. On the scoring tab, a play
                    // is kept only if its event_tags contain "scoring"; plays with null tags are
                    // dropped there.
                    if (data != null && data.plays != null) {
                        for (PlaysData.Plays play : data.plays) {
                            if (!scoring || (play.event_tags != null && play.event_tags.contains("scoring"))) {
                                plays.add(play);
                            }
                        }
                    }
                    // The no-data message serves as both the empty state and the error state.
                    message.setVisibility(plays.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.setAdapter(new PlaysAdapter(plays));
                }

                @Override
                public void onError(VolleyError error) {
                    if (getView() != null) message.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // The code-and-message error form is treated the same as a Volley error: the
                    // message is shown.
                    onError(null);
                }
            }, getArguments().getInt("gameId"), getArguments().getInt("playerId")).getData();
            return view;
        }
    }

    static class PlayVH extends RecyclerView.ViewHolder {
        final CustomTextView time, description, score;

        PlayVH(View itemView) {
            super(itemView);
            time = (CustomTextView) itemView.findViewById(R.id.play_time);
            description = (CustomTextView) itemView.findViewById(R.id.play_description);
            score = (CustomTextView) itemView.findViewById(R.id.play_score);
        }
    }

    static class PlaysAdapter extends RecyclerView.Adapter<PlayVH> {
        private final List<PlaysData.Plays> plays;

        PlaysAdapter(List<PlaysData.Plays> plays) {
            this.plays = plays;
        }

        @NonNull
        @Override
        public PlayVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_play, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlayVH holder, int position) {
            PlaysData.Plays play = plays.get(position);
            // Row backgrounds alternate by position, the same way as the news rows.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            // Period and clock are joined with a space, and each is blank when null. "2nd" and
            // "5:32" give "2nd 5:32", and two nulls give a single space.
            holder.time.setText((play.period_name == null ? "" : play.period_name) + " " + (play.gameclock == null ? "" : play.gameclock));
            holder.description.setText(play.description);
            // Scores are shown away first, so 14 away and 21 home read "14 - 21".
            holder.score.setText(play.away_score + " - " + play.home_score);
        }

        @Override
        public int getItemCount() {
            return plays.size();
        }
    }
}
