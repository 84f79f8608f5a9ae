/*
 * Wraps a Google Play services location client for a host Fragment and reports every outcome
 * through the LocationChanges callback. The host drives it: start connects the client, stop
 * disconnects it and unregisters the dismiss receiver, and checkPermission begins the
 * permission-then-settings flow. The host must also forward its onRequestPermissionsResult and
 * onActivityResult calls here, because prompts and resolution dialogs are started against the
 * fragment or its activity with this class's request codes. Once connected, the client reads the
 * last known location and falls back to periodic updates; each location read is stored in
 * mLocation and passed on through updateLocation. A connection failure without a resolution shows
 * an error dialog, and its dismissal is broadcast locally and turned into onLocationAccessDenied.
 */
package com.zalsavan.addison.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LocationManager implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener{

	private static final String TAG = "TLManage";
	/**
	 * Request codes. This one is used both by the connection resolution and by the error dialog,
	 * so onActivityResult handles their results in one case; the next tags the permission prompt
	 * and the one after it the settings-change prompt.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final int ACCESS_FINE_LOCATION_REQ = 100;
	private static final int ACCESS_ENABLE_LOCATION_REQ = 101;
	/**
	 * Key under which the error code travels in the ErrorDialogFragment arguments, so the dialog
	 * can be rebuilt from its arguments alone.
	 */
	private static final String DIALOG_ERROR = "dialog_error";

	private Context mContext;
	private LocationChanges locationChanges;
	/**
	 * Last location passed to updateLocation, possibly null; null makes fetchLocation request
	 * updates and makes the settings SUCCESS branch read the last known location again.
	 */
	private Location mLocation;
	/**
	 * Once true, onConnectionFailed does nothing more. onActivityResult sets it back to false
	 * when the REQUEST_RESOLVE_ERROR result is forwarded.
	 */
	private boolean mResolvingError = false;
	private GoogleApiClient mGoogleApiClient;
	private Fragment fragment;
	/**
	 * Created lazily and registered by showErrorDialog; stop unregisters it only if it was ever
	 * created.
	 */
	private DialDismissReceiver dialDismissReciever;


	/**
	 * The context comes from the fragment, so the fragment must already be attached (getContext is
	 * null otherwise). The client is built here but not connected until start is called.
	 */
	public LocationManager(Fragment fragment, LocationChanges locationChanges) {
		mContext = fragment.getContext();
		this.fragment = fragment;
		this.locationChanges = locationChanges;
		setUpGoogleClient();
	}

	public void start(){
		mGoogleApiClient.connect();
	}

	public void stop(){
		// A client still connecting is disconnected too, so no late failure opens the error
		// dialog for a host that has already stopped.
		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) mGoogleApiClient.disconnect();
		if (dialDismissReciever != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					dialDismissReciever);
		}
	}

	private void setUpGoogleClient() {
		// The null check keeps a single client for the life of this manager.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	// Uses the last known location; if there is none, asks for location updates.
	private void fetchLocation(){
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			Location location = getLocalLocation();
			updateLocation(location);
			Helper.log(TAG," fetchLocation  mLocation "+location);
			// A null here means no last known location. Updates are then requested every 1000 ms,
			// no faster than 500 ms, and delivered to onLocationChanged, since this object is the
			// listener.
			if(mLocation== null){
				LocationRequest locationRequest = new LocationRequest();
				locationRequest.setInterval(1000);
				locationRequest.setFastestInterval(500);
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest,this);
			}
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Skips the fetch if the client is no longer connected by the time the callback runs.
		if (!mGoogleApiClient.isConnected()) return;
		fetchLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		if (!mResolvingError) {
			// With a resolution, Play services shows its own fix-up screen, and the outcome
			// reaches onActivityResult under REQUEST_RESOLVE_ERROR.
			if (connectionResult.hasResolution()) {
				try {
					mResolvingError = true;
					connectionResult.startResolutionForResult(fragment.getActivity(),
							REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the connection is retried at once;
					// mResolvingError stays true, so a second failure is ignored.
					mGoogleApiClient.connect();
					Helper.log(TAG," onConnectionFailed  "+e.getLocalizedMessage());
					e.printStackTrace();
				}
			} else {
				// No resolution is possible, so the error dialog is shown; when it is dismissed,
				// the broadcast ends up as onLocationAccessDenied through DialDismissReceiver.
				showErrorDialog(connectionResult.getErrorCode());
				mResolvingError = true;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	/**
	 * Returns null both when permission is missing and when the fused provider has no last
	 * location.
	 */
	private Location getLocalLocation(){
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		}
		return null;
	}

	private void showErrorDialog(int errorCode) {
		if (dialDismissReciever == null){
			dialDismissReciever = new DialDismissReceiver();
		}
		// This action string must match the one ErrorDialogFragment.onDismiss broadcasts, or the
		// denial is never reported.
		IntentFilter dialIntent = new IntentFilter(
				"com.zalsavan.addison.activity.onboarding.DISMISS_DIALOG");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(dialDismissReciever,
				dialIntent);
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialog.setArguments(args);
		dialog.show(fragment.getFragmentManager(), "errordialog");
	}

	/**
	 * Static, so the fragment manager can recreate it; everything it needs comes from its
	 * arguments rather than from the outer manager.
	 */
	public static class ErrorDialogFragment extends DialogFragment
	{

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			int errorCode = bundle.getInt(DIALOG_ERROR);
			// Uses REQUEST_RESOLVE_ERROR as the request code, so any resolution the user starts
			// from this dialog returns through onActivityResult like the direct resolution path.
			return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode,
					REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Helper.log(TAG," ErrorDialogFragment onDismiss ");
			// Removes this fragment, so the dialog is not shown again when the host restarts.
			super.onDismiss(dialog);
			// The manager keeps no reference to this fragment, so the dismissal is announced by
			// local broadcast instead.
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
					new Intent("com.zalsavan.addison.activity.onboarding.DISMISS_DIALOG"));
		}
	}

	/**
	 * Inner rather than static, so it can call the outer manager's onLocationAccessDenied.
	 */
	class DialDismissReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Helper.log(TAG," DialDismissReciever onReceive ");
			onLocationAccessDenied();
		}
	}

	/**
	 * updateLocation receives each location read, including null. onLocationAccessGranted is
	 * called only with a non-null location. onLocationAccessDenied covers a refused permission,
	 * unavailable settings, a declined settings prompt and a dismissed error dialog.
	 */
	public interface LocationChanges{
		void updateLocation(Location location);
		void onLocationAccessGranted(Location location);
		void onLocationAccessDenied();
	}

	/**
	 * Without permission, the fragment prompts and the flow continues in
	 * onRequestPermissionsResult; with permission, it goes straight to the settings check.
	 */
	public void checkPermission(){
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			fragment.requestPermissions(
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					ACCESS_FINE_LOCATION_REQ);
		} else {
			checkLocationSetting();
		}
	}

	private void checkLocationSetting(){
		// These are the same request parameters that fetchLocation uses: 1000 ms interval, 500 ms
		// fastest, balanced power.
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(500);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
				addLocationRequest(locationRequest);
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
						builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(@NonNull LocationSettingsResult result) {
				final Status status = result.getStatus();
				result.getLocationSettingsStates();
				Helper.log(TAG," status  "+status);
				switch (status.getStatusCode()){
					case LocationSettingsStatusCodes.SUCCESS:
						// A location already held is reused; otherwise the last known one is read.
						// If settings are fine but there is still no fix, mLocation stays null and
						// the result is reported as denied.
						if(mLocation== null){
							Location location = getLocalLocation();
							updateLocation(location);
						}
						if (mLocation != null)
							onLocationAccessGranted(mLocation);
						else onLocationAccessDenied();
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							// Asks the user to change the device settings; the answer arrives in
							// onActivityResult under ACCESS_ENABLE_LOCATION_REQ.
							status.startResolutionForResult(fragment.getActivity(),
									ACCESS_ENABLE_LOCATION_REQ);
						} catch (IntentSender.SendIntentException e) {}
						break;
					// Any status code other than these three leaves the switch without calling
					// back.
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						onLocationAccessDenied();
						break;
				}
			}
		});
	}

	/**
	 * The first parameter carries the request code. Only ACCESS_FINE_LOCATION_REQ is handled, and
	 * an empty grant array, as from an interrupted prompt, counts as denied.
	 */
	public void onRequestPermissionsResult(int resultCode,
	                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
		Helper.log(TAG, " onRequestPermissionsResult  resultCode "+resultCode
				+" permissions "+ Arrays.toString(permissions) + " grantResults "+Arrays.toString(grantResults));
		switch (resultCode){
			case ACCESS_FINE_LOCATION_REQ:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					checkLocationSetting();
				}else onLocationAccessDenied();
				break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Helper.log(TAG," onActivityResult  resultCode "+resultCode +" requestCode "+requestCode);
		switch (requestCode){
			case ACCESS_ENABLE_LOCATION_REQ:
				if(Activity.RESULT_OK == resultCode) {
					// Reports granted as the direct success path does when a location exists. With
					// none yet, the updates just requested arrive through updateLocation.
					fetchLocation();
					if (mLocation != null)
						onLocationAccessGranted(mLocation);
				}
				else onLocationAccessDenied();
				break;
			case REQUEST_RESOLVE_ERROR:
				// The flag is cleared before the result is checked, so later connection failures
				// are handled again even if the user cancelled. The client reconnects only on
				// success and only if it is not already connecting or connected.
				mResolvingError = false;
				if (Activity.RESULT_OK == resultCode && !mGoogleApiClient.isConnecting()
						&& !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
				break;
		}
	}

	/**
	 * Runs a synchronous Geocoder lookup for a single address. It returns null when there is no
	 * address, no postal code, a code that fails US_ZIP_PATTERN, or an IOException. A matching
	 * code is cut to its first five characters; for example, "12345-6789" becomes "12345" if the
	 * pattern accepts that form.
	 */
	public static String getUS_Zip(Context context, Location location){
		String zip = null;
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addressesList = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			Address address = (addressesList != null && addressesList.size() > 0) ? addressesList.get(0) : null;
			if (address != null){
				zip = address.getPostalCode();
				if (zip != null && Constants.US_ZIP_PATTERN.matcher(zip).matches()){
					zip = zip.substring(0, 5);
				}else zip = null;
			}
		} catch (IOException e) {
			Helper.log(TAG," US_Zip error "+e.getMessage());
		}
		Helper.log(TAG, " US_Zip zip " + zip);
		return zip;
	}

	/**
	 * Stores the value even when it is null, overwriting any earlier location, and always forwards
	 * it to the callback.
	 */
	private void updateLocation(Location location){
		Helper.log(TAG, " updateLocation " + location);
		mLocation = location;
		locationChanges.updateLocation(location);
	}

	private void onLocationAccessGranted(Location location){
		Helper.log(TAG, " onLocationAccessGranted " + location);
		locationChanges.onLocationAccessGranted(location);
	}

	private void onLocationAccessDenied(){
		Helper.log(TAG, " onLocationAccessDenied ");
		locationChanges.onLocationAccessDenied();
	}
}
