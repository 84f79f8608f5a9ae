/*
 * Runs the account section of settings by swapping fragments in R.id.settings_frame. On a fresh
 * start it opens the user details screen if the user is logged in, and otherwise the
 * sign-up-or-sign-in choice. The hosted fragments report each step back through the four listener
 * interfaces, and each callback decides what to replace and whether to push a back stack entry.
 * The back label follows the back stack depth, so any pushed step shows "Cancel".
 */
package com.zalsavan.addison.activity.settings.accounts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;

public class UserAccountActivity extends BaseSettingActivity implements AccountsSignUpSignInFragment.ISignUpSignInOperationListener,
																		AccountUserDetailsFragment.ISignOutListener,
																		AccountsSignUpOrSignInFragment.IUserSelectionListener,
																		AccountsSignUpSignInFragment.INextButtonListener {

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		updateBackText( "Settings" );
		updateTitleText( "Account" );
		// The label depends only on depth. Any pushed step (form or password) shows "Cancel", and
		// returning to the root screen restores "Settings".
		getSupportFragmentManager().addOnBackStackChangedListener( new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
					updateBackText( "Cancel" );
				} else {
					updateBackText( "Settings" );
				}
			}
		} );
		/**
		 * If user is already logged in go directly to user details screen. Else get the user to sign up or sign in
		 */
		if ( savedInstanceState != null ) {
			// The fragment manager restores the current step and its back stack.
		} else if ( UserSettingsPref.getInstance().isUserLoggedIn() ) {
			// Replaced without addToBackStack, so this first screen is the root and leaves the
			// back stack count at zero.
			getSupportFragmentManager().beginTransaction().replace( R.id.settings_frame, new AccountUserDetailsFragment() ).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace( R.id.settings_frame, new AccountsSignUpOrSignInFragment() ).commit();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackEvent( new TrackerEvent.TrackerEventBuilder()
																.addAction( "Settings:Account" )
																.addSection( TrackerTags.Section.SETTINGS )
																.build() );
	}

	@Override
	public void onSignUpComplete() {
		// The count is read once, and one popBackStack is queued per entry. For example, choice,
		// then sign-up form, then password gives a count of 2 and two pops. The pops are queued
		// before the replace below, so details ends up as the new root with an empty stack.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		while ( count > 0 ) {
			getSupportFragmentManager().popBackStack();
			count--;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace( R.id.settings_frame, new AccountUserDetailsFragment() );
		transaction.commit();
	}

	@Override
	public void onSignInComplete() {
		// Pops only one entry. That is the single form pushed by onSignInSelected, so the stack is
		// empty before details replaces it.
		getSupportFragmentManager().popBackStack();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace( R.id.settings_frame, new AccountUserDetailsFragment() );
		transaction.commit();
	}

	@Override
	public void onSignOutComplete() {
		// After sign-out the choice screen replaces details with no back stack entry, so it
		// becomes the root again.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace( R.id.settings_frame, new AccountsSignUpOrSignInFragment() );
		transaction.commit();
	}

	@Override
	public void onSignUpSelected( int type ) {
		FragmentTransaction transaction;
		if ( type == 0 ) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace( R.id.settings_frame, AccountsSignUpSignInFragment.newInstance( 0 ) )
						.addToBackStack( null )
					   .commit();
		} else if ( type == 1 ) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace( R.id.settings_frame, AccountsSignUpSignInFragment.newInstance( 1 ) )
					   .addToBackStack( null )
					   .commit();
		}
	}


	@Override
	public void onSignInSelected() {
		// Sign-in reuses the same form fragment with type 2 and pushes it, so back returns to the
		// choice screen.
		getSupportFragmentManager().beginTransaction().replace( R.id.settings_frame, AccountsSignUpSignInFragment.newInstance( 2 ) ).addToBackStack( null ).commit();

	}

	@Override
	public void onNextClicked( Bundle bundle ) {
		// Pushes the password step with the form's bundle, which makes the sign-up path two
		// entries deep when onSignUpComplete runs.
		getSupportFragmentManager().beginTransaction().replace( R.id.settings_frame, AccountSignUpPasswordFragment.newInstance( bundle ) ).addToBackStack( null ).commit();
	}
}
