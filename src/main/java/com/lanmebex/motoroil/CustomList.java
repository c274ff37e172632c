/*
 * Feeds a ListView with news rows: each getView call inflates a new list_single_news row and fills
 * its txt, img and txt1 views from titles, imageId and details at the same position. The row count
 * comes from titles, so imageId and details need at least as many entries as titles.
 */
package com.lanmebex.motoroil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * NewsActivity's adapter: one list_single_news row per item with its title, image and detail, all
 * read by the same index.
 */
public class CustomList extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] titles;
    private final Integer[] imageId;
    private final String[] details;

    public CustomList(Activity context, String[] titles, Integer[] imageId, String[] details) {
        // Passing titles makes it the adapter's data, so getCount and getItem follow its length.
        super(context, R.layout.list_single_news, titles);
        this.context = context;
        this.titles = titles;
        this.imageId = imageId;
        this.details = details;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single_news, parent, false);
        ((TextView) rowView.findViewById(R.id.txt)).setText(titles[position]);
        ((ImageView) rowView.findViewById(R.id.img)).setImageResource(imageId[position]);
        ((TextView) rowView.findViewById(R.id.txt1)).setText(details[position]);
        return rowView;
    }
}
