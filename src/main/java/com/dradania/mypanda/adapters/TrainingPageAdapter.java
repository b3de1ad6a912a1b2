/*
 * Pager adapter that inflates view_training_page for each position and shows that item's text.
 * setItems replaces the array and tells the pager. Each page view is its own key: it is added in
 * instantiateItem and removed in destroyItem.
 */
package com.dradania.mypanda.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.mypanda.R;

/**
 * Training tips, one text a page.
 */
public class TrainingPageAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * An empty array until setItems is called, so getCount starts at 0.
     */
    private Item[] mItems = new Item[0];

    public class Item {
        final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    public TrainingPageAdapter(Context context) {
        mContext = context;
    }

    public void setItems(Item[] items) {
        // The array is kept, not copied.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.view_training_page, container, false);
        ((TextView) page.findViewById(R.id.training_page_text)).setText(mItems[position].text);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key by identity, because instantiateItem returns the view itself.
        return view == object;
    }
}
