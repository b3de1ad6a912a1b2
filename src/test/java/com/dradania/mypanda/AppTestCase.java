/*
 * Base for Robolectric tests of RootActivity. Its helpers start the activity, feed it location
 * fixes through the shadow LocationManager, tap views and grid cells, read dialogs and started
 * intents, and run the paused main looper. Each helper that acts on the UI ends with idle(), so
 * tasks posted by the action have run before the test asserts. waitFor alternates real sleeps with
 * looper time, for work that finishes on other threads or in the server process. After each test,
 * the server process, if one was started, is stopped, and PoliceStationDBManager's singleton is
 * closed and cleared.
 */
package com.dradania.mypanda;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradania.mypanda.activities.RootActivity;
import com.dradania.mypanda.fragments.MapFragment;
import com.dradania.mypanda.managers.UserPreferencesManager;
import com.dradania.mypanda.managers.database.PoliceStationDBManager;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens as a user meets them: past the first-start presentation, with or
 * without the location permission, with location fixes from the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The Robolectric application of the current test; each test gets a new one.
     */
    protected final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * Set only by startServerStandIn; null means the teardown has no server to stop.
     */
    private ServerStandIn mServer;
    /**
     * Holds the controller from the latest startRootActivity call; a second call replaces it and
     * does not destroy the first activity.
     */
    protected ActivityController<RootActivity> mRootActivityController;

    /**
     * Starts the server stand-in until the end of the test.
     */
    protected ServerStandIn startServerStandIn() throws Exception {
        mServer = ServerStandIn.start(mApplication);
        return mServer;
    }

    protected RootActivity startRootActivity(boolean locationPermission) {
        // Written before the activity is built, so reads made during its setup see false.
        UserPreferencesManager.setIsPresentationNeverShown(mApplication, false);
        if (locationPermission) {
            // With false, nothing is granted and nothing is revoked either: a grant from an
            // earlier call in the same test stays.
            shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // setup() drives the activity through create, start, resume and visible.
        mRootActivityController = Robolectric.buildActivity(RootActivity.class).setup();
        idle();
        return mRootActivityController.get();
    }

    protected void sendLocationFix(double latitude, double longitude) {
        // The app asks for at most one fix every two seconds
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both clocks are stamped so the Location carries a time like a real fix.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager locationManager = (android.location.LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    protected static GoogleMap mapOf(RootActivity activity) {
        // The map fragment is looked up through the framework FragmentManager, not the support
        // one; an empty container gives a NullPointerException.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.root_map_container)).getMap();
    }

    protected static void click(RootActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Taps the grid or list cell that shows the given text.
     */
    protected static void tapItem(RootActivity activity, int adapterViewId, int text) {
        AdapterView<?> adapterView = (AdapterView<?>) activity.findViewById(adapterViewId);
        String wanted = activity.getString(text);
        // Only laid-out children are searched, and the child index is passed as both position and
        // id, which matches the adapter position only while the first item is at the top. The
        // first cell whose texts contain the wanted string as a substring wins.
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View cell = adapterView.getChildAt(i);
            if (textsOf(cell).contains(wanted)) {
                adapterView.performItemClick(cell, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no cell shows " + wanted);
    }

    private static String textsOf(View view) {
        // A TextView ends the walk with its own text. A group joins its children's texts, each
        // followed by a newline, and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return texts.toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestDialogMessage() {
        Dialog dialog = latestDialog();
        // Null when no dialog has been shown in this test; otherwise the dialog must have the
        // standard message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void answerYes() {
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static Intent nextStartedActivity(RootActivity activity) {
        // Takes the next intent off the activity's queue of started intents, so a second call
        // returns a later one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, while the server stand-in answers.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms real sleep and 100 ms of looper time, which is about 10
        // s of wall time and 50 s of looper time. The sleep lets other threads and the server
        // process run. The final assert fails the test when the condition never held.
        for (int attempt = 0; attempt < 500 && !condition.getAsBoolean(); attempt++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each test starts with a new device, so the database helper opens that device's copy.
     */
    @After
    public void stopServerAndForgetDatabase() throws Exception {
        if (mServer != null) {
            mServer.stop();
        }
        // The field is read by name through reflection, so renaming it makes every teardown throw
        // NoSuchFieldException. Closing and nulling it makes the next test open a new instance.
        Field instance = PoliceStationDBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((PoliceStationDBManager) instance.get(null)).close();
            instance.set(null, null);
        }
    }
}
