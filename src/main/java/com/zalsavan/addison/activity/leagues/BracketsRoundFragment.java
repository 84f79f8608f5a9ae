/*
 * Shows one bracket round as a vertical list of cells, as one page of a pager whose parent is a
 * BracketsContainerFragment, and keeps every round page scrolling together. onCreate finds an
 * interaction listener among the ancestor fragments and gets the cell ids, either from the
 * arguments or from the container. onViewCreated registers the page with the container, installs
 * the touch and scroll listeners and builds the adapter. The static selected and scrollState are
 * shared by every instance: the page the user touches drives, and its scroll deltas go to the
 * parent, which other pages replay through scrollBy. setCurrentPos rebinds the cells for the
 * page's new offset from the selected page, so their heights animate between the one-slot and
 * two-slot layouts.
 */
package com.zalsavan.addison.activity.leagues;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.dataListeners.FragmentInteractionListenerImpl;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.holders.game.GameCellViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BracketsRoundFragment extends BaseSettingsFragment implements BracketsScrollInterface {

    /**
     * Nearest ancestor fragment that implements the listener; it stays null when none exists,
     * which sets fromEasterEgg, and both values go into every FragmentInteractionListenerImpl
     * built in bindChanges.
     */
    private GameListFragment.OnListFragmentInteractionListener mListener = null;
    private boolean fromEasterEgg=false;

    /**
     * The parent fragment, cast in onCreate; it receives this page's scroll deltas only while this
     * page is the driver.
     */
    private BracketsScrollInterface scrollInterface;
    private int pagerPosOfFragment;
    private RecyclerView recyclerView;
    private ProgressBar mLoadingIcon;
    /**
     * Cell ids in display order. Ids for which the container has no BracketUIModel are dropped
     * from the adapter list, so adapter positions can differ from indexes here.
     */
    private List<Integer> orderedCellIds;
    /**
     * The RecyclerView's own item animator, captured when the adapter is first set, so
     * setCurrentPos can restore it after removing it.
     */
    private RecyclerView.ItemAnimator animator;
    /**
     * True only from a setCurrentPos call until its delayed runnable runs; only binds inside that
     * window animate cell heights.
     */
    boolean canAnimateData = false;
    /**
     * Picks the starting height of cells on pages other than the selected one: the full two-slot
     * height when true, a single slot when false.
     */
    boolean isRightToLeft ;

    /**
     * The list is cast to ArrayList for the Bundle, so callers must pass an ArrayList or a
     * ClassCastException is thrown.
     */
    public static BracketsRoundFragment newInstance(int pagerPosition, List<Integer> orderedCellIds){
        BracketsRoundFragment fragment = new BracketsRoundFragment();
        Bundle args = new Bundle();
        args.putInt("pagerPosOfFragment",pagerPosition);
        args.putIntegerArrayList("orderedCellIds", (ArrayList<Integer>) orderedCellIds);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores only the round id; onCreate then asks the container for that round's ordered cells.
     */
    public static BracketsRoundFragment newInstance(int pagerPosition, int roundId){
        BracketsRoundFragment fragment = new BracketsRoundFragment();
        Bundle args = new Bundle();
        args.putInt("pagerPosOfFragment",pagerPosition);
        args.putInt("roundId",roundId);
        fragment.setArguments(args);
        return fragment;
    }

    public BracketsRoundFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Walks up the parent chain, and the first ancestor implementing the listener wins.
        Fragment fd= this.getParentFragment();
        while (fd != null){
            if(fd instanceof GameListFragment.OnListFragmentInteractionListener) {
                mListener = (GameListFragment.OnListFragmentInteractionListener) fd;
                break;
            }
            fd = fd.getParentFragment();
        }
        if(mListener == null){
            fromEasterEgg = true;
        }
        // A fresh page lays out as the selected page (offset 0) until setCurrentPos gives it
        // another offset.
        posRelativeToSelectedPage =0;
        pagerPosOfFragment = getArguments().getInt("pagerPosOfFragment");

        // The parent must implement BracketsScrollInterface here and must be a
        // BracketsContainerFragment for the casts elsewhere, or a ClassCastException is thrown.
        scrollInterface = (BracketsScrollInterface) getParentFragment();
        orderedCellIds = getArguments().getIntegerArrayList("orderedCellIds");
        // A page made from a round id takes that round's cells from the container.
        if (orderedCellIds == null) {
            orderedCellIds = ((BracketsContainerFragment) getParentFragment()).getOrderedCellIds(getArguments().getInt("roundId"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bracket_round, container,false);
    }

    /**
     * Unregisters from the container, the counterpart of the registration in onViewCreated, so the
     * container stops calling into a page whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BracketsContainerFragment)getParentFragment()).removeScrollInter(pagerPosOfFragment,this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registers with the container under this pager position before the adapter exists, so
        // position and scroll calls can reach the page from then on.
        super.onViewCreated(view, savedInstanceState);
        ((BracketsContainerFragment)getParentFragment()).addScrollInter(pagerPosOfFragment,this);
        // The spinner shows and the list stays hidden until the runnable posted in setAdapterData
        // swaps them.
        mLoadingIcon = (LoadingIcon) view.findViewById(R.id.bracket_loading_icon);
        mLoadingIcon.setVisibility(View.VISIBLE);
        recyclerView= view.findViewById(R.id.recycler);

        recyclerView.setVisibility(View.GONE);
        // Only the page that started the scroll receives touches until the scroll settles
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consumes the touch when another page is driving a scroll that is not yet idle.
                // Example: page 2 is flinging (scrollState 2), so a touch on page 3 is swallowed;
                // once the state is 0, the touch makes page 3 the driver.
                if(selected!= pagerPosOfFragment &&scrollState!=0){
                    return true;
                }
                selected= pagerPosOfFragment;
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the driving page records scroll state, plus the idle state while no page
                // drives. The other pages move through scrollBy and would otherwise overwrite it.
                if(selected == pagerPosOfFragment || (selected == -1 && newState == RecyclerView.SCROLL_STATE_IDLE))
                    scrollState = newState;
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Only the driver forwards deltas. The scrollBy calls on the other pages also fire
                // onScrolled there, but selected differs, so nothing is echoed back. Forwarding is
                // posted so it runs after this callback returns.
                if(pagerPosOfFragment==selected)
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollInterface.onRoundScrolled(BracketsRoundFragment.this,dx,dy);
                        }
                    });
            }
        });
        setAdapterData();
    }

    private int posRelativeToSelectedPage;
    private boolean hasSeries;
    /**
     * Example: the selected page (offset 0) is a round with no series and the next round has 2, so
     * hasSeries is true and its cells use the 142dp base. With a null container, the previous
     * value is kept.
     */
    private void setHasSeries(BracketsContainerFragment bracketsContainerFragment){
        if(bracketsContainerFragment!=null) {
            hasSeries = false;
            int series = bracketsContainerFragment.getSeriesForRound(pagerPosOfFragment);
            int seriesPre = bracketsContainerFragment.getSeriesForRound(pagerPosOfFragment - 1);
            int seriesFuture = bracketsContainerFragment.getSeriesForRound(pagerPosOfFragment + 1);
            if (series > 0)
                hasSeries = true;
            else if (posRelativeToSelectedPage == 1 && seriesPre > 0)
                hasSeries = true;
            else if (posRelativeToSelectedPage == 0 && seriesFuture > 0)
                hasSeries = true;
        }
    }
    @Override
    public void onDataUpdated() {
        // Does nothing before the view and adapter exist, because the first list is built in
        // setAdapterData.
        if(recyclerView!=null && recyclerView.getAdapter() != null) {
            List<CellRecyclerItem> list = new ArrayList<>();
            BracketsContainerFragment bracketsContainerFragment = (BracketsContainerFragment) getParentFragment();
            for (Integer i : orderedCellIds) {
                CellRecyclerItem cellRecyclerItem = getCellRecyclerItem(bracketsContainerFragment, i);
                if (cellRecyclerItem != null) {
                    list.add(cellRecyclerItem);
                }
            }
            // Runs before the rebinding so the new cell heights use the updated hasSeries.
            setHasSeries(bracketsContainerFragment);
            roundCellsRecyclerAdapter.cellRecyclerItems = list;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Returns null when the container has no model for the id. A Game is looked up only for cells
     * whose type is not "default" and that have game ids, using show_game_index to choose which
     * id.
     */
    private CellRecyclerItem getCellRecyclerItem(BracketsContainerFragment bracketsContainerFragment, int i) {
        BracketUIModel bracketUIModel = bracketsContainerFragment.getBracketUIModel(i);
        if(bracketUIModel!=null) {
            Game game = null;
            if (!LibHelper.isEmpty(bracketUIModel.gameCell.game_ids) && !"default".equalsIgnoreCase(bracketUIModel.gameCell.cell_type)) {
                game = bracketsContainerFragment.getGame(bracketUIModel.gameCell.game_ids.get(bracketUIModel.gameCell.show_game_index));
            }
            return new CellRecyclerItem(bracketUIModel, game);
        }
        return null;
    }

    private RoundCellsRecyclerAdapter roundCellsRecyclerAdapter;
    /**
     * Static, so shared by every instance: selected is the pager position of the driving page, or
     * -1 after setCurrentPos; scrollState is the driver's RecyclerView scroll state.
     */
    private static int selected;
    private static int scrollState;
    /**
     * The first call builds the list and the adapter; later calls keep the same list and only
     * rebind the existing rows.
     */
    private void setAdapterData() {
        BracketsContainerFragment bracketsContainerFragment = (BracketsContainerFragment) getParentFragment();
        setHasSeries(bracketsContainerFragment);
        if(recyclerView.getAdapter() == null) {
            List<CellRecyclerItem> list = new ArrayList<>();
            for (Integer i : orderedCellIds) {
                CellRecyclerItem cellRecyclerItem = getCellRecyclerItem(bracketsContainerFragment, i);
                if (cellRecyclerItem != null) {
                    list.add(cellRecyclerItem);
                }
            }
            roundCellsRecyclerAdapter = new RoundCellsRecyclerAdapter(list, getContext());
            recyclerView.setAdapter(roundCellsRecyclerAdapter);

            // Posted, so the list appears and the spinner hides on a later turn of the main thread
            // rather than inside onViewCreated.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.VISIBLE);
                    mLoadingIcon.setVisibility(View.GONE);
                }
            });
            // Taken after the adapter is attached and kept for setCurrentPos to restore.
            animator = recyclerView.getItemAnimator();
        }else {
            // Rebinding every row re-runs bindChanges, so heights and markers follow the new
            // posRelativeToSelectedPage and hasSeries.
            recyclerView.getAdapter().notifyItemRangeChanged(0, recyclerView.getAdapter().getItemCount());
        }
    }

    @Override
    public void onRoundScrolled(BracketsScrollInterface roundFragment, int dx, int dy) {
        LibHelper.log("TreeFragment-"+pagerPosOfFragment,"onRoundScrolled ");
        recyclerView.scrollBy(dx,dy);
    }

    @Override
    public int getFirstVisiblePos() {
        LinearLayoutManager linearLayoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
       // Needs a LinearLayoutManager; it returns RecyclerView.NO_POSITION (-1) when no item is
       // completely visible.
       return linearLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int getPagePosition() {
        return pagerPosOfFragment;
    }

    @Override
    public void setCurrentPos(int posRelativeToSelectedPage, final int scrollPos, boolean isRightToLeft) {
        if(recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().endAnimations();
        }
        recyclerView.setItemAnimator(null);

        canAnimateData = true;
        this.isRightToLeft = isRightToLeft;
        int previousPos = this.posRelativeToSelectedPage;

        this.posRelativeToSelectedPage = posRelativeToSelectedPage;
        selected = -1;
        // The rebind is skipped only when the page was selected and stays selected (0 to 0), since
        // its layout would not change.
        if(previousPos != 0 || posRelativeToSelectedPage != 0)
            setAdapterData();

        // The 300 ms delay is longer than the 250 ms height animation, so the jump to scrollPos
        // and the restored animator come after the heights settle.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                canAnimateData=false;
                LinearLayoutManager linearLayoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(scrollPos,0);
                recyclerView.setItemAnimator(animator);
            }
        },300);
        LibHelper.log("TreeFragment-"+pagerPosOfFragment,"setCurrentPos "+posRelativeToSelectedPage +" "+scrollPos);
    }

    @Override
    public void setScrollTo(int position) {
        //nothing to do
    }

    /**
     * Holds one bracket row: the game cell holder, the connector markers, the full-series button
     * and the group title. The constructor zeroes all four margins of the cell's inner layout.
     */
    class VH extends RecyclerView.ViewHolder{
        GameCellViewHolder gameCellViewHolder;
        View markerTop, markerBottom, fullSeriesView;
        TextView groupName;
        int position =-1;
        int type;
        VH(View v, int type){
            super(v);
            View gameCellView = v.findViewById(R.id.game_cell_layout);
            this.type=type;
            gameCellViewHolder = roundCellsRecyclerAdapter.createGameCellViewHolder(gameCellView, type);
            markerBottom = v.findViewById(R.id.marker_bottom);
            markerTop = v.findViewById(R.id.marker_top);

            groupName = v.findViewById(R.id.round_name);
            fullSeriesView = v.findViewById(R.id.view_full_series);

            // Assumes the game cell's item view is a ViewGroup whose first child is a
            // RelativeLayout inside a FrameLayout, or the casts fail.
            final RelativeLayout relativeLayout = (RelativeLayout) ((ViewGroup) gameCellViewHolder.itemView).getChildAt(0);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)relativeLayout.getLayoutParams();

            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        }
        /**
         * Computes a start height (baseHeight), a target height (animToHeight) and a final
         * gravity, binds the cell by type, then either animates or jumps to the target.
         */
        void bindChanges(final int position){
            ((RelativeLayout)this.itemView).setGravity(Gravity.CENTER_VERTICAL);
            final CellRecyclerItem cri = roundCellsRecyclerAdapter.cellRecyclerItems.get(position);
            if("series".equalsIgnoreCase(cri.uiModel.gameCell.cell_type)) {
                        ((RelativeLayout.LayoutParams) markerBottom.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.view_full_series);
                    }else{
                        ((RelativeLayout.LayoutParams) markerBottom.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.game_cell_layout);
            }
            // Base slot height in dp: 142 when hasSeries is set, otherwise 100.
            int itemD =100;
            if(hasSeries){
                itemD =142;
            }
            //get item heights
            final int animToHeight, baseHeight, gravity;
            // Selected page with several cells, hasSeries false and no group title: animToHeight
            // is px(100) and baseHeight is px(200). Even rows sit at the bottom and odd rows at
            // the top, so each pair meets at the line between them.
            if(posRelativeToSelectedPage==0 && roundCellsRecyclerAdapter.cellRecyclerItems.size()>1){
                animToHeight = LibHelper.pxFromDp(itemD + (Helper.isEmpty(cri.uiModel.groupTitle)? 0:25));
                baseHeight = animToHeight * 2;
                if(position%2 == 0){
                    gravity =Gravity.BOTTOM;
                }else{
                    gravity =Gravity.TOP;
                }
            }else {
                // Other pages: with both parent titles set, addToHeight is 35+25=60 and, with
                // hasSeries false, animToHeight is px(260); baseHeight is px(260) when
                // isRightToLeft, else px(160). Only the second title set gives 10+25=35.
                // parentCellTitles needs at least two entries.
                int addToHeight =10;
                if(!Helper.isEmpty(cri.uiModel.parentCellTitles[0]))
                    addToHeight=35;
                if(!Helper.isEmpty(cri.uiModel.parentCellTitles[1]))
                    addToHeight+=25;

                animToHeight = LibHelper.pxFromDp(itemD * 2 + addToHeight);
                baseHeight = isRightToLeft ? animToHeight : LibHelper.pxFromDp(itemD + addToHeight);
                gravity = Gravity.CENTER_VERTICAL;
            }

            // "series" and "game" bind the looked-up Game, "empty" hides the cell but keeps its
            // space, and any other type binds the raw cell data.
            switch (cri.uiModel.gameCell.cell_type){
                case"series":
                    GameCellViewHolder.Params params = new GameCellViewHolder.Params();
                    params.setPosition(position).setCellType(type)
                            .setShowSpoilers(true).setOddsEnabled(true);
                    fullSeriesView.setVisibility(View.VISIBLE);
                    gameCellViewHolder.mView.setVisibility(View.VISIBLE);
                    gameCellViewHolder.bindViewHolder(cri.game, new FragmentInteractionListenerImpl(mListener, true,fromEasterEgg), params);
                    break;
                case "game":
                    params = new GameCellViewHolder.Params();
                    params.setPosition(position).setCellType(type)
                            .setShowSpoilers(true).setOddsEnabled(true);
                    fullSeriesView.setVisibility(View.GONE);
                    gameCellViewHolder.mView.setVisibility(View.VISIBLE);
                    gameCellViewHolder.bindViewHolder(cri.game, new FragmentInteractionListenerImpl(mListener, true,fromEasterEgg), params);
                    break;
                case "empty":
                    fullSeriesView.setVisibility(View.GONE);
                    gameCellViewHolder.mDefaultTeamsLayout.setVisibility(View.INVISIBLE);
                    gameCellViewHolder.mView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    fullSeriesView.setVisibility(View.GONE);
                    gameCellViewHolder.mView.setVisibility(View.VISIBLE);
                    gameCellViewHolder.bindView(cri.uiModel.gameCell.data);
            }
            gameCellViewHolder.hideDataForBracket();
            // The group title shows only on the selected page: left-aligned when the round has
            // several cells, centered when it has one.
            if(!LibHelper.isEmpty(cri.uiModel.groupTitle) && posRelativeToSelectedPage ==0){
                groupName.setVisibility(View.VISIBLE);
                groupName.setText(cri.uiModel.groupTitle);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupName.getLayoutParams();
                if(roundCellsRecyclerAdapter.cellRecyclerItems.size()>1){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                }else{
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }else{
                groupName.setVisibility(View.GONE);
            }
            fullSeriesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads getAdapterPosition when clicked rather than the bound position, so a
                    // row that was later rebound still sends its current cell's game ids.
                    CellRecyclerItem cellRecyclerItem = roundCellsRecyclerAdapter.cellRecyclerItems.get(getAdapterPosition());
                    ((BracketsContainerFragment)getParentFragment()).onViewFullSeriesSelected(cellRecyclerItem.uiModel.gameCell.game_ids);
                }
            });

            this.position = position;
            // Starts at the pre-animation height; the branch below either animates from here or
            // jumps to the target.
            this.itemView.setMinimumHeight(baseHeight);

            // Animates only inside the setCurrentPos window, only at offset 0 or 1, and never on
            // the last round. Example: with totalRounds 4, page 3 always takes the else branch.
            if(canAnimateData && (posRelativeToSelectedPage==0 ||posRelativeToSelectedPage==1) && pagerPosOfFragment != BracketsContainerFragment.totalRounds -1){
                ValueAnimator heightAnim = ValueAnimator.ofInt(baseHeight,animToHeight);
                heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        itemView.setMinimumHeight(value);
                    }
                });
                heightAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Markers stay hidden while the height changes and are decided again when
                        // it ends.
                        markerBottom.setVisibility(View.GONE);
                        markerTop.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Markers show only at offset 1, or on the last round when it is selected.
                        // Each one is INVISIBLE, keeping its space, when its parent is empty, null
                        // or an id at or above EMPTY_CELL_OFFSET. Gravity changes only here; until
                        // the animation ends, the row stays centered.
                        if(cri.uiModel == null || !(posRelativeToSelectedPage==1 ||(pagerPosOfFragment == BracketsContainerFragment.totalRounds -1&& posRelativeToSelectedPage==0))){
                            markerBottom.setVisibility(View.GONE);
                            markerTop.setVisibility(View.GONE);
                        }else {
                            markerTop.setVisibility((cri.uiModel.isParentEmpty[0] || cri.uiModel.parentCellIds[0]== null || cri.uiModel.parentCellIds[0] >= BracketUIModel.EMPTY_CELL_OFFSET)?View.INVISIBLE:View.VISIBLE);
                            markerBottom.setVisibility((cri.uiModel.isParentEmpty[1] || cri.uiModel.parentCellIds[1]== null || cri.uiModel.parentCellIds[1] >= BracketUIModel.EMPTY_CELL_OFFSET)?View.INVISIBLE:View.VISIBLE);
                        }

                        ((RelativeLayout)itemView).setGravity(gravity);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                heightAnim.setDuration(250);
                heightAnim.start();
            }else {
                // Without animation the row takes the target height at once and keeps
                // CENTER_VERTICAL, since the computed gravity is applied only in onAnimationEnd.
                itemView.setMinimumHeight(animToHeight);
                if(cri.uiModel == null || !(posRelativeToSelectedPage==1 ||(pagerPosOfFragment == BracketsContainerFragment.totalRounds -1&& posRelativeToSelectedPage==0))){
                    markerBottom.setVisibility(View.GONE);
                    markerTop.setVisibility(View.GONE);
                }else {
                    markerTop.setVisibility((cri.uiModel.isParentEmpty[0] || cri.uiModel.parentCellIds[0]== null || cri.uiModel.parentCellIds[0] >= BracketUIModel.EMPTY_CELL_OFFSET)?View.INVISIBLE:View.VISIBLE);
                    markerBottom.setVisibility((cri.uiModel.isParentEmpty[1] || cri.uiModel.parentCellIds[1]== null || cri.uiModel.parentCellIds[1] >= BracketUIModel.EMPTY_CELL_OFFSET)?View.INVISIBLE:View.VISIBLE);
                }
            }
        }
    }
    /**
     * One adapter row: the UI model and its Game, which is null for "default" cells or cells
     * without game ids.
     */
    static class CellRecyclerItem{
        Game game;
        BracketUIModel uiModel;
        CellRecyclerItem(BracketUIModel uiModel, Game game){
            this.game = game;
            this.uiModel = uiModel;
        }
    }
    /**
     * onDataUpdated replaces its cellRecyclerItems list directly before notifying.
     */
    class RoundCellsRecyclerAdapter extends RecyclerView.Adapter<VH> {
        List<CellRecyclerItem> cellRecyclerItems;
        Context context;
        RoundCellsRecyclerAdapter(List<CellRecyclerItem> cellRecyclerItems, Context context) {
            this.cellRecyclerItems = cellRecyclerItems;
            this.context = context;
        }
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bracket, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bindChanges(position);
        }

        @Override
        public int getItemCount() {
            return cellRecyclerItems.size();
        }

        /**
         * "game" and "series" rows take the type that GameCellViewHolder derives from their Game,
         * "empty" rows 0, and other types or null items 1; the type is passed on to VH and then to
         * createViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            CellRecyclerItem cellRecyclerItem = this.cellRecyclerItems.get(position);
            if(cellRecyclerItem!=null) {
                switch (cellRecyclerItem.uiModel.gameCell.cell_type) {
                    case "game":
                    case "series":
                        return GameCellViewHolder.getItemViewType(cellRecyclerItems.get(position).game);
                    case"empty":
                        return 0;
                }
            }
            return 1;
        }

        /**
         * Called from the VH constructor with the row's view type.
         */
        private GameCellViewHolder createGameCellViewHolder(View root, int type) {
            return GameCellViewHolder.createViewHolder(root,type);
        }
    }
}
