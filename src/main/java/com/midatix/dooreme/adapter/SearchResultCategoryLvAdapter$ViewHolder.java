/*
 * Holds a search-result category row's title, grid view and AppAdapter.
 */
package com.midatix.dooreme.adapter;

import android.widget.TextView;

import will.widget.MultiGridView;

class SearchResultCategoryLvAdapter$ViewHolder {
    TextView titleView;
    AppAdapter appAdapter;
    MultiGridView gridView;
}
