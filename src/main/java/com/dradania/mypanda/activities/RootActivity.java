/*
 * Sends a first-time user to the presentation, or else builds the main screen: a drawer whose list
 * picks a screen or a map type, over a map fragment that stays underneath. Side menu screens
 * replace one another in a content container over the map and never go on the back stack. The
 * contextual menu does go on it, so the support back-stack count tells whether that menu is open.
 * The back key uses this count to choose between closing the menu, leaving navigation mode and
 * closing the activity.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.R;
import com.dradania.mypanda.fragments.AboutFragment;
import com.dradania.mypanda.fragments.ContextualMenuFragment;
import com.dradania.mypanda.fragments.ContextualMenuMainContentFragment;
import com.dradania.mypanda.fragments.MapFragment;
import com.dradania.mypanda.fragments.NewsFragment;
import com.dradania.mypanda.fragments.PresentationFragment;
import com.dradania.mypanda.fragments.TrainingFragment;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.managers.NavigationManager;
import com.dradania.mypanda.managers.UserPreferencesManager;

import java.util.List;

/**
 * The app's main screen: the map, the screens of the side menu over it, and the contextual menu.
 */
public class RootActivity extends AppCompatActivity {
    // The map types of the side menu's last entries, in their order
    private static final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN};
    /**
     * This is the side menu position of the first map type: position 5 selects MAP_TYPES[0] and
     * position 8 selects MAP_TYPES[3]. So side_menu_titles needs the five screen titles first,
     * then one title per map type in this order.
     */
    private static final int FIRST_MAP_TYPE_ENTRY = 5;

    /**
     * Both fields stay null when onCreate hands over to the presentation and returns early.
     */
    private DrawerLayout mDrawerLayout;
    private MapFragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presentation comes before the map on the app's first start
        if (UserPreferencesManager.getIsPresentationNeverShown(this)) {
            startActivity(new Intent(this, PresentationActivity.class));
            finish();
            // Returning before setContentView leaves the views and the map fragment unbuilt in
            // this finishing instance.
            return;
        }
        setContentView(R.layout.activity_root);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.root_drawer_layout);

        ListView sideMenu = (ListView) findViewById(R.id.root_side_menu);
        sideMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.side_menu_titles)));
        sideMenu.setOnItemClickListener(onSideMenuItemClicked);

        // After a recreation the fragment manager restores the map fragment itself, so adding a
        // new one would put a second map in the container; the old one is looked up instead.
        if (savedInstanceState == null) {
            mMapFragment = new MapFragment();
            // The map lives in the framework fragment manager, not the support one, so it never
            // counts in the back stack that onBackPressed checks.
            getFragmentManager().beginTransaction().add(R.id.root_map_container, mMapFragment).commit();
        } else {
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.root_map_container);
        }
    }

    public void openSideMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Opens the contextual menu with its main grid; the whole menu is one back-stack entry.
     */
    public void showContextualMenu() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.root_contextual_menu_container, new ContextualMenuFragment())
                .add(R.id.contextual_menu_content_fg, new ContextualMenuMainContentFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Hands the route points, travel mode and destination unchanged to the map fragment.
     */
    public void enterInNavigationMode(List<LatLng> pDirectionsPoints, NavigationManager.Modality pModality, LatLng pPoliceStationDestination) {
        mMapFragment.enterInNavigationMode(pDirectionsPoints, pModality, pPoliceStationDestination);
    }

    @Override
    public void onBackPressed() {
        // With the contextual menu closed, the back key first leaves the navigation
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mMapFragment.isInNavigationMode()) {
            mMapFragment.leaveNavigationMode();
        } else {
            // Otherwise the default handling pops the contextual menu's back-stack entry, or
            // closes the activity when no entry is left.
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called with this activity, getInstance returns the manager whose constructor asked for
        // the permission, unless another activity has taken it since; the manager ignores other
        // request codes.
        LocationManager.getInstance(this).onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Shows a screen over the map, or the map alone when screen is null.
     */
    private void showScreen(Fragment screen) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.root_content_container);
        // The transaction is not added to the back stack, so the back key never returns to a
        // previous screen. With no screen given and none shown, an empty transaction is committed.
        FragmentTransaction trx = fragmentManager.beginTransaction();
        if (screen != null) {
            trx.replace(R.id.root_content_container, screen);
        } else if (current != null) {
            trx.remove(current);
        }
        trx.commit();
    }

    private AdapterView.OnItemClickListener onSideMenuItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDrawerLayout.closeDrawers();
            switch (position) {
                case 0:
                    showScreen(null);
                    break;
                // The news needs a location. When the check fails, checkLocationAvailability has
                // already shown a toast saying why, and the current screen stays.
                case 1:
                    // The news are those of the page nearest to the user
                    if (LocationManager.getInstance(RootActivity.this).checkLocationAvailability())
                        showScreen(new NewsFragment());
                    break;
                case 2:
                    showScreen(new TrainingFragment());
                    break;
                case 3:
                    showScreen(new PresentationFragment());
                    break;
                case 4:
                    showScreen(new AboutFragment());
                    break;
                default:
                    // For example, position 6 gives index 1, the satellite map.
                    int mapType = MAP_TYPES[position - FIRST_MAP_TYPE_ENTRY];
                    // The map type is stored in the preferences and applied to the map at once;
                    // showScreen(null) then closes any screen so the map can be seen.
                    UserPreferencesManager.setMapType(RootActivity.this, mapType);
                    mMapFragment.setStyle(mapType);
                    showScreen(null);
            }
        }
    };
}
