/*
 * Shows a menu of three favorite types (team, league, game) and logs a favorites settings event
 * when its view is built. Each tap is passed to the host activity as an option id, and the host
 * decides what comes next.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;

public class SettingFavoriteOptionsFragment extends BaseSettingsFragment implements View.OnClickListener {

	private IFavoriteOptionSelected listener;

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
		// The host context must implement IFavoriteOptionSelected, or this cast throws
		// ClassCastException during attach.
		listener = ( (IFavoriteOptionSelected) context );
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_favorite_options, container, false);
		v.findViewById(R.id.fav_option_team).setOnClickListener(this);
		v.findViewById(R.id.fav_option_league).setOnClickListener(this);
		v.findViewById(R.id.fav_option_game).setOnClickListener(this);
		// Logged in onCreateView, so the event repeats each time the view is rebuilt, not on every
		// resume.
		AnalyticsTracker.getInstance().trackEvent( new TrackerEvent.TrackerEventBuilder()
																   .addAction( "Setting:Favorites" )
																   .addSection( TrackerTags.Section.SETTINGS )
																   .build() );
		return v;
	}

	@Override
	public void onClick( View v ) {
		// Maps team to 1, league to 2 and game to 3. Clicks from any other view id are ignored.
		switch ( v.getId() ) {
			case R.id.fav_option_team: {
				listener.onOptionSelected( 1 );
				break;
			}

			case R.id.fav_option_league: {
				listener.onOptionSelected( 2 );
				break;
			}

			case R.id.fav_option_game: {
				listener.onOptionSelected( 3 );
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateScreenTitle( "Favorites" );
		changeAddImageState( false );
	}


	/**
	 * The host activity implements this. optionId is one of 1, 2 or 3 as mapped in onClick.
	 */
	public interface IFavoriteOptionSelected {
		void onOptionSelected(int optionId);
	}
}
