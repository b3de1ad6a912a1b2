/*
 * Hosts a custom MapView that shows the user's position, wires the overlay buttons, and switches
 * between free browsing and a navigation mode that draws a route. Location updates arrive from the
 * shared LocationManager instance through the listener interface. While mLockedCamera is set, the
 * camera follows each update; a drag on the map clears it until the location button or entering
 * car navigation sets it again. mNavigationModality holds the navigation state, and
 * setNavigationModality is the single place that shows or hides the navigation buttons and
 * recenters the map. The public methods use mMapView, so they need onCreateView to have run first.
 */
package com.dradania.mypanda.fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.R;
import com.dradania.mypanda.activities.RootActivity;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.managers.NavigationManager;
import com.dradania.mypanda.managers.UserPreferencesManager;
import com.dradania.mypanda.views.MapView;

import java.util.List;

public class MapFragment extends Fragment implements LocationManager.LocationManagerListener, MapView.OnDragListener, MapView.OnRotateListener{
	private LocationManager mLocationManager;
	private MapView mMapView;
	/**
	 * Starts true so the camera follows the first location updates. onDrag clears it; the location
	 * button and entering CAR navigation set it again.
	 */
	private boolean mLockedCamera = true;
	/**
	 * Null outside navigation mode, which is exactly what isInNavigationMode tests.
	 */
	private NavigationManager.Modality mNavigationModality;
	private Button mExitNavigationButton;
	private ImageButton mMyLocationButton, mCompassButton, mGoogleMapButton, mPANDAButton, mSideMenuButton;
	/**
	 * Destination used to build the external navigation link. It is set on entering navigation and
	 * cleared on leaving.
	 */
	private LatLng mPoliceStationDestination;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		mGoogleMapButton = (ImageButton) rootView.findViewById(R.id.map_google_button);
		mMyLocationButton = (ImageButton) rootView.findViewById(R.id.map_mylocation_button);
		mPANDAButton = (ImageButton) rootView.findViewById(R.id.map_panda_button);
		mSideMenuButton = (ImageButton) rootView.findViewById(R.id.map_side_menu_button);
		mCompassButton = (ImageButton) rootView.findViewById(R.id.map_compass_button);
		mExitNavigationButton = (Button) rootView.findViewById(R.id.map_exit_navigation);
		// The Google Maps and exit buttons are shown only while navigating, and the compass only
		// after the map has been rotated.
		mGoogleMapButton.setVisibility(View.INVISIBLE);
		mExitNavigationButton.setVisibility(View.INVISIBLE);
		mCompassButton.setVisibility(View.INVISIBLE);

		// One shake animation, repeating forever after a 2000 ms offset, marks each menu button
		// the user has never opened. The click handlers remove it and store the flag.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setStartOffset(2000);

		if (UserPreferencesManager.getIsContextualMenuNeverOpened(getActivity()))
			mPANDAButton.setAnimation(animation);
		if (UserPreferencesManager.getIsSideMenuNeverOpened(getActivity()))
			mSideMenuButton.setAnimation(animation);


		mGoogleMapButton.setOnClickListener(onGoogleMapButtonClicked);
		mMyLocationButton.setOnClickListener(onLocationButtonClicked);
		mPANDAButton.setOnClickListener(onPANDAButtonClicked);
		mSideMenuButton.setOnClickListener(onSideMenuButtonClicked);
		mCompassButton.setOnClickListener(onCompassButtonClicked);
		mExitNavigationButton.setOnClickListener(onExitNavigationButtonClicked);

		// The my-location button keeps its layout default unless fine location permission is
		// already granted; onPermissionChanged updates it later.
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			mMyLocationButton.setVisibility(View.VISIBLE);

		mMapView = (MapView)rootView.findViewById(R.id.mapView);
		mMapView.setOnDragListener(this);
		mMapView.setOnRotateListener(this);
		// The MapView's lifecycle is driven by hand. It is resumed here at creation, and later
		// lifecycle events are forwarded from the fragment callbacks below.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			// Map initialization failures are ignored
		}

		// Pairs with removeListener in onDestroy, so updates stop reaching this fragment once it
		// is destroyed.
		mLocationManager = LocationManager.getInstance((AppCompatActivity)getActivity());
		mLocationManager.addListener(this);
	    return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationManager.removeListener(this);
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * The destination is stored before the modality changes, so the Google Maps button has
	 * coordinates as soon as it becomes visible.
	 */
	public void enterInNavigationMode(List<LatLng> pDirectionsPoints, NavigationManager.Modality pModality, LatLng pPoliceStationDestination) {
		mPoliceStationDestination = pPoliceStationDestination;
		setNavigationModality(pModality);
		mMapView.drawPath(pDirectionsPoints);
	}

	public void leaveNavigationMode() {
		setNavigationModality(null);
	}

	public boolean isInNavigationMode() {
		return mNavigationModality != null;
	}

	public GoogleMap getMap() {
		return mMapView.googleMap;
	}

	/**
	 * The value goes straight to GoogleMap.setMapType, so callers pass one of GoogleMap's MAP_TYPE
	 * constants.
	 */
	public void setStyle(int style) {
		mMapView.googleMap.setMapType(style);
	}

	/**
	 * Entering navigation shows the buttons and recenters with 60f and 18f. Leaving hides them,
	 * recenters with 0f and 15f, and clears the drawn route and destination. mLockedCamera is left
	 * as it is when leaving.
	 */
	private void setNavigationModality(NavigationManager.Modality pModality) {
		mNavigationModality = pModality;
		if (mNavigationModality != null) {
			mExitNavigationButton.setVisibility(View.VISIBLE);
			mGoogleMapButton.setVisibility(View.VISIBLE);
			// The second argument is true only in CAR modality.
			mMapView.centerOnLocation(mLocationManager.getCurrentLocation(), mNavigationModality == NavigationManager.Modality.CAR, true, 60f, 18f);
			// Only car navigation forces the camera to follow; other modalities keep whatever lock
			// state the user left.
			if (mNavigationModality == NavigationManager.Modality.CAR)
				mLockedCamera = true;
		} else {
			mExitNavigationButton.setVisibility(View.INVISIBLE);
			mGoogleMapButton.setVisibility(View.INVISIBLE);
			mMapView.centerOnLocation(mLocationManager.getCurrentLocation(), false, true, 0f, 15f);
			mMapView.clearPath();
			mPoliceStationDestination = null;
		}
	}

	// MARK: LocationManagerListener Implementation

	@Override
	public void onLocationChanged(Location pLocation, boolean pFirstTime) {
		// The marker moves on every update, whether or not the camera is locked.
		mMapView.updateUserMarkerLocation(pLocation);
		// The first fix centers the map once, even if a drag has already unlocked the camera.
		if (pFirstTime)
			mMapView.centerOnLocation(pLocation, false);
		if (mLockedCamera) {
			// In CAR mode the same parameters as setNavigationModality are used, so following
			// keeps the view it set up.
			if (mNavigationModality == NavigationManager.Modality.CAR)
				mMapView.centerOnLocation(pLocation, true, true, 60f, 18f);
			else
				mMapView.centerOnLocation(pLocation, true);
		}

	}

	@Override
	public void onPermissionChanged(boolean pPermissionGranted) {
		mMyLocationButton.setVisibility(pPermissionGranted ? View.VISIBLE : View.INVISIBLE);
	}

	private View.OnClickListener onLocationButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			// The lock is set even when location is unavailable, so the next update that arrives
			// is followed.
			mLockedCamera = true;
			if (mLocationManager.checkLocationAvailability())
				mMapView.centerOnLocation(mLocationManager.getCurrentLocation(), true);
		}
	};

	private View.OnClickListener onGoogleMapButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			// "d" for CAR and "w" for any other modality. For example, a destination of 48.85,
			// 2.35 by car gives google.navigation:q=48.85,2.35&mode=d. setPackage limits the
			// intent to the Google Maps app.
			String mode = mNavigationModality == NavigationManager.Modality.CAR ? "d" : "w";
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mPoliceStationDestination.latitude + ","+mPoliceStationDestination.longitude+"&mode="+mode);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}
	};

	private View.OnClickListener onPANDAButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			((RootActivity)getActivity()).showContextualMenu();
			// An animation still present means the hint is showing. Removing it and saving the
			// preference keeps it off on later creations.
			if(pView.getAnimation() != null) {
				pView.setAnimation(null);
				UserPreferencesManager.setIsContextualMenuNeverOpened(getActivity(), false);
			}
		}
	};

	private View.OnClickListener onSideMenuButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			((RootActivity)getActivity()).openSideMenu();
			if(pView.getAnimation() != null) {
				pView.setAnimation(null);
				UserPreferencesManager.setIsSideMenuNeverOpened(getActivity(), false);
			}
		}
	};

	private View.OnClickListener onCompassButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets both the map bearing and the icon. The compass stays hidden until the next
			// onRotate.
			mMapView.pointToNorth();
			mCompassButton.setRotation(0);
			mCompassButton.setVisibility(View.INVISIBLE);
		}
	};

	private View.OnClickListener onExitNavigationButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setNavigationModality(null);
		}
	};

	@Override
	public void onDrag(MapView pMapView) {
		// Any drag unlocks the camera, so later location updates no longer pull the view away from
		// where the user moved it.
		if (mLockedCamera)
			mLockedCamera = false;
	}

	@Override
	public void onRotate(float pAngle) {
		mCompassButton.setVisibility(View.VISIBLE);
		// The icon turns opposite to the map angle to counter the map's rotation; a pAngle of 30
		// gives a rotation of -30.
		mCompassButton.setRotation(-pAngle);
	}
}
