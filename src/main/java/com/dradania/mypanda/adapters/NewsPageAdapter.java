/*
 * List adapter for news posts: each row inflates view_news_item, or reuses a recycled row, and
 * fills it from the NewsItem at its position. Picasso loads thumbnails asynchronously into the
 * row's image view, which is hidden for posts without a picture.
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
import com.dradania.mypanda.model.NewsItem;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Rows of the news list: message, origin, date, and the thumbnail when the post has one.
 */
public class NewsPageAdapter extends ArrayAdapter<NewsItem> {
    /**
     * Medium date and short time, in the device locale.
     */
    private final DateFormat mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    public NewsPageAdapter(Context context, ArrayList<NewsItem> news) {
        // ArrayAdapter keeps this list as its data, so later changes to it appear after
        // notifyDataSetChanged.
        super(context, R.layout.view_news_item, news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.view_news_item, parent, false);
        NewsItem item = getItem(position);
        ((TextView) view.findViewById(R.id.news_item_message)).setText(item.message);
        ((TextView) view.findViewById(R.id.news_item_origin)).setText(item.origin);
        ((TextView) view.findViewById(R.id.news_item_date)).setText(item.createdDate != null ? mDateFormat.format(item.createdDate) : "");

        ImageView thumbnail = (ImageView) view.findViewById(R.id.news_item_thumbnail);
        // thumbnailURL must not be null; an empty string means the post has no picture.
        if (item.thumbnailURL.isEmpty()) {
            // A recycled row may still be loading another post's picture
            Picasso.with(getContext()).cancelRequest(thumbnail);
            thumbnail.setVisibility(View.GONE);
        } else {
            // Made visible again, because a recycled row may have been hidden for a post without a
            // picture.
            thumbnail.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(item.thumbnailURL).into(thumbnail);
        }
        return view;
    }
}
