/*
 * Pager adapter for the presentation: setItems supplies the slides, and each page is inflated when
 * the pager asks for it. The layout is one of two, chosen by the item's type. The page view itself
 * is the key the pager keeps, so isViewFromObject compares by identity and destroyItem removes
 * that view. The start page's button calls the listener set through setOnStartListener.
 */
package com.dradania.mypanda.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.mypanda.R;

import java.util.ArrayList;

/**
 * Presentation slides: a picture, a title and a description each; a StartItem is the page whose
 * button starts the app.
 */
public class PresentationPageAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * The list is empty until setItems is called, so the pager starts with no page.
     */
    private ArrayList<Item> mItems = new ArrayList<>();
    private OnStartListener mOnStartListener;

    public interface OnStartListener {
        void onStart();
    }

    public class Item {
        final String title;
        final String description;
        final int image;

        public Item(String title, String description, int image) {
            this.title = title;
            this.description = description;
            this.image = image;
        }
    }

    public class StartItem extends Item {
        public StartItem() {
            // A StartItem has no text or picture: the start page has its own layout and never
            // reads these fields.
            super(null, null, 0);
        }
    }

    public PresentationPageAdapter(Context context) {
        mContext = context;
    }

    public void setItems(ArrayList<Item> items) {
        // The list is kept, not copied; later changes to it need another call to
        // notifyDataSetChanged.
        mItems = items;
        notifyDataSetChanged();
    }

    public void setOnStartListener(OnStartListener listener) {
        mOnStartListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Item item = mItems.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View page;
        if (item instanceof StartItem) {
            page = inflater.inflate(R.layout.view_presentation_start_page, container, false);
            page.findViewById(R.id.presentation_start_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before the button is pressed, since it is called
                    // without a null check.
                    mOnStartListener.onStart();
                }
            });
        } else {
            page = inflater.inflate(R.layout.view_presentation_page, container, false);
            ((ImageView) page.findViewById(R.id.presentation_page_image)).setImageResource(item.image);
            ((TextView) page.findViewById(R.id.presentation_page_title)).setText(item.title);
            ((TextView) page.findViewById(R.id.presentation_page_description)).setText(item.description);
        }
        // The adapter adds the page to the container itself, then returns it as the key for this
        // position.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
