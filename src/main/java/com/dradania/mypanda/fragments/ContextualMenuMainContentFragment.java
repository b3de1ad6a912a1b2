/*
 * Builds a three-column grid from two resource arrays of titles and icons, and acts on the tapped
 * item's title. Routing and danger open further menus through the contextual menu fragment; any
 * other item dials the local police number. That number comes from the police station database,
 * looked up with the current fix and the country the LocationManager geocodes for it.
 */
package com.dradania.mypanda.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.R;
import com.dradania.mypanda.adapters.ContextualMenuArrayAdapter;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.managers.database.PoliceStationDBManager;

/**
 * Main grid of the contextual menu: go to the nearest police station, report a danger, or call
 * the local police.
 */
public class ContextualMenuMainContentFragment extends BaseMenuContentFragment implements AdapterView.OnItemClickListener {
    private ContextualMenuArrayAdapter mMenuAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contextual_menu_grid, container, false);
        GridView gridView = (GridView) v.findViewById(R.id.contextual_menu_main_grid_view);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(this);

        // The two arrays are paired by index: cell i gets title i and icon i, both as resource
        // ids, with 0 when an entry is not a resource.
        TypedArray titles = getResources().obtainTypedArray(R.array.menu_main_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_main_icons);
        mMenuAdapter = new ContextualMenuArrayAdapter(getActivity(), R.layout.fragment_contextual_menu_grid_item);
        for (int i = 0; i < titles.length(); i++) {
            mMenuAdapter.add(mMenuAdapter.new Item(titles.getResourceId(i, 0), icons.getResourceId(i, 0)));
        }
        gridView.setAdapter(mMenuAdapter);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
        // Actions are chosen by title resource rather than by position, so reordering the arrays
        // keeps each action with its title. Every title other than the two tested here dials the
        // police.
        int title = mMenuAdapter.getItem(position).title;
        if (title == R.string.menu_main_routing) {
            getContextualMenuFragment().showRoutingModalities();
        } else if (title == R.string.menu_main_danger) {
            getContextualMenuFragment().showDangerItems();
        } else {
            callLocalPolice();
        }
    }

    /**
     * Opens the dialer with the local police number nearest to the user.
     */
    private void callLocalPolice() {
        LocationManager locationManager = LocationManager.getInstance((AppCompatActivity) getActivity());
        if (locationManager.checkLocationAvailability()) {
            // Not null here, because checkLocationAvailability returns true only once a fix
            // exists.
            Location location = locationManager.getCurrentLocation();
            // getCountryCode can return null when geocoding fails; the value is passed on as it
            // is.
            String phoneNumber = PoliceStationDBManager.getInstance(getContext()).getLocalPhoneNumberFromLocation(
                    new LatLng(location.getLatitude(), location.getLongitude()), locationManager.getCountryCode());
            // No number is known for a country without local police rows
            if (phoneNumber == null) {
                Toast.makeText(getContext(), R.string.feature_local_police_not_available, Toast.LENGTH_LONG).show();
            } else {
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            }
        }
    }
}
