/*
 * Holds the title and divider text views of one history list row.
 */
package com.midatix.dooreme.adapter;

import android.widget.TextView;

class HistoryLvAdapter$ViewHolder {
    TextView titleView;
    TextView dividerView;
}
