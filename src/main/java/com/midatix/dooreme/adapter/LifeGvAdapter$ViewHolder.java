package com.midatix.dooreme.adapter;

import android.widget.TextView;

import will.widget.RemoteImageView;

/**
 * Caches a cell's views so recycled cells skip findViewById lookups.
 */
class LifeGvAdapter$ViewHolder {
    RemoteImageView pictureView;
    RemoteImageView iconView;
    TextView descView;
    TextView titleView;
}
