package com.midatix.dooreme.adapter;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Caches a cell's views so recycled cells skip findViewById lookups.
 */
class HotwordGvAdapter$ViewHolder {
    TextView nameView;
    TextView countView;
    ProgressBar progressBar;
    LinearLayout countLayout;
}
