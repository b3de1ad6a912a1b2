/*
 * Grid adapter for the contextual menu: items are added through the inherited add method. Each
 * cell inflates the layout given at construction and shows its item's icon and title. Item and
 * DangerItem are inner classes, so they are created through an adapter instance, as in adapter.new
 * Item(...); DangerItem adds an id and a priority.
 */
package com.dradania.mypanda.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.mypanda.R;

/**
 * Cells of the contextual menu's grids: each shows its item's icon and title.
 */
public class ContextualMenuArrayAdapter extends ArrayAdapter<ContextualMenuArrayAdapter.Item> {
    private final int mLayout;

    /**
     * title and icon are resource ids, a string and a drawable, because getView passes them to
     * setText and setImageResource.
     */
    public class Item {
        public final int title;
        public final int icon;

        public Item(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    public class DangerItem extends Item {
        public final int id;
        public final int priority;

        public DangerItem(int id, int title, int icon, int priority) {
            super(title, icon);
            this.id = id;
            this.priority = priority;
        }
    }

    public ContextualMenuArrayAdapter(Context context, int layout) {
        super(context, layout);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused rather than inflated again; the layout must hold both ids
        // looked up below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        Item item = getItem(position);
        ((ImageView) view.findViewById(R.id.contextual_menu_grid_item_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.contextual_menu_grid_item_title)).setText(item.title);
        return view;
    }
}
