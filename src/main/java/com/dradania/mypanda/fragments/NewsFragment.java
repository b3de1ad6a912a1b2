/*
 * Shows a pull-to-refresh list of news for the police station page nearest the user. The page ID
 * is looked up once in onCreateView from the police station database, using the current location
 * and the country code. Every refresh, including one started automatically after creation, fetches
 * the feed through APIManager and replaces the adapter's contents. When no page ID is found, a
 * news-unavailable dialog appears after a one-second delay instead.
 */
package com.dradania.mypanda.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.R;
import com.dradania.mypanda.adapters.NewsPageAdapter;
import com.dradania.mypanda.managers.APIManager;
import com.dradania.mypanda.managers.LocationManager;
import com.dradania.mypanda.managers.database.PoliceStationDBManager;
import com.dradania.mypanda.model.NewsItem;
import com.dradania.mypanda.utils.dialog.DialogUtils;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Null when the database returns no page near the location; retrieveLatestNews then shows the
	 * unavailable dialog instead of fetching.
	 */
	private String mPageID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
	private ArrayList<NewsItem> mNews;
	private NewsPageAdapter mListAdapter;
	private ListView mListView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		LocationManager locationManager = LocationManager.getInstance((AppCompatActivity)getActivity());
		LatLng location = new LatLng(locationManager.getCurrentLocation().getLatitude(), locationManager.getCurrentLocation().getLongitude());
		String countryCode = locationManager.getCountryCode();
		mPageID = PoliceStationDBManager.getInstance(getActivity()).getFacebookPageIDNearFromLocation(location, countryCode);
		mListView = (ListView)rootView.findViewById(R.id.news_list_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.news_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Posted, so it runs after onCreateView returns. By then the adapter below exists, and the
		// spinner and first load start without a swipe.
		mSwipeRefreshLayout.post(new Runnable() {
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				retrieveLatestNews();
			}
		});
		mNews = new ArrayList<NewsItem>();
		mListAdapter = new NewsPageAdapter(getActivity(), mNews);
		mListView.setAdapter(mListAdapter);
		return rootView;
	}

	@Override
	public void onRefresh() {
		retrieveLatestNews();
	}

	/**
	 * Every path ends by stopping the refresh spinner, whether it succeeds, fails or has no page.
	 */
	private void retrieveLatestNews() {
		if (mPageID == null) {
			// The Handler is created on the calling UI thread, so the dialog runs on that thread
			// 1000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// The user may have left the screen meanwhile.
					if (getContext() == null)
						return;
					new AlertDialog.Builder(getContext()).setMessage(R.string.feature_news_not_available)
							.setPositiveButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert)
							.show();
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}, 1000);
		} else
			APIManager.getInstance(getActivity()).getFeed(mPageID, new APIManager.Callback<ArrayList<NewsItem>>() {
				@Override
				public void OnSucceed(ArrayList<NewsItem> response) {
					// The contents are replaced, not appended, so repeated refreshes never
					// duplicate items.
					mListAdapter.clear();
					mNews = response;
					mListAdapter.addAll(mNews);
					mSwipeRefreshLayout.setRefreshing(false);
				}

				@Override
				public void OnFailed(APIManager.Error pError) {
					// The error dialog is shown only while the fragment is still attached, but the
					// spinner is stopped either way.
					if (getContext() != null)
						DialogUtils.showAPIConnectionFailedError(getContext());
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
	}
}
