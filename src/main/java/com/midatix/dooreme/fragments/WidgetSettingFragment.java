/*
 * Shows a grid of widget background drawables and picks one of two fixed image sets by the tab
 * argument. onCreate reads tab and creates the adapter once, and each onCreateView binds the grid,
 * attaches that adapter and hands it the chosen set.
 */
package com.midatix.dooreme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.WidgetBgGvAdapter;

public class WidgetSettingFragment extends Fragment {

	GridView bgGrid;

	private WidgetBgGvAdapter bgAdapter;
	
	private Integer[] bgImagesFirst = { R.drawable.widget_bg_1,R.drawable.widget_bg_2, R.drawable.widget_bg_3};
	private Integer[] bgImagesSecond = { R.drawable.widget_bg_3x5_r, R.drawable.widget_bg_3x5_orange_r, R.drawable.widget_bg_3x5_blue_r,
			R.drawable.widget_bg_3x5_greenr, R.drawable.widget_bg_3x5_oranger};
	
	private int tab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments Bundle must be set. A missing key reads as 0 and selects bgImagesFirst,
		// while any nonzero value selects bgImagesSecond.
		tab = getArguments().getInt("tab");
		bgAdapter = new WidgetBgGvAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_widget_inner, container, false);
		ButterKnife.inject(this, v);
		bgGrid.setAdapter(bgAdapter);
		bgAdapter.setImages(tab == 0 ? bgImagesFirst : bgImagesSecond);
		return v;
	}
	
}
