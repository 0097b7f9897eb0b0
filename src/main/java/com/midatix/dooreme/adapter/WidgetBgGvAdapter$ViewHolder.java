package com.midatix.dooreme.adapter;

import android.widget.ImageView;

/**
 * Caches a cell's image view so recycled cells skip the lookup.
 */
class WidgetBgGvAdapter$ViewHolder {
    ImageView imageView;
}
