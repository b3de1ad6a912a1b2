/*
 * Inflates the subclass's view and, each time the view is created, attaches the subclass's adapter
 * to the ViewPager inside it.
 */
package com.dradania.mypanda.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.mypanda.R;

/**
 * A screen of swiped pages: the subclass gives the view, which holds the pager, and the pages.
 */
public abstract class BasePagerFragment extends Fragment {
    /**
     * Overloads Fragment.getView() with parameters; the returned view must contain a ViewPager
     * with the id pager_view_pager.
     */
    protected abstract View getView(LayoutInflater pInflater, ViewGroup pContainer);

    protected abstract PagerAdapter getPageAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getView(inflater, container);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager_view_pager);
        // getPageAdapter is called again for every new view.
        viewPager.setAdapter(getPageAdapter());
        return v;
    }
}
