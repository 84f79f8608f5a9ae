/*
 * Shows the picker for a list of shows passed as a JSON extra. The list is parsed back with
 * ShowListTypeToken to keep the generic list type. One row is inflated per show, each with its own
 * ShowClickListener, and the close button finishes the activity. An empty list leaves only the
 * close button.
 */
package com.zalsavan.addison.activity.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.model.WatchDetailsItem;
import com.zalsavan.addison.util.CustomTextView;

import java.util.List;

/**
 * Lets the user choose one of a programme's streams: one row per show with its channel, title and
 * time. A row plays that show; close just leaves.
 */
public class SelectWatchStreamActivity extends BaseAddisonActivity {
    private static final String EXTRA_SHOWS = "shows";

    public static void startActivityNew(Context context, List<? extends WatchDetailsItem.Show> shows) {
        Intent intent = new Intent(context, SelectWatchStreamActivity.class);
        // The shows are serialized to JSON so any list of Show objects fits in a single string
        // extra.
        intent.putExtra(EXTRA_SHOWS, new Gson().toJson(shows));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_watch_stream);
        // The type token carries the full generic list type, which a plain class literal cannot
        // give Gson.
        List<? extends WatchDetailsItem.Show> shows = new Gson().fromJson(getIntent().getStringExtra(EXTRA_SHOWS),
                new ShowListTypeToken(this).getType());

        ViewGroup list = (ViewGroup) findViewById(R.id.watch_stream_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (WatchDetailsItem.Show show : shows) {
            // Inflated without attaching; addView below adds each row in the list's order.
            View row = inflater.inflate(R.layout.item_select_watch_stream, list, false);
            ((CustomTextView) row.findViewById(R.id.watch_stream_channel)).setText(show.station_name != null ? show.station_name : show.channel);
            ((CustomTextView) row.findViewById(R.id.watch_stream_title)).setText(show.title);
            ((CustomTextView) row.findViewById(R.id.watch_stream_time)).setText(show.getFormattedTime());
            row.setOnClickListener(new ShowClickListener(this, show));
            list.addView(row);
        }
        findViewById(R.id.watch_stream_close).setOnClickListener(new CloseListener(this));
    }
}
