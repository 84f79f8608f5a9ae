/*
 * The News tab of game details: a single MultimediaDataFetchHelper, set to game articles, loads
 * and shows them in one view. newInstance puts the game id, its team ids and the endless and
 * hasMixed flags in the arguments, which the helper reads. onCreateView creates the helper and
 * binds it to the view and then to this fragment. onDestroyView destroys it.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.libaddison.model.GameDataModel;

import java.util.ArrayList;

/**
 * The News tab of game details: the game's articles, mixed with its videos, loaded page by page.
 */
public class GameDetailsNewsFragment extends BaseAddisonFragment {

    /**
     * Created anew in each onCreateView and destroyed in onDestroyView, so it lives only as long
     * as the view.
     */
    private MultimediaDataFetchHelper newsHelper;

    public static GameDetailsNewsFragment newInstance(GameDataModel gameDataModel) {
        // Read by MultimediaDataFetchHelper.
        Bundle args = new Bundle();
        args.putInt("gameId", gameDataModel.id);
        args.putBoolean("endless", true);
        args.putBoolean("hasMixed", true);
        args.putIntegerArrayList("team_ids", new ArrayList<>(gameDataModel.teams.ids));
        GameDetailsNewsFragment fragment = new GameDetailsNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_details_news, container, false);
        // The arguments are passed whole; the third argument is null, as in GameDetailsFragment.
        newsHelper = new MultimediaDataFetchHelper(getContext(), getArguments(), null, MultimediaViewHolder.TYPE_GAME_ARTICLES);
        newsHelper.bindView(view.findViewById(R.id.game_details_news));
        newsHelper.bindData(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the base teardown, while its bound view still exists.
        newsHelper.destroy();
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // The articles already shown stay; the container refreshes the game itself.
    }
}
