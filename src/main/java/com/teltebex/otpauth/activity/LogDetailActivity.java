/*
 * Shows log lines as a list grouped under header rows. onCreate fills the data from the current
 * log through makeAdapterData and binds LogAdapter, and the view-all button swaps in the history
 * log. makeAdapterData rebuilds the shared logList and groupkey in place, and the adapter reads
 * both on every call, so it must be notified after each rebuild. Entry rows are colored by a level
 * marker taken from the second field of the entry text.
 */
package com.teltebex.otpauth.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class LogDetailActivity extends AppCompatActivity {

    /**
     * Flat rows for the adapter: each group key, followed by the entry texts that carry it, with
     * the key cut off each entry.
     */
    private final List<String> logList = new ArrayList<>();
    /**
     * Keys collected in the last rebuild; the adapter treats any row whose text is in this set as
     * a header.
     */
    private final Set<String> groupkey = new HashSet<>();
    private final LogAdapter adapter = new LogAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);


        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        final Button viewAll = findViewById(R.id.viewAll);
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops the history from being loaded again, and the color
                // change shows it as inactive.
                viewAll.setTextColor(getResources().getColor(R.color.text));
                viewAll.setEnabled(false);
                // This local list shadows the field; makeAdapterData copies its lines into the
                // field.
                final List<String> logList = LogUtil.getHisLogForShow();
                makeAdapterData(logList);
                // Needed because makeAdapterData changes the backing lists in place rather than
                // replacing the adapter.
                adapter.notifyDataSetChanged();
            }
        });

        final ListView listView = findViewById(R.id.listView_list);
        // The data is built before setAdapter, so the first layout already has rows.
        makeAdapterData(LogUtil.getLogList());
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no selection reaches the superclass.
        return true;
    }

    // Newest entries first; the first token of each line becomes a group header.
    private void makeAdapterData(List<String> list) {
        // Clearing both collections makes each call a full replacement rather than an append.
        logList.clear();
        groupkey.clear();
        // Example: for ["d1 09:00 INFO a", "d1 09:05 WARN b", "d2 10:00 INFO c"], the rows become
        // d2, "10:00 INFO c", d1, "09:05 WARN b", "09:00 INFO a".
        ListIterator<String> itr = list.listIterator(list.size());
        while (itr.hasPrevious()) {
            String msg = itr.previous();
            if (msg != null) {
                String[] parseRe = msg.split(" ", 2);
                // Null lines and lines without a space are dropped.
                if (parseRe.length == 2) {
                    String key = parseRe[0];
                    // add returns false for a repeated key, so each header appears once, at its
                    // first line in the reverse walk. Grouping holds only when lines sharing a key
                    // are contiguous.
                    if (groupkey.add(key)) {
                        logList.add(key.trim());
                    }
                    logList.add(parseRe[1].trim());
                }
            }
        }
    }

    private class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public String getItem(int position) {
            return logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are not selectable.
            if (groupkey.contains(getItem(position))) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context mContext = getApplicationContext();
            View view;
            if (groupkey.contains(getItem(position))) {
                // A new view is inflated on every call, and convertView is not reused for header
                // or entry rows.
                view = LayoutInflater.from(mContext).inflate(R.layout.log_header, null);
                TextView logDate = view.findViewById(R.id.logDate);
                logDate.setText(getItem(position));
                logDate.setTextColor(0xFF354052);
            } else {
                String msg = getItem(position);
                if (msg != null) {
                    // The limit of three keeps spaces inside the message. "09:05 WARN disk low"
                    // gives time "09:05", marker "WARN" and text "disk low".
                    String[] parseRe = msg.split(" ", 3);
                    if (parseRe.length == 3) {
                        String time = parseRe[0];
                        String marker = parseRe[1];
                        String log = parseRe[2];
                        view = LayoutInflater.from(mContext).inflate(R.layout.log_item, null);
                        TextView logText = view.findViewById(R.id.log_text);
                        ImageView point = view.findViewById(R.id.point);
                        // The checks run in order, so a marker containing both ERROR and WARN is
                        // drawn red. The final branch sets no point image, leaving the layout's
                        // default.
                        if (marker.contains("ERROR")) {
                            logText.setTextColor(0xFFFF5555);
                            point.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.log_left_circle_red, null));
                        } else if (marker.contains("WARN")) {
                            logText.setTextColor(0xFFFFB41F);
                            point.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.log_left_circle_yellow, null));
                        } else if (marker.contains("NOTICE")) {
                            logText.setTextColor(0xFF6EBC66);
                            point.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.log_left_circle_green, null));
                        } else {
                            logText.setTextColor(0xFF354052);
                        }
                        logText.setText(log);
                        TextView logTime = view.findViewById(R.id.log_time);
                        logTime.setText(time);
                    } else {
                        // A line with fewer than three space-separated fields, such as an empty
                        // message, is shown whole in an entry row.
                        view = LayoutInflater.from(mContext).inflate(R.layout.log_item, null);
                        ((TextView) view.findViewById(R.id.log_text)).setText(msg);
                    }
                } else {
                    view = convertView;
                }
            }
            return view;
        }
    }
}
