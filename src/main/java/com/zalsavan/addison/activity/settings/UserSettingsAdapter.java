/*
 * Renders a settings screen as a RecyclerView whose rows come from a list of UserSettings models,
 * each carrying an integer type that doubles as the view type. Divider lines and section titles
 * are built in code. Every other type inflates one shared row layout and shows or hides its
 * switch, text, home-selector, medals and reorder panels according to the type. User actions flow
 * back through UserSelectedListener: a switch toggle first updates the model's isOn and then
 * reports it, a tap on a text row reports that row's model, and a reorder tap reports a freshly
 * built model carrying a tag. The list and its models are shared with the caller and changed in
 * place, and toggling the row tagged "alerts" enables or disables the rows tagged "editorial" and
 * "player_alerts".
 */
package com.zalsavan.addison.activity.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.onboarding.HomePageSelectorFragment;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.SliderSwitchViewHandler;

import java.util.List;

public class UserSettingsAdapter extends RecyclerView.Adapter<UserSettingsAdapter.UserSettingsVH>{

    /**
     * Held by reference: switch toggles write isOn and isEnabled into these models, so the
     * caller's list reflects the user's choices.
     */
    private List<UserSettings> userSettings;
    private UserSelectedListener selectedListener;
    /**
     * Theme text colours resolved once in the constructor; setTextColors uses primaryColor for the
     * active side of a switch and secondaryColor for the inactive or disabled side.
     */
    private @ColorInt int primaryColor, secondaryColor;


    public UserSettingsAdapter(List<UserSettings> userSettings, UserSelectedListener selectedListener, Context context) {
        this.userSettings = userSettings;
        this.selectedListener = selectedListener;
        // The order of this array fixes the getColor indices below: 0 is the primary text colour
        // and 1 the secondary, and either falls back to black if the theme does not resolve it.
        int[] colorAttrs = new int[] { R.attr.textColorPrimary, R.attr.textColorSecondary };

        TypedArray ta = context.getTheme().obtainStyledAttributes(colorAttrs);

        primaryColor = ta.getColor(0, Color.BLACK);
        secondaryColor = ta.getColor(1, Color.BLACK);
        // The TypedArray must be recycled after reading; both colours are already stored in int
        // fields, so nothing reads it afterwards.
        ta.recycle();
    }

    @NonNull
    @Override
    public UserSettingsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Divider rows carry no data, so they get a plain view and the one-argument holder, which
        // leaves every child field null; this is why onBindViewHolder returns early for them.
        if (viewType == UserSettings.SETTING_TYPE_LINE){
            View view = new View(parent.getContext());
            view.setBackgroundColor(Color.LTGRAY);
            // A full-width 1dp rule with a 20dp gap above it; the thin variant below differs only
            // in its 0.5dp height.
            RecyclerView.LayoutParams layoutParams= new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.pxFromDp(1));
            layoutParams.setMargins(0, Helper.pxFromDp(20), 0, 0);
            view.setLayoutParams(layoutParams);
            return new UserSettingsVH(view);
        }
        if (viewType == UserSettings.SETTING_TYPE_LINE_THIN){
            View view = new View(parent.getContext());
            view.setBackgroundColor(Color.LTGRAY);
            RecyclerView.LayoutParams layoutParams= new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.pxFromDp(0.5f));
            layoutParams.setMargins(0, Helper.pxFromDp(20), 0, 0);
            view.setLayoutParams(layoutParams);
            return new UserSettingsVH(view);
        }

        // A section title is a single centred text view that serves as itemView itself, which is
        // why binding casts holder.itemView instead of using a holder field.
        if (viewType == UserSettings.SETTING_TYPE_SECTION_TITLE){
            CustomTextView view = new CustomTextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextStyle(R.style.user_setting_title_header);
            view.setTextColor(primaryColor);
            RecyclerView.LayoutParams layoutParams= new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = Helper.pxFromDp(20);
            layoutParams.setMargins(margin, margin, margin, 0);
            view.setLayoutParams(layoutParams);
            return new UserSettingsVH(view);
        }
        // All remaining types (switch, click, home selector, medals, reorder) share one inflated
        // layout; passing viewType lets the holder constructor choose which panel to reveal.
        return new UserSettingsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_settings, parent, false),viewType);
    }

    @Override
    public void onBindViewHolder(final UserSettingsVH holder, int position) {
        final UserSettings userSetting = userSettings.get(position);
        if (userSetting.type == UserSettings.SETTING_TYPE_SWITCH) {

            holder.off.setText(userSetting.offText);
            holder.on.setText(userSetting.onText);

            holder.slider.setVisibility(View.VISIBLE);
            holder.other.setVisibility(View.GONE);

            // The listener is detached before setChecked because a recycled holder still carries
            // the previous row's listener, which would otherwise fire, write isOn into the wrong
            // model and report a change the user never made.
            holder.aSwitch.setOnCheckedChangeListener(null);
            holder.aSwitch.setChecked(userSetting.isOn);
            holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs first, so this row's model is updated and reported before any dependent
                    // rows change.
                    holder.onCheckedChanged(buttonView,isChecked);

                    // The position is read when the switch changes, not captured at bind time, so
                    // it still resolves to the right model if rows have moved since binding.
                    UserSettings userSetting = userSettings.get(holder.getAdapterPosition());
                    // Turning the "alerts" row off disables every row tagged "editorial" or
                    // "player_alerts", and turning it on enables them again; notifyItemChanged
                    // rebinds those rows so their switches and label colours pick up the new
                    // isEnabled.
                    if (userSetting != null && "alerts".equalsIgnoreCase(userSetting.tag)){
                        for (int index = 0; index < userSettings.size(); index++){
                            UserSettings userSettingUpdate = userSettings.get(index);
                            if (userSettingUpdate != null && ("editorial".equalsIgnoreCase(userSettingUpdate.tag) || "player_alerts".equalsIgnoreCase(userSettingUpdate.tag))){
                                userSettingUpdate.setEnabled(isChecked);
                                notifyItemChanged(index);
                            }
                        }
                    }
                }
            });

            // Example: isOn true with isEnabled false leaves both labels in secondaryColor and the
            // switch untappable.
            holder.setTextColors( userSetting.isOn,userSetting.isEnabled);
            holder.aSwitch.setEnabled(userSetting.isEnabled);
        } else  if (userSetting.type == UserSettings.SETTING_TYPE_HOME_SELECTOR) {
            // The helper fills the home selector panel, and the row then falls through to the
            // message and last-row handling below.
            holder.viewHelper.bindData();
        }else  if (userSetting.type == UserSettings.SETTING_TYPE_LINE
                || userSetting.type == UserSettings.SETTING_TYPE_LINE_THIN) {
            // Returning here matters: these holders have no spoilersMessage or extraView, so
            // falling through would dereference null fields.
            return;
        }else  if (userSetting.type == UserSettings.SETTING_TYPE_SECTION_TITLE) {
            CustomTextView textContent = ((CustomTextView)holder.itemView);
            textContent.setText(userSetting.primaryText);
            return;
        }else  if (userSetting.type == UserSettings.SETTING_TYPE_MEDALS) {
            // The medals toggle reads and writes the stored preference directly instead of the
            // row's model, and uploads the preference data after each change.
            @SuppressWarnings("all")
            SliderSwitchViewHandler sliderSwitchViewHandler = new SliderSwitchViewHandler(holder.container_excitement,null);
            sliderSwitchViewHandler.aSwitch.setChecked(UserSettingsPref.getInstance().isOlyMedalCountsEnabled());
            sliderSwitchViewHandler.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                    UserSettingsPref.getInstance().setOlyMedalCountsEnabled(enabled);
                    Helper.uploadPreferenceData();
                }
            };
            return;
        }else  if (userSetting.type == UserSettings.SETTING_TYPE_REORDER) {
            // Each of the five tappable areas reports a new REORDER model whose tag names the list
            // to reorder, and the listener decides from that tag what to open. Building each model
            // also advances UserSettings.counter.
            holder.reorderContainer.findViewById(R.id.reorder_fav_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings favorites = new UserSettings(UserSettings.SETTING_TYPE_REORDER);
                    favorites.tag = "fav_reorder";
                    selectedListener.onItemSelected(favorites);
                }
            });
            holder.reorderContainer.findViewById(R.id.reorder_sports_talk_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings favorites = new UserSettings(UserSettings.SETTING_TYPE_REORDER);
                    favorites.tag = "sports_talk_reorder";
                    selectedListener.onItemSelected(favorites);
                }
            });
            holder.reorderContainer.findViewById(R.id.reorder_navigation_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings nav = new UserSettings(UserSettings.SETTING_TYPE_REORDER);
                    nav.tag = "nav_reorder";
                    selectedListener.onItemSelected(nav);
                }
            });
            holder.reorderContainer.findViewById(R.id.reorder_rotoworld_columns_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings rotoworldColumns = new UserSettings(UserSettings.SETTING_TYPE_REORDER);
                    rotoworldColumns.tag = "rotoworld_reorder";
                    selectedListener.onItemSelected(rotoworldColumns);
                }
            });
            holder.reorderContainer.findViewById(R.id.reorder_homepage_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings homepage = new UserSettings(UserSettings.SETTING_TYPE_REORDER);
                    homepage.tag = "homepage_reorder";
                    selectedListener.onItemSelected(homepage);
                }
            });

        }else {


            // Click rows show only the text panel; the secondary line collapses when its text is
            // null or empty, so a title-only row has no blank gap.
            holder.slider.setVisibility(View.GONE);
            holder.other.setVisibility(View.VISIBLE);
            holder.primary.setText(userSetting.primaryText);
            holder.secondary.setText(userSetting.secondaryText);
            holder.secondary.setVisibility(TextUtils.isEmpty(userSetting.secondaryText) ? View.GONE : View.VISIBLE);
        }
        // Only switch rows built with showMessage true reveal the message, and every other row
        // hides it, which also resets views recycled from such a row.
        holder.spoilersMessage.setVisibility( userSetting.showMessage?View.VISIBLE:View.GONE);

        // extraView appears only on the final row; for example, with 12 rows it shows only at
        // position 11.
        holder.extraView.setVisibility( userSettings.size()-1 == position? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type is returned unchanged, so onCreateViewHolder receives the same
        // SETTING_TYPE_* value.
        return userSettings == null ? 0 : userSettings.get(position).type;
    }

    @Override
    public int getItemCount() {
        return userSettings == null ? 0 : userSettings.size();
    }


    /**
     * Returns the model held in the shared list, so changes to it are seen by the adapter.
     */
    public UserSettings getItem(int position) {
        return userSettings.get(position);
    }


    /**
     * Holds both shapes of row: the one-argument constructor leaves every field null, while the
     * two-argument one fills the fields from the shared layout. The holder also serves as the
     * switch's checked listener and as the click listener for the on and off labels.
     */
    class UserSettingsVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        TextView primary, secondary, on, off;
        Switch aSwitch;
        View slider, other, spoilersMessage,extraView;
        HomePageSelectorFragment.HomePageSelectorViewHelper viewHelper;
        View container_excitement;
        View reorderContainer;

        public UserSettingsVH(View itemView) {
            super(itemView);
        }

        public UserSettingsVH(View itemView, int viewType) {
            super(itemView);

            primary = (TextView) itemView.findViewById(R.id.primaryText);
            secondary = (TextView) itemView.findViewById(R.id.secText);
            on = (TextView) itemView.findViewById(R.id.on_text);
            // A tap on either label moves the switch through onClick below.
            on.setOnClickListener(this);
            off = (TextView) itemView.findViewById(R.id.off_text);
            off.setOnClickListener(this);
            slider = itemView.findViewById(R.id.slider_switch);
            other = itemView.findViewById(R.id.other);
            aSwitch = (Switch) itemView.findViewById(R.id.slider);

            // Reports the current model of a click row, looking up its position when the tap
            // happens.
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettings userSelected = userSettings.get(getAdapterPosition());
                    selectedListener.onItemSelected(userSelected);
                }
            });

            spoilersMessage = itemView.findViewById(R.id.spoilers_message);
            extraView = itemView.findViewById(R.id.extraView);

            // Each special type hides the switch and text panels and reveals its own container
            // instead.
            if (viewType == UserSettings.SETTING_TYPE_HOME_SELECTOR){
                slider.setVisibility(View.GONE);
                other.setVisibility(View.GONE);
                View view = itemView.findViewById(R.id.home_page_selector);
                view.setVisibility(View.VISIBLE);
                viewHelper = new HomePageSelectorFragment.HomePageSelectorViewHelper(view);
            }

            // container_excitement is looked up for every inflated row, but reorderContainer is
            // set only for REORDER rows and stays null for all others.
            container_excitement = itemView.findViewById(R.id.container_excitement);
            if (viewType == UserSettings.SETTING_TYPE_MEDALS){
                slider.setVisibility(View.GONE);
                other.setVisibility(View.GONE);
                container_excitement.setVisibility(View.VISIBLE);
            }

            if (viewType == UserSettings.SETTING_TYPE_REORDER){
                slider.setVisibility(View.GONE);
                other.setVisibility(View.GONE);
                reorderContainer = itemView.findViewById(R.id.reorder_container);
                reorderContainer.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is written into the shared model before the labels are recoloured and
            // the change is reported, so the listener sees the updated isOn.
            UserSettings userSelected = userSettings.get(getAdapterPosition());
            userSelected.isOn = isChecked;
            setTextColors(isChecked,userSelected.isEnabled);
            selectedListener.onItemSelected(userSelected);
        }

        /**
         * A label gets primaryColor only when the row is enabled and the switch is on that label's
         * side; for example, an enabled, unchecked row gives off primaryColor and on
         * secondaryColor. Disabling the labels also blocks the taps handled in onClick.
         */
        public void setTextColors(boolean isChecked, boolean isEnabled){
            on.setTextColor(isEnabled&&isChecked ? primaryColor : secondaryColor);
            off.setTextColor( isEnabled&&!isChecked ? primaryColor : secondaryColor);

            on.setEnabled(isEnabled);
            off.setEnabled(isEnabled);

        }

        @Override
        public void onClick(View v) {
            // The guards change the switch only when the tapped side differs from its current
            // state, so a tap on the already active label does nothing.
            if (R.id.on_text == v.getId()) {
                if (!aSwitch.isChecked())
                    aSwitch.setChecked(true);
            }

            if (R.id.off_text == v.getId()) {
                if (aSwitch.isChecked())
                    aSwitch.setChecked(false);
            }

        }
    }


    /**
     * A single callback receives every user action in the list: switch changes, click-row taps and
     * reorder taps all arrive here and are told apart by type and tag.
     */
    public interface UserSelectedListener {

        void onItemSelected(UserSettings userSelected);
    }


    public static class UserSettings {
        /**
         * Each code is both a model type and the adapter's view type, so the codes must stay
         * distinct.
         */
        public static final int SETTING_TYPE_SWITCH = 1;
        public static final int SETTING_TYPE_CLICK = 2;
        public static final int SETTING_TYPE_HOME_SELECTOR = 3;
        public static final int SETTING_TYPE_LINE = 4;
        public static final int SETTING_TYPE_LINE_THIN = 8;
        public  static final int SETTING_TYPE_MEDALS = 5;
        public static final int SETTING_TYPE_REORDER = 6;
        public static final int SETTING_TYPE_SECTION_TITLE = 7;

        /**
         * Every row built advances this counter, so listPos is the row's position in the list. Call
         * creatingNewList before building a list so listPos starts at 0.
         */
        static int counter = 0;
        public int type;
        public String tag;
        public String offText;
        public String onText;
        public boolean isOn;
        /**
         * Defaults to true and is changed only through setEnabled, as the alerts cascade does.
         */
        private boolean isEnabled = true;
        /**
         * Set only by the five-argument switch constructor; binding shows spoilersMessage when it
         * is true.
         */
        private boolean showMessage;
        public String primaryText;
        public String secondaryText;

        public int listPos;

        public UserSettings(int type) {
            this.type = type;
            listPos = counter ++ ;
        }

        public UserSettings(int type,String primary) {
            this(type);
            this.primaryText = primary;
        }

        /**
         * The literal 1 is SETTING_TYPE_SWITCH: a switch row keeps the two strings as its off and
         * on labels, while any other type keeps them as primary and secondary text. Example: new
         * UserSettings("Title", "Sub", "x") gives a CLICK row with primaryText "Title" and
         * secondaryText "Sub".
         */
        private UserSettings(int type, String off, String on, String tag) {
            this.type = type;
            this.tag = tag;
            if (type == 1){
                offText = off;
                onText = on;
            }
            else {
                primaryText = off;
                secondaryText = on;
            }

            // Advances the counter here because this constructor does not chain to
            // UserSettings(int).
            listPos = counter ++ ;
        }

        public UserSettings(boolean isOn, String off, String on, String tag){
            this(SETTING_TYPE_SWITCH,off,on,tag);
            this.isOn = isOn;
        }

        public UserSettings(boolean isOn, String off, String on, String tag,boolean showMessage){
            this(SETTING_TYPE_SWITCH,off,on,tag);
            this.isOn = isOn;
            this.showMessage = showMessage;
        }

        public UserSettings(String off, String on, String tag) {
            this(SETTING_TYPE_CLICK,off,on,tag);
        }
        /**
         * The no-argument form builds the home page selector row.
         */
        public UserSettings() {
            this(SETTING_TYPE_HOME_SELECTOR);
        }


        public static void creatingNewList() {
            counter = 0;
        }

        public static UserSettings createNewLine() {
            return new UserSettings(SETTING_TYPE_LINE);
        }
        public static UserSettings createNewThinLine() {
            return new UserSettings(SETTING_TYPE_LINE_THIN);
        }

        /**
         * Returns this so the call can be chained onto a constructor while the list is being
         * built.
         */
        public UserSettings setEnabled(boolean enabled) {
            isEnabled = enabled;
            return this;
        }
    }
}
