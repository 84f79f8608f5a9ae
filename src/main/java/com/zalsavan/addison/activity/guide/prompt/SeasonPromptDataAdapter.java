/*
 * Backs an expandable list of favoritable entries (teams, leagues, league groups or collapsible
 * decor items), each wrapped in a DataModel whose own list supplies that group's children. Group
 * and child rows inflate the same layout, cache a ViewHolder in the view tag and reuse it when a
 * row is recycled, so each bind resets title, padding, logo, star and listeners. A tap on a
 * favoritable row flips the model's isSelected flag in place, redraws its star and passes the
 * model to the subclass through onItemClicked, so selection state lives in the models rather than
 * the views.
 */
package com.zalsavan.addison.activity.guide.prompt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.util.List;

/**
 * abstract class for the data adapter
 */
@Instrumented
public abstract class SeasonPromptDataAdapter extends BaseExpandableListAdapter
{
    /**
     * Used on all four sides of group rows; child rows add paddingLeft to the left edge so they
     * sit indented beneath their group.
     */
    private int padding;
    private int paddingLeft;
    /**
     * originalBM and rotatedBM are the drop-down arrow turned +90 and -90 degrees; getGroupView
     * picks rotatedBM for an expanded group and originalBM for a collapsed one.
     */
    private Bitmap originalBM;
    private Bitmap rotatedBM;
    /**
     * Package-private so subclasses can read the current models; updateData replaces the whole
     * list rather than editing it.
     */
    List<DataModel> collapsibleItemDecors;
    private LayoutInflater inflater;
    /**
     * Nothing in this class changes it, so a logo shows whenever a model yields a non-empty URL.
     */
    private boolean showLogos = true;

    SeasonPromptDataAdapter(Context context, List<DataModel> collapsibleItemDecors)
    {
        this.collapsibleItemDecors = collapsibleItemDecors;
        // The arrow is decoded and rotated once per adapter, so binding rows never decodes
        // bitmaps.
        Bitmap menuArrow = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.league_menu_drop_down_arrow);
        originalBM = Helper.rotateImage(menuArrow, 90.0F);
        rotatedBM = Helper.rotateImage(menuArrow, -90.0F);
        padding = context.getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_25px_to_dp);
        paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_20px_to_dp);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount()
    {
        // The list must be non-null from construction on, since every count and lookup reads it
        // directly.
        return collapsibleItemDecors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return collapsibleItemDecors.get(groupPosition).getChildrenCount();
    }

    @Override
    public DataModel getGroup(int groupPosition)
    {
        return collapsibleItemDecors.get(groupPosition);
    }

    @Override
    public DataModel getChild(int groupPosition, int childPosition)
    {
        return collapsibleItemDecors.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final DataModel c = getGroup(groupPosition);
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_season_prompt, parent, false);
            // Only group rows make the arrow visible at creation; its final visibility is set
            // again below on every bind.
            holder = new ViewHolder(convertView, -1);
            holder.arrow.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemView.setVisibility(View.VISIBLE);
        holder.title.setText(c.getTitle());

        //only do arrow view if we have children
        holder.arrow.setVisibility(c.hasFavoriteTeams() ? View.VISIBLE : View.GONE);
        // For example, an expanded group with favorite teams shows its arrow as the -90 degree
        // bitmap.
        holder.arrow.setImageBitmap(isExpanded ? rotatedBM : originalBM);

        convertView.setPadding(padding, padding, padding, padding);
        holder.favoriteIndicator.setImageResource(c.isSelected ? R.drawable.star_filled : R.drawable.star_open);
        holder.favoriteIndicator.setVisibility(View.VISIBLE);

        if(showLogos && !Helper.isEmpty(c.getLogoUrl()))
        {
            holder.logoIV.setVisibility(View.VISIBLE);
            NetworkImageManager.getInstance().setImage(holder.logoIV, c.getLogoUrl());
        }
        else
        {
            holder.logoIV.setVisibility(View.GONE);
        }

        // A final copy is needed because holder is assigned in two branches and so cannot be
        // captured by the anonymous listeners.
        final ViewHolder finalHolder = holder;

        //only add these listeners if it contains data...group data is meant to be read only and grouped under real fav
        if(c.isItemFavorable())
        {
            holder.favoriteIndicator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //toggle favorite for group data
                    c.isSelected = !c.isSelected;
                    finalHolder.favoriteIndicator.setImageResource(c.isSelected ? R.drawable.star_filled : R.drawable.star_open);
                    onItemClicked(c);
                }
            });
        }
        else
        {
            //this will transfer click to parent view as indicator is read only
            holder.favoriteIndicator.setOnClickListener(null);
            holder.favoriteIndicator.setClickable(false);
        }

        // Rows without favorite teams toggle on a whole-row tap. Rows with favorite teams show the
        // arrow, and clearing their listener and clickability leaves the tap to the expandable
        // list so the group can open or close.
        if(!c.hasFavoriteTeams())
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //toggle favorite for group data
                    c.isSelected = !c.isSelected;
                    finalHolder.favoriteIndicator.setImageResource(c.isSelected ? R.drawable.star_filled : R.drawable.star_open);
                    onItemClicked(c);
                }
            });
        }
        else
        {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final DataModel c = getChild(groupPosition, childPosition);
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_season_prompt, parent, false);
            holder = new ViewHolder(convertView, -1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemView.setVisibility(View.VISIBLE);
        holder.title.setText(c.getTitle());
        // Children are indented by paddingLeft on top of the shared padding.
        convertView.setPadding(paddingLeft + padding, padding, padding, padding);

        if(showLogos && !Helper.isEmpty(c.getLogoUrl()))
        {
            holder.logoIV.setVisibility(View.VISIBLE);
            NetworkImageManager.getInstance().setImage(holder.logoIV, c.getLogoUrl());
        }
        else
        {
            holder.logoIV.setVisibility(View.GONE);
        }

        holder.favoriteIndicator.setImageResource(c.isSelected ? R.drawable.star_filled : R.drawable.star_open);
        holder.favoriteIndicator.setVisibility(View.VISIBLE);
        final ViewHolder finalHolder = holder;
        // Child rows always toggle on tap; the listener is replaced on every bind so a recycled
        // view acts on the model now shown, not the one it was first bound to.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //toggle favorite for child data
                c.isSelected = !c.isSelected;
                finalHolder.favoriteIndicator.setImageResource(c.isSelected ? R.drawable.star_filled : R.drawable.star_open);
                onItemClicked(c);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    public void updateData(List<DataModel> cidList)
    {
        // Observers are told the old data is invalid before the list reference changes, then told
        // of the change once the new list is in place.
        notifyDataSetInvalidated();
        collapsibleItemDecors = cidList;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * One constructor sets exactly one source field; every accessor checks them in the order team,
     * league, leagueGroup, collapsibleItemDecor and falls back to an empty string. list holds
     * child models and isSelected the current favorite state toggled by clicks.
     */
    static class DataModel
    {
        Team team;
        League league;
        LeagueGroup leagueGroup;
        CollapsibleItemDecor collapsibleItemDecor;
        List<DataModel> list;
        boolean isSelected;

        DataModel(Team team)
        {
            this.team = team;
        }

        DataModel(LeagueGroup leagueGroup)
        {
            this.leagueGroup = leagueGroup;
        }

        DataModel(League league)
        {
            this.league = league;
        }

        public DataModel(CollapsibleItemDecor collapsibleItemDecor)
        {
            this.collapsibleItemDecor = collapsibleItemDecor;
        }

        String getTitle()
        {
            if (team != null) return team.teamName;
            else if (league != null) return league.name;
            else if (leagueGroup != null) return leagueGroup.name;
            else if (collapsibleItemDecor != null) return collapsibleItemDecor.getChildTitle();
            else return "";
        }

        String getLogoUrl()
        {
            if (team != null) return App.getApp().getLogoUrl(team.logoUrl);
            else if (league != null) return AddisonLibApp.getApp().getLogoUrl(league.logoUrl);
            else if (leagueGroup != null) return AddisonLibApp.getApp().getLogoUrl(leagueGroup.logoUrl);
            else if (collapsibleItemDecor != null) return collapsibleItemDecor.getLogoUrl();
            else return "";
        }

        int getChildrenCount()
        {
            // A null child list counts as zero children, so such a model is a leaf.
            return list == null ? 0 : list.size();
        }

        DataModel getChild(int childPosition)
        {
            // Valid only while childPosition is below getChildrenCount(); a null list throws here.
            return list.get(childPosition);
        }

        String getStorageKey()
        {
            // Keys follow the favorites store: type 0 paired with a team id, 1 with a league id, 2
            // with a league group id, matching the keys getShowSeasonPromptMessagesList looks up;
            // decor items supply their own key.
            if(team != null) return Helper.getStorageKey(team.teamId, 0);
            else if(league != null) return Helper.getStorageKey(league.id, 1);
            else if(leagueGroup != null) return Helper.getStorageKey(leagueGroup.id, 2);
            else if(collapsibleItemDecor != null) return collapsibleItemDecor.getStorageKey();
            else return "";
        }

        boolean isTypeLeague()
        {
            // && binds tighter than ||, so this is true for any League model, or for a decor item
            // whose item type equals "league" in any letter case.
            return league != null || collapsibleItemDecor != null && "league".equalsIgnoreCase(collapsibleItemDecor.getCollapsibleItem().type);
        }

        /**
         * Only decor items can report favorite teams; plain team, league or group models return
         * false, so they never show the arrow and always toggle on a row tap.
         */
        boolean hasFavoriteTeams()
        {
            return collapsibleItemDecor != null && collapsibleItemDecor.getCollapsibleItem().has_favorites_team;
        }

        boolean isItemFavorable()
        {
            // Plain team, league or group models return false here, so their star is not clickable
            // and their row tap does the toggling instead.
            return collapsibleItemDecor != null && collapsibleItemDecor.getCollapsibleItem().has_favorites_league;
        }
    }

    /**
     * Called after isSelected has already been flipped and the star redrawn, so the subclass sees
     * the new state.
     */
    abstract void onItemClicked(DataModel dataModel);

    public static class ViewHolder
    {
        CustomTextView title;
        View itemView;
        ImageView favoriteIndicator;
        ImageView arrow;
        NetworkImageView logoIV;

        ViewHolder(View view, int position)
        {
            title = (CustomTextView) view.findViewById(R.id.prompt_tv_name);
            // The title is forced visible each time a holder is built, whatever the layout
            // declares.
            title.setVisibility(View.VISIBLE);
            favoriteIndicator = (ImageView) view.findViewById(R.id.prompt_iv_favorite_indicator);
            arrow = (ImageView) view.findViewById(R.id.prompt_iv_disclosure_image);
            itemView = view.findViewById(R.id.prompt_item_layout);
            logoIV = (NetworkImageView) view.findViewById(R.id.prompt_logo);
        }
    }

}
