/*
 * Shows a grid of danger types built from parallel resource arrays and sorted by descending
 * priority. Tapping a type asks the user to confirm, then shows a progress dialog and, one second
 * later, posts a danger report with the current location through APIManager. On success, or on a
 * back key press, it calls back into the enclosing ContextualMenuFragment, found through the base
 * class lookup, either to dismiss the whole menu or to swap back to the main content.
 */
package com.dradania.mypanda.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradania.mypanda.R;
import com.dradania.mypanda.adapters.ContextualMenuArrayAdapter;
import com.dradania.mypanda.managers.APIManager;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContextualMenuDangerContentFragment extends BaseMenuContentFragment implements AdapterView.OnItemClickListener {
    private GridView mGridView;
    /**
     * Holds the items in sorted order, and onItemClick reads it by grid position, so the adapter
     * order must match what the grid shows.
     */
    private ContextualMenuArrayAdapter mDangersAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contextual_menu_grid, container, false);
        mGridView = (GridView) v.findViewById(R.id.contextual_menu_main_grid_view);
        mGridView.setOnItemClickListener(this);


        // Set the number of columns according to user devices
        if (getResources().getDisplayMetrics().density > 1.5) {
            // A strict comparison: a density of 2.0 gives three columns, while exactly 1.5 falls
            // through to two.
            mGridView.setNumColumns(3);
        } else {
            mGridView.setNumColumns(2);
        }

        // Fill data into the adapter for further filling the grid view
        mDangersAdapter = new ContextualMenuArrayAdapter(getActivity(), R.layout.fragment_contextual_menu_grid_item);
        // The four arrays are read in parallel by index up to titles.length(), so ids and
        // priorities need at least that many entries. getResourceId falls back to 0 for an entry
        // that is not a resource.
        int[] ids = getResources().getIntArray(R.array.menu_dangers_ids);
        TypedArray titles = getResources().obtainTypedArray(R.array.menu_dangers_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_dangers_icons);
        int[] priorities = getResources().getIntArray(R.array.menu_dangers_priorities);
        ArrayList<ContextualMenuArrayAdapter.DangerItem> dangerItems = new ArrayList<>();
        for (int i = 0; i < titles.length(); i++) {
            dangerItems.add(mDangersAdapter.new DangerItem(ids[i], titles.getResourceId(i, 0), icons.getResourceId(i, 0), priorities[i]));
        }
        // Both TypedArrays are released once the loop is done and must not be read after this.
        titles.recycle();
        icons.recycle();
        // Order the items according to the given priority
        Collections.sort(dangerItems, new Comparator<ContextualMenuArrayAdapter.DangerItem>() {
            @Override
            public int compare(ContextualMenuArrayAdapter.DangerItem o1, ContextualMenuArrayAdapter.DangerItem o2) {
                // Gives a descending order. With o1 at priority 1 and o2 at priority 5, it returns
                // 4, so o1 sorts after o2. Collections.sort is stable, so equal priorities keep
                // their array order.
                return o2.priority - o1.priority;
            }
        });
        // Items are added only after sorting, so adapter positions follow priority order.
        mDangersAdapter.addAll(dangerItems);

        // Fill the grid
        mGridView.setAdapter(mDangersAdapter);

        // Allow back-button handling and make it return to the main menu
        v.setFocusableInTouchMode(true);
        // The key listener only receives the back key while this view holds focus, which is why it
        // is made focusable in touch mode and focused here.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the down event triggers the return, so it happens once per press. Returning
                // true consumes the key, so the activity does not also handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Restores the menu height and replaces this fragment with the main menu
                    // content.
                    getContextualMenuFragment().hideDangerItems();
                    result = true;
                }
                return result;
            }
        });

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long l) {
        final LocationManager locationManager = LocationManager.getInstance((AppCompatActivity) getActivity());
        // When location is unavailable, no dialog is shown and no report is sent from here.
        if (locationManager.checkLocationAvailability()) {
            // Declared final so that the dialog and Runnable callbacks can capture it.
            final ContextualMenuArrayAdapter.DangerItem dangerItem = (ContextualMenuArrayAdapter.DangerItem) mDangersAdapter.getItem(position);

            // Ask the user for validating the danger report
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.report_danger_confirm_title)
                    .setMessage(R.string.report_danger_confirm_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User has validated the report, show the waiting dialog while server is responding
                            final ProgressDialog waitingDialog = ProgressDialog.show(getContext(), null, getString(R.string.report_danger_waiting_message));

                            // Forge and send request to the server, and follow-up the request with handlers
                            Handler handler = new Handler();
                            // The Handler is created on the thread running the click, so the
                            // request starts there after 1000 ms, with the progress dialog already
                            // on screen.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // The location is read when the Runnable runs, after the
                                    // delay, not at the moment of the click.
                                    APIManager.getInstance(getContext()).postDanger(dangerItem.id, locationManager.getCurrentLocation(), new APIManager.Callback() {
                                        @Override
                                        public void OnSucceed(Object result) {
                                            // Show success popup if everything is good
                                            DialogUtils.showSuccessMessage(getContext(), R.string.report_danger_succeed);

                                            // Cancel the waiting dialog
                                            waitingDialog.dismiss();

                                            // Dismiss the contextual menu
                                            getContextualMenuFragment().dismiss();
                                        }

                                        // On failure, the menu stays open on the danger grid, so
                                        // the user can pick again.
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
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }
}
