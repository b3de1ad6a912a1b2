package com.dradania.mypanda.fragments;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.R;
import com.dradania.mypanda.activities.RootActivity;
import com.dradania.mypanda.adapters.ContextualMenuArrayAdapter;
import com.dradania.mypanda.managers.APIManager;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.managers.NavigationManager;
import com.dradania.mypanda.managers.database.PoliceStationDBManager;
import com.dradania.mypanda.utils.dialog.DialogUtils;

import java.util.List;

/**
 * Grid of travel modalities; tapping one requests a route from the user to the nearest police
 * station.
 */
public class ContextualMenuRoutingModalityFragment extends BaseMenuContentFragment implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private ContextualMenuArrayAdapter mModalitiesAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contextual_menu_grid, container, false);

        // Create grid to display routing modalities
        mGridView = (GridView) v.findViewById(R.id.contextual_menu_main_grid_view);
        // Always two columns here, unlike the danger grid, which depends on density.
        mGridView.setNumColumns(2);
        mGridView.setOnItemClickListener(this);

        // Fill data into the adapter for later filling the grid view
        TypedArray titles = getResources().obtainTypedArray(R.array.menu_routing_modalities_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_routing_modalities_icons);
        mModalitiesAdapter = new ContextualMenuArrayAdapter(getActivity(), R.layout.fragment_contextual_menu_grid_item);
        // A missing title or icon resource resolves to 0.
        for (int i = 0; i < titles.length(); i++) {
            mModalitiesAdapter.add(mModalitiesAdapter.new Item(titles.getResourceId(i, 0), icons.getResourceId(i, 0)));
        }
        titles.recycle();
        icons.recycle();

        // Fill the grid
        mGridView.setAdapter(mModalitiesAdapter);

        // Allow back-button handling and make it return to the main menu
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getContextualMenuFragment().hideRoutingModalities();
                    result = true;
                }
                return result;
            }
        });

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
        // Get clicked item (ie. the targeted modality) and forge the corresponding logical modality to be passed to the navigation manager
        ContextualMenuArrayAdapter.Item item = mModalitiesAdapter.getItem(position);
        final NavigationManager.Modality modality;
        // Only the walking title maps to WALKING. Every other item, including any new one, maps to
        // CAR.
        if (item.title == R.string.menu_routing_modality_walking) {
            modality = NavigationManager.Modality.WALKING;
        } else {
            modality = NavigationManager.Modality.CAR;
        }

        final LocationManager locationManager = LocationManager.getInstance((RootActivity) getActivity());
        // Nothing happens if location is unavailable. The current location is read later and must
        // not be missing.
        if (locationManager.checkLocationAvailability()) {

            // Show the waiting dialog while the server is responding
            final ProgressDialog waitingDialog = ProgressDialog.show(getContext(), null, getString(R.string.routing_waiting_message));

            // Forge and send the request, and handle the corresponding callback
            Handler handler = new Handler();
            // The route request starts one second after the waiting dialog appears, and position
            // is read then rather than at tap time.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Get the coordinates of the user's current and the nearest police station location
                    LatLng userCoords = new LatLng(locationManager.getCurrentLocation().getLatitude(), locationManager.getCurrentLocation().getLongitude());
                    // Kept final so the success callback can pass the destination on to navigation
                    // mode.
                    final LatLng nearestPoliceStationCoords = PoliceStationDBManager.getInstance(getContext()).getNearestPoliceStationCoordinates(userCoords);

                    // Request to the API for receiving the corresponding shortest path
                    NavigationManager navigationManager = NavigationManager.getInstance(getContext());
                    // On success the result is the path points, handed to the root activity
                    // together with the modality and the destination.
                    navigationManager.getShortestPath(userCoords, nearestPoliceStationCoords, modality, new APIManager.Callback<List<LatLng>>() {
                        @Override
                        public void OnSucceed(List<LatLng> result) {
                            // Show the path on the map into the root activity
                            ((RootActivity) getActivity()).enterInNavigationMode(result, modality, nearestPoliceStationCoords);

                            // Cancel the waiting dialog
                            waitingDialog.dismiss();

                            // Dismiss the contextual menu
                            getContextualMenuFragment().dismiss();
                        }

                        // On failure the menu stays open and only an error popup is shown.
                        @Override
                        public void OnFailed(APIManager.Error result) {
                            // Something wrong occurred on server or app side, so do nothing more than showing an error popup
                            waitingDialog.dismiss();
                            DialogUtils.showAPIConnectionFailedError(getContext());
                        }
                    });
                }
            }, 1000);
        }
    }
}
