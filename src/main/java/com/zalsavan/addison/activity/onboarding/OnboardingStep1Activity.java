/*
 * Hosts the onboarding flow in one fragment container and moves between steps as the step
 * fragments call back into the listener interfaces this activity implements. Most steps are pushed
 * onto the back stack, and a back stack listener turns the type of the visible fragment into a
 * highlighted position in a progress strip. A Google API location client connects in onStart while
 * no location is known, reads the last location shortly after connecting, and stores a zip code
 * derived from it. The flow ends by marking onboarding done in settings and starting MainActivity,
 * either after sign-in or from the final screen's next button.
 */
package com.zalsavan.addison.activity.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.accounts.AccountsSignUpOrSignInFragment;
import com.zalsavan.addison.activity.settings.accounts.AccountsSignUpSignInFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteDetailsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritePlayersFragment;
import com.zalsavan.addison.activity.settings.provider.SettingProviderChangeInfoFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.LocationManager;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;

public class OnboardingStep1Activity extends BaseSettingActivity
        implements AccountsSignUpOrSignInFragment.IUserSelectionListener,
        AccountsSignUpSignInFragment.ISignUpSignInOperationListener,
        INextButtonListener, ZipCodeFragment.IZipCodeOptionListener,
        AccessLocationFragment.ILocationAccessListener,
        SettingProviderChangeInfoFragment.IProviderChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SelectLeagueForFavoriteTeams.ILeagueSelectionListener,
        SelectedFavoritesConformation.IFavoritesConformation, ExcitementOptionsFragment.ExcitementOptionsListener {

    /**
     * Settings key set to true on both ways out of onboarding: after sign-in and after the final
     * next button.
     */
    public static final String PREF_ONBOARDING_DONE = "on_boarded";
    /**
     * True when team favorites already existed at creation; in this class it is set only in
     * onCreate.
     */
    public boolean userHasSeenTeams;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known location, set by the location step or by the client connection; while it is null,
     * onStart reconnects the client.
     */
    private Location location;
    /**
     * Hidden on every showProgress call; the step strip in progress is the indicator that is
     * actually shown.
     */
    private PercentRelativeLayout onboardingProgress;
    private ProgressBar progressBar;
    /**
     * Step indicator row whose children are enabled one at a time to mark the current step.
     */
    private LinearLayout progress;

    @Override
    protected int layoutId() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarCancelTitle.setTextStyle(R.style.back_button_text);
        progressBar = findViewById(R.id.progressBar1);
        findViewById(R.id.action_bar_container).setBackgroundColor(Color.BLACK);
        onboardingProgress = findViewById(R.id.onboarding_progress_layout);
        progress = findViewById(R.id.progress_container);
        // The client must exist before onStart, which calls connect on it without a null check
        // whenever location is null.
        setUpGoogleClient();
        updateBigLogo(true);
        updateTitleText("");
        loadWelcomeScreen();

        // Runs after every push or pop and picks the progress position from the fragment now in
        // the frame. For example, league or team selection gives position 2, and the welcome or
        // ratings screen falls through to 0, which hides the strip.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {

                BaseSettingsFragment currentFragment = (BaseSettingsFragment)
                        getSupportFragmentManager().findFragmentById(R.id.settings_frame);
                Helper.log("ONBAORD", " onBackStackChanged " + getSupportFragmentManager().getBackStackEntryCount() + " " + currentFragment);
                if (currentFragment instanceof AccessLocationFragment) {
                    showProgress(1);
                } else if ((currentFragment instanceof SelectLeagueForFavoriteTeams)
                        || (currentFragment instanceof SelectFavoriteTeams)) {
                    showProgress(2);
                } else if ((currentFragment instanceof SelectedFavoritesConformation) || (currentFragment instanceof UserFavoriteDetailsFragment)) {
                    showProgress(3);
                } else if ((currentFragment instanceof HomePageSelectorFragment) || (currentFragment instanceof UserFavoritePlayersFragment)) {
                    showProgress(4);
                }
                else {
                    showProgress(0);
                }


            }
        });
        userHasSeenTeams = !Helper.isEmpty(UserFavoritePref.getInstance().getTeamFavorites());
    }

    /*******************************
     *
     * Welcome screen
     *
     ******************************/
    private void loadWelcomeScreen() {
        // Seeds the frame only when it is empty, so a recreated activity keeps its restored
        // fragment instead of stacking a second welcome screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        if (fragment == null) {
            // Added without a back stack entry, so the welcome screen is the root and back from it
            // leaves the activity.
            replaceFragmentWithoutBackStack(new WelcomeFragment());
            resetAnyDataIfRequired();
        }
    }

    private void resetAnyDataIfRequired() {

    }

    /**
     * When new user selection is made
     */
    @Override
    public void onSignUpSelected(int signUpAppOpen) {
        // The sign-up argument is not read, and sign-up always continues to the excitement
        // options.
        replaceFragmentWithBackStack(new ExcitementOptionsFragment());
    }

    /**
     * Yes shows the ratings system, whose next button leads on like No does.
     */
    @Override
    public void onYesSelected() {
        replaceFragmentWithBackStack(new RatingsSystemFragment());
    }

    @Override
    public void onNoSelected() {
        onNextClicked(SCREEN_RATING_SYSTEM);
    }

    /**
     * When user wants to sign in
     */
    @Override
    public void onSignInSelected() {
        // Argument 3 is passed through as is, and the big logo switched on in onCreate is turned
        // off for this screen.
        replaceFragmentWithBackStack(AccountsSignUpSignInFragment
                .newInstance(3));
        updateBigLogo(false);

    }

    @Override
    public void onSignUpComplete() {
        // not required
    }

    /**
     * SignInWorkflow is complete
     * no need for back stack and goes to HOME screen
     */
    @Override
    public void onSignInComplete() {
        // already logged in, no need to go into the on boarding activity, so setting
        // the variable
        App.getApp().setInvisibleSettings(PREF_ONBOARDING_DONE, true);
        launchGuideActivity(true);
    }

    /**
     * Shared end of onboarding: it sets the default league menu, starts MainActivity, and finishes
     * this activity so that back from the main screen does not return here.
     */
    private void launchGuideActivity(boolean isSignIn) {
        UserFavoritePref.getInstance().setDefaultLeagueMenu();
        Intent guide = new Intent(this, MainActivity.class);
        // The extra is true when onboarding finished through the flow and false after sign-in.
        guide.putExtra("js_co_ob", !isSignIn);
        startActivity(guide);
        finish();
    }

    /**
     * @param clickedBtnId clicked next button id
     */
    @Override
    public void onNextClicked(int clickedBtnId) {
        // Id 0 starts the location step (step 1) and id 1 completes onboarding. Any other id is
        // ignored.
        switch (clickedBtnId) {
            case 0:
                replaceFragmentWithBackStack(new AccessLocationFragment());
                break;

            case 1:
                // Marked done before launching, as on the sign-in path.
                App.getApp().setInvisibleSettings(PREF_ONBOARDING_DONE, true);
                launchGuideActivity(false);
                break;



        }
    }

    /**
     * While signing up, Location access is granted
     *
     * @param location - gps location
     */
    @Override
    public void onLocationAccessGranted(Location location) {
        // Keeping the location stops onStart from reconnecting the client for a location that is
        // already known.
        this.location = location;
        // Opens the same provider info screen, with argument 1, that follows an entered zip code.
        replaceFragmentWithBackStack(SettingProviderChangeInfoFragment.newInstance(1));

    }

    /**
     * Location access denied
     */
    @Override
    public void onLocationAccessDenied() {
        // Clearing the location makes the next onStart reconnect the client.
        this.location = null;
        replaceFragmentWithBackStack(new ZipCodeFragment());
    }

    /**
     * Provided zip code. Update the provider if needed
     */
    @Override
    public void onZipCodeProvided() {
        // show the provider info
        replaceFragmentWithBackStack(SettingProviderChangeInfoFragment.newInstance(1));
    }

    @Override
    public void onZipCodeDenied() {
        // Without a zip code, the provider screen is skipped and the flow goes straight to league
        // selection.
        replaceFragmentWithBackStack(SelectLeagueForFavoriteTeams.newInstance());
    }

    /**
     * Provider changed by the user
     *
     * @param provider - new provider selected by the user
     */
    @Override
    public void onProviderChanged(Provider provider) {
        // The chosen provider is not read here; the flow only moves on to league selection.
        replaceFragmentWithBackStack(SelectLeagueForFavoriteTeams.newInstance());
    }


    @Override
    public void onCancelOptionSelected() {
        // The cancel option works as a skip and advances from whichever step is showing.
        handleActionBarNext();
    }

    private void handleActionBarNext() {
        // Chooses the next step from the type of the visible fragment. Types not listed here, such
        // as the welcome screen, leave nextFragmentToShow null, so nothing happens.
        BaseSettingsFragment currentFragment = (BaseSettingsFragment)
                getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        BaseSettingsFragment nextFragmentToShow = null;

        if (currentFragment instanceof SelectLeagueForFavoriteTeams) {
            // show confirmation page if there are favorites
            if (Helper.isEmpty(UserFavoritePref.getInstance().getAllFavorites())) {
                nextFragmentToShow = new HomePageSelectorFragment();
            } else {
                nextFragmentToShow = SelectedFavoritesConformation.newInstance();
            }
        } else if (currentFragment instanceof SelectedFavoritesConformation) {
            nextFragmentToShow = new HomePageSelectorFragment();
        } else if (currentFragment instanceof HomePageSelectorFragment) {
            // A selected home tab equal to 16 inserts the favorite players step before the final
            // screen; any other tab goes straight to the final screen.
            if (App.getApp().getSelectedHomeTab() == 16) {

                nextFragmentToShow = UserFavoritePlayersFragment.newInstance(1);
            } else {
                nextFragmentToShow = new ReadyToGoFragment();
            }
        } else if (currentFragment instanceof SelectFavoriteLeagues) {
            // nothing to show next

        } else if (currentFragment instanceof SelectFavoriteTeams) {
            // From team selection, skip goes back one step instead of pushing a new screen.
            getSupportFragmentManager().popBackStackImmediate();

        } else if (currentFragment instanceof AccessLocationFragment
                || currentFragment instanceof SettingProviderChangeInfoFragment) {
            nextFragmentToShow = SelectLeagueForFavoriteTeams.newInstance();

        } else if (currentFragment instanceof UserFavoritePlayersFragment) {
            nextFragmentToShow = new ReadyToGoFragment();

        }
        if (nextFragmentToShow != null)
            replaceFragmentWithBackStack(nextFragmentToShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Helper.log("OAS1", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
        // Only the location and welcome steps get the result passed to them directly; for any
        // other fragment, the inherited activity handling runs.
        Fragment locationFragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        if ((locationFragment instanceof AccessLocationFragment) || (locationFragment instanceof WelcomeFragment)) {
            locationFragment.onActivityResult(requestCode, resultCode, data); // propagate it to fragment
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setUpGoogleClient() {
        // Built once; this activity receives both the connection callbacks and the failures.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on each start until a location is known, and onStop disconnects again.
        if (location == null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects a connected or connecting client, so stopping during onboarding leaves no open
        // location connection.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // The location is read 100 ms after connection through a main thread handler, not inside
        // the callback itself.
        long timeDelay = 100L;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onStop may have disconnected the client during the delay, so the connection is
                // checked again before use.
                if (!mGoogleApiClient.isConnected()) {
                    return;
                } else {
                    // getLastLocation needs the fine location permission; without it, the read is
                    // skipped and location is left as it was.
                    if (ContextCompat.checkSelfPermission(OnboardingStep1Activity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // The last location can be null when none is known, and the stored zip code is
                    // then left unchanged.
                    if (location != null) {
                        UserSettingsPref.getInstance().setProviderZip(LocationManager.getUS_Zip(OnboardingStep1Activity.this, location));
                    }
                }
            }
        }, timeDelay);

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // start leagues screen for selection
    @Override
    public void showSubLeagues(CollapsibleItemDecor collapsibleItemDecor,
                               boolean isFavorite, boolean showHeader) {

        CollapsibleItem parentCollapsed = collapsibleItemDecor.getCollapsibleItem();
        // A parent with favorite leagues but no favorite teams opens the league list. Any other
        // combination opens the team-oriented league screen with the given header flag.
        if (parentCollapsed.has_favorites_league && !parentCollapsed.has_favorites_team) {
            // IF the league has more fav leagues
            replaceFragmentWithBackStack(SelectFavoriteLeagues.newInstance(collapsibleItemDecor));
        } else {
            replaceFragmentWithBackStack(SelectLeagueForFavoriteTeams.newInstance(
                    collapsibleItemDecor, showHeader));
        }
    }

    @Override
    public void showTeams(int itemId, int leagueId, int subLeagueId,
                          boolean hideToolBarHeader, int hasFavoritesTeams) {

        // -10 marks the local teams entry
        if (itemId == -10) {
            replaceFragmentWithBackStack(SelectFavoriteTeams.newInstance(hideToolBarHeader, hasFavoritesTeams));
        } else
            replaceFragmentWithBackStack(SelectFavoriteTeams.newInstance(
                    leagueId, subLeagueId, hideToolBarHeader, hasFavoritesTeams));
    }

    @Override
    public void showTeams(int league_id, String sport_key,
                          String title, boolean has_favorites_team, int hasFavorites, String logo, boolean isVirtual) {
        replaceFragmentWithBackStack(SelectFavoriteTeams.newInstance(
                sport_key, title, has_favorites_team, hasFavorites, logo, isVirtual));
    }


    @Override
    public void onEditItemSelected(FavoriteItem favoriteItem) {
        // The second argument is 1 for favorite items of type 0 and 2 for every other type; the
        // third is always 1.
        replaceFragmentWithBackStack(UserFavoriteDetailsFragment.newInstance
                (favoriteItem, favoriteItem.type == 0 ? 1 :
                        2,
                1));
    }

    @Override
    public void onAddItemSelected(int value) {
        // Value 7 builds a local item whose children are generated from the app's collapsible
        // data, value 5 opens league selection with flag true, and any other value opens the
        // favorite leagues list.
        if (value == 7) {
            CollapsibleItemDecor collapsibleItemDecor = CollapsibleItemDecor.newLocalOlyTeamsItem();
            collapsibleItemDecor.setChildren(new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData())
                    .setIsForFavoriteTeams().setSpecialCase().generate());
            replaceFragmentWithBackStack(SelectLeagueForFavoriteTeams.newInstance(collapsibleItemDecor, true, true));
        } else if (value == 5) {
            replaceFragmentWithBackStack(SelectLeagueForFavoriteTeams.newInstance(true));
        } else {
            replaceFragmentWithBackStack(SelectFavoriteLeagues.newInstance());
        }
    }

    private void showProgress(int pos) {
        Helper.log("ONBAORD", " onBackStackChanged showProgress " + pos);
        // Zero or below hides the strip. For a positive position, only child pos-1 is enabled: pos
        // 3 enables the third child and disables the rest, and a position above the child count
        // disables all of them.
        if (pos <=0 )
            progress.setVisibility(View.GONE);
        else {
            progress.setVisibility(View.VISIBLE);
            for (int i = 0, n= progress.getChildCount(); i < n; i++) {
                progress.getChildAt(i).setEnabled(pos == i+1);
            }
        }




        // This layout is hidden on every call, whatever the position.
        onboardingProgress.setVisibility(View.GONE);
    }

    private void replaceFragmentWithoutBackStack(BaseSettingsFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_frame, fragment)
                .commitAllowingStateLoss();
    }

    private void replaceFragmentWithBackStack(BaseSettingsFragment fragment) {
        // The back stack entry is named after the fragment's simple class name. Because state loss
        // is allowed, a commit made after the state is saved still goes through but may be lost if
        // the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_frame, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Pops entries one at a time for as long as the frame holds a fragment that is not the
     * confirmation screen.
     */
    private void popBackToConfirmation() {
        do {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
            if (fragment == null) return;
            if (fragment instanceof SelectedFavoritesConformation) {
                return;
            }
            getSupportFragmentManager().popBackStackImmediate();

        } while (true);
    }


    @Override
    public void onBackPressed() {
        // The favorite players screen gets the first chance at back, and the inherited handling
        // runs only when it returns false. Every other fragment goes straight to the inherited
        // handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        if ((fragment instanceof UserFavoritePlayersFragment)) {
            if (!((UserFavoritePlayersFragment) fragment).onBackPressed())
                super.onBackPressed();
        } else {

            super.onBackPressed();
        }
    }
}
