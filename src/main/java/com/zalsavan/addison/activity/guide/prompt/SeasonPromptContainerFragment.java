package com.zalsavan.addison.activity.guide.prompt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * This fragment hosts all the prompts and allows navigation back in the prompts
 */
public class SeasonPromptContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged
{
    public SeasonPromptContainerFragment()
    {
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SeasonPromptContainerFragment.
     */
    public static SeasonPromptContainerFragment newInstance()
    {
        return new SeasonPromptContainerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        //dynamically create fragment for displaying prompts
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        // The child prompt transactions and the tab lookups below find their container by this id,
        // so the frame must carry it.
        frameLayout.setId(R.id.frame_settings);
        return frameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //dynamically adds prompts to fragment manager. Prompts are re-added automatically when fragment is recreated...
        //i.e from rotation, etc.
        List<Messages.Message> msgs = getShowSeasonPromptMessagesList(App.getApp().getSeasonPromptMessages());
        // With no prompts to show, nothing is added and the frame stays empty.
        if (!Helper.isEmpty(msgs))
        {
            //sort by weight
            Collections.sort(msgs, new Comparator<Messages.Message>()
            {
                @Override
                public int compare(Messages.Message lhs, Messages.Message rhs)
                {
                    // Prompts are ordered by weight through Helper.compare, so index 0 is the one
                    // the user sees first.
                    return Helper.compare(lhs.weight, rhs.weight);
                }
            });

            //add prompts to fragment manager. We start in reverse so the first weight prompt is added last
            for (int i = msgs.size() - 1; i >= 0; i--)
            {
                Messages.Message msg = msgs.get(i);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_settings, SeasonPromptFragment.newInstance(msg));

                //if not the first prompt added, then add to back stack so we can go back in prompts
                if (i != msgs.size() - 1)
                    transaction.addToBackStack(null);
                // Unlike commit(), this does not throw if the host state has already been saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /** this is called when the current prompt is done */
    void doneWithPrompt()
    {
        // While back-stacked prompts remain, finishing one reveals the next. When the bottom
        // prompt finishes, the parent is told instead, which requires the parent to be a
        // MainActivityFragment.
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
            getChildFragmentManager().popBackStackImmediate();
        else
            ((MainActivityFragment) getParentFragment()).onPromptDone();//call into main fragment and say we're done
    }

    @Override
    public void onTabFragmentSelected()
    {
        // Tab events go to whichever prompt is currently in the frame. When the frame is empty,
        // findFragmentById gives null and the instanceof check skips the call.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.frame_settings);
        if (child instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) child).onTabFragmentSelected();
    }

    @Override
    public void onTabFragmentUnSelected()
    {
        Fragment child = getChildFragmentManager().findFragmentById(R.id.frame_settings);
        if (child instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) child).onTabFragmentUnSelected();
    }

    @Override
    public void onTabFragmentReSelected()
    {
        Fragment child = getChildFragmentManager().findFragmentById(R.id.frame_settings);
        if (child instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) child).onTabFragmentReSelected();
    }

    /** if the phone is connected to the internet and the the status changes */
    @Override
    protected void onInternetChanged(boolean isConnected)
    {
        //do nothing
    }

    /**
     * gets users favorite settings and based on the season prompts in the feed, builds the prompts that
     * are not yet covered by the favorite settings
     */
    public static List<Messages.Message> getShowSeasonPromptMessagesList(Messages messages)
    {
        List<Messages.Message> result = new ArrayList<>();
        // A null or empty feed gives an empty list, never null.
        if (messages == null || Helper.isEmpty(messages.messages)) return result;

        //get users favorites to help determine what leagues we need to show prompt on
        Map<String, FavoriteItem> storageMap = UserFavoritePref.getInstance().getAllFavorites();

        //build a map of league teams the user favored
        Map<Integer, Team> teamsById = App.getApp().getTeamsById();
        // Counts favored teams per league id. Storage keys use type 0 for teams, 1 for leagues and
        // 2 for league groups, matching DataModel.getStorageKey.
        SparseIntArray leagueTeamMap = new SparseIntArray();
        if(!Helper.isEmpty(storageMap) && !Helper.isEmpty(teamsById))
        {
            for(Team team : teamsById.values())
            {
                if(team != null && storageMap.containsKey(Helper.getStorageKey(team.teamId, 0)))
                    leagueTeamMap.put(team.leagueId, leagueTeamMap.get(team.leagueId, 0) + 1);
            }
        }

        DateTime now = DateTime.now();
        List<String> shownMsgs = App.getApp().getShownPromptMessages();

        for (Messages.Message msg : messages.messages)
        {
            //if we have not shown this prompt yet and are in date range for showing this msg then
            //we check if user follows the league_ids or league_group_ids for this message. If the user does, the prompt is skipped.
            if (now.isAfter(msg.getStartDateTime()) && now.isBefore(msg.getEndDateTime())
                && (shownMsgs == null || !shownMsgs.contains(msg.toKey())))
            {
                boolean hasLeague = false;//true says the message has a league the user follows
                if(!Helper.isEmpty(storageMap))
                {
                    for (Integer leagueId : msg.league_ids)
                    {
                        //if user has faved the league or they faved a team in the league, they already follow it
                        if(storageMap.containsKey(Helper.getStorageKey(leagueId, 1)) || leagueTeamMap.get(leagueId) > 0)
                        {
                            hasLeague = true;
                            break;
                        }
                    }
                }

                if(hasLeague)//skip this message if the user follows at least one of its leagues
                    continue;

                // A message with league groups is kept only if none of its groups is favored. With
                // no favorites at all, it is always kept.
                if (!Helper.isEmpty(msg.league_group_ids))
                {
                    boolean hasLeagueGroup = false;//true says the message has a league group the user follows
                    for (Integer groupId : msg.league_group_ids)
                    {
                        if(!Helper.isEmpty(storageMap) && storageMap.containsKey(Helper.getStorageKey(groupId, 2)))
                        {
                            hasLeagueGroup = true;
                            break;
                        }
                    }
                    if(!hasLeagueGroup)//user follows neither a league nor a league group of this message, so add it
                        result.add(msg);
                    continue;
                }

                //if we get here we assume there is a prompt that everyone should see
                result.add(msg);
            }
        }
        // The result keeps feed order; the caller sorts it by weight.
        return result;
    }
}
