/*
 * Robolectric tests of the news screen opened from the side menu. The first runs with the server
 * process and waits for four posts, then checks their newest-first order and thumbnail visibility,
 * and checks that a refresh leaves the count at four. The second swaps the Geocoder for
 * GermanGeocoder through Robolectric's shadow mechanism, so every fix resolves to country code DE.
 * It expects the not-available notice, and no new notice when the user moves to another screen
 * right after a refresh.
 */
package com.dradania.mypanda.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;
import com.dradania.mypanda.fragments.NewsFragment;
import com.dradania.mypanda.model.NewsItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {
    @Test
    public void showsThePostsOfTheNearestPageNewestFirst() throws Exception {
        startServerStandIn();
        RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_news);
        final ListView list = (ListView) activity.findViewById(R.id.news_list_view);
        // The posts arrive off the main thread, so waitFor is used here rather than idle.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Position 0 holds the newest post and position 3 the oldest of the four.
        assertEquals("1001_4", ((NewsItem) list.getAdapter().getItem(0)).uid);
        assertEquals("1001_1", ((NewsItem) list.getAdapter().getItem(3)).uid);
        // Only a post with a picture shows a thumbnail
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.news_item_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.news_item_thumbnail).getVisibility());

        // Pull to refresh reloads them, with no duplicates
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.news_swipe_refresh_layout);
        // setRefreshing(true) called from code does not call the refresh listener, so onRefresh is
        // called directly, as a pull would.
        swipeRefreshLayout.setRefreshing(true);
        ((NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_content_container)).onRefresh();
        waitFor(() -> !swipeRefreshLayout.isRefreshing());
        // The count stays 4: the reload replaces the list rather than adding to it.
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * A device that places every fix in Germany, where the database knows no page.
     */
    @Implements(Geocoder.class)
    public static class GermanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GermanGeocoder.class)
    public void tellsWhenNoPageIsNearEvenAfterTheUserLeft() {
        RootActivity activity = startRootActivity(true);
        sendLocationFix(52.52, 13.405);
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_news);
        // One second of looper time lets the lookup and the notice run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.feature_news_not_available), latestDialogMessage());
        // Dismissed so that the later check sees only what happens next.
        latestDialog().dismiss();

        // Leaving before the notice shows, the notice is not shown
        ((NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_content_container)).onRefresh();
        // The switch to another screen comes right after onRefresh, before the looper runs.
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_training);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is either the dismissed one or a new one; either way it must not be
        // showing.
        assertFalse(latestDialog().isShowing());
    }
}
