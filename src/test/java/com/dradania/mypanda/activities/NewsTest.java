package com.dradania.mypanda.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;
import com.dradania.mypanda.fragments.NewsFragment;
import com.dradania.mypanda.model.NewsItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewsTest extends AppTestCase {
    @Test
    public void showsThePostsOfTheNearestPageNewestFirst() throws Exception {
        startServerStandIn();
        RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_news);
        final ListView list = (ListView) activity.findViewById(R.id.news_list_view);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("1001_4", ((NewsItem) list.getAdapter().getItem(0)).uid);
        assertEquals("1001_1", ((NewsItem) list.getAdapter().getItem(3)).uid);
        // Only a post with a picture shows a thumbnail
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.news_item_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.news_item_thumbnail).getVisibility());

        // Pull to refresh reloads them, with no duplicates
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.news_swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(true);
        ((NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_content_container)).onRefresh();
        waitFor(() -> !swipeRefreshLayout.isRefreshing());
        assertEquals(4, list.getAdapter().getCount());
    }
}
