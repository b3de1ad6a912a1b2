/*
 * Supplies BasePagerFragment with the training layout and a pager adapter of eight text-only
 * slides in a fixed order.
 */
package com.dradania.mypanda.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.mypanda.R;
import com.dradania.mypanda.adapters.TrainingPageAdapter;

public class TrainingFragment extends BasePagerFragment {
	@Override
	protected View getView(LayoutInflater pInflater, ViewGroup pContainer) {
		return pInflater.inflate(R.layout.fragment_training, pContainer, false);
	}

	@Override
	protected PagerAdapter getPageAdapter() {
		TrainingPageAdapter pageAdapter = new TrainingPageAdapter(getActivity());
		// Array order is page order, and each item carries only its instruction string.
		TrainingPageAdapter.Item items[] = {
				pageAdapter.new Item(getString(R.string.training_do_not_expose)),
				pageAdapter.new Item(getString(R.string.training_call_police)),
				pageAdapter.new Item(getString(R.string.training_reach_police)),
				pageAdapter.new Item(getString(R.string.training_provide_address)),
				pageAdapter.new Item(getString(R.string.training_number_vehicles)),
				pageAdapter.new Item(getString(R.string.training_describe_physical_characteristics)),
				pageAdapter.new Item(getString(R.string.training_specify_number_injured)),
				pageAdapter.new Item(getString(R.string.training_follow_instructions))
		};
		pageAdapter.setItems(items);
		return pageAdapter;
	}
}
