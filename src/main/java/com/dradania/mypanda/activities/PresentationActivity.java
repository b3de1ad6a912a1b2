/*
 * Puts the presentation fragment in the window's content view and waits for its start button.
 * Pressing the button clears the first-start flag that RootActivity checks, opens RootActivity and
 * closes this screen.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradania.mypanda.adapters.PresentationPageAdapter;
import com.dradania.mypanda.fragments.PresentationFragment;
import com.dradania.mypanda.managers.UserPreferencesManager;

/**
 * Shown before the map on the app's first start: the slides, then the start page, whose button
 * opens the map.
 */
public class PresentationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PresentationFragment presentationFragment = new PresentationFragment();
        presentationFragment.setOnStartListener(new PresentationPageAdapter.OnStartListener() {
            @Override
            public void onStart() {
                // The flag is cleared before RootActivity starts, because RootActivity sends the
                // user straight back here while the flag stays set.
                UserPreferencesManager.setIsPresentationNeverShown(PresentationActivity.this, false);
                startActivity(new Intent(PresentationActivity.this, RootActivity.class));
                // Finishing removes the slides from the task, so pressing back on the map does not
                // return to them.
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, presentationFragment).commit();
    }
}
