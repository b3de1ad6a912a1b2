/*
 * Supplies BasePagerFragment with the presentation layout and a pager adapter of feature slides.
 * Five fixed slides each pair a title, a description and an image, and a closing start slide is
 * added only when the host is PresentationActivity. The start listener reaches the adapter only if
 * it is set before getPageAdapter builds it.
 */
package com.dradania.mypanda.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.mypanda.R;
import com.dradania.mypanda.activities.PresentationActivity;
import com.dradania.mypanda.adapters.PresentationPageAdapter;

import java.util.ArrayList;

public class PresentationFragment extends BasePagerFragment {
	/**
	 * Handed over only while getPageAdapter builds an adapter; setting it afterwards does not
	 * reach an adapter already built.
	 */
	private PresentationPageAdapter.OnStartListener mStartListener;

	@Override
	protected View getView(LayoutInflater pInflater, ViewGroup pContainer) {
		return pInflater.inflate(R.layout.fragment_presentation, pContainer, false);
	}

	@Override
	protected PagerAdapter getPageAdapter() {
		PresentationPageAdapter pageAdapter = new PresentationPageAdapter(getActivity());
		if (mStartListener != null)
			pageAdapter.setOnStartListener(mStartListener);
		ArrayList<PresentationPageAdapter.Item> items = new ArrayList<>();
		// List order is page order.
		items.add(pageAdapter.new Item(getString(R.string.presentation_slide_police_station_title), getString(R.string.presentation_slide_police_station_description), R.drawable.logo_panda_routing));
		items.add(pageAdapter.new Item(getString(R.string.presentation_slide_security_info_title), getString(R.string.presentation_slide_security_info_description), R.drawable.logo_panda_feed));
		items.add(pageAdapter.new Item(getString(R.string.presentation_slide_report_a_danger_title), getString(R.string.presentation_slide_report_a_danger_description), R.drawable.logo_panda_alert));
		items.add(pageAdapter.new Item(getString(R.string.presentation_slide_panda_profile_title), getString(R.string.presentation_slide_panda_profile_description), R.drawable.logo_panda_profile));
		items.add(pageAdapter.new Item(getString(R.string.presentation_slide_trainings_title), getString(R.string.presentation_slide_trainings_description), R.drawable.logo_panda_learn));
		// With this host the start slide comes last, making six pages; any other host gets the
		// five feature slides only.
		if (getActivity() instanceof PresentationActivity)
			items.add(pageAdapter.new StartItem());
		pageAdapter.setItems(items);
		return pageAdapter;
	}

	public void setOnStartListener(PresentationPageAdapter.OnStartListener pListener) {
		mStartListener = pListener;
	}
}
