/*
 * Builds a row of tabs, one for each title in R.array.tab_titles, and gives each tab the icon and
 * color list at the same index. It also tracks which tab is selected. Titles are read in onCreate
 * and the row is inflated in onCreateView. A tap only reports its index to TabClickListener, and
 * marking a tab selected is left to setSelectedTab.
 */
package com.midatix.dooreme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.midatix.dooreme.R;

public class TabhostFragment extends Fragment {

	public interface TabClickListener {
		void onTabClick(int tab);
	}

	LinearLayout tabContainer;

	private String[] tabTitles;
	/**
	 * tabIcons and tabColors are indexed in parallel with tabTitles, so there must be no more
	 * titles than these four entries.
	 */
	private int[] tabIcons = { R.drawable.icon_channel_all, R.drawable.icon_channel_news, R.drawable.icon_channel_wedata, R.drawable.icon_channel_video };
	private int[] tabColors = { R.color.tab_color_all, R.color.tab_color_news,
			R.color.tab_color_wedata, R.color.tab_color_video };
	
	/**
	 * A value of -1 means no tab is selected yet; the value survives view rebuilds and is
	 * reapplied in onCreateView.
	 */
	private int selectedTab = -1;
	
	public int getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * The row must already be built. Moving from 1 to 3 clears child 1 and then selects child 3;
	 * passing the current index does nothing.
	 */
	public void setSelectedTab(int selectedTab) {
		if (selectedTab != this.selectedTab) {
			if (this.selectedTab >= 0) {
				tabContainer.getChildAt(this.selectedTab).setSelected(false);
			}
			tabContainer.getChildAt(selectedTab).setSelected(true);
			this.selectedTab = selectedTab;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTitles = getResources().getStringArray(R.array.tab_titles);
	}
	
	TabClickListener tabClickListener;
	
	
	public void setTabClickListener(TabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tabs, container, false);
		ButterKnife.inject(this, v);
		
		for (int i=0; i<tabTitles.length; i++) {
			LinearLayout tabLayout = tabContainer;
			final int index = i;
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_tabitem, null);
			view.setClickable(true);
			// Width 0 with weight 1 splits the row evenly among the tabs.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			view.setLayoutParams(lp);
			TextView tabTitle = (TextView) view.findViewById(R.id.tv_tabitem_name);
			ImageView tabIcon = (ImageView) view.findViewById(R.id.iv_tabitem_icon);
			tabTitle.setTextColor(getResources().getColorStateList(tabColors[i]));
			tabTitle.setText(tabTitles[i]);
			tabIcon.setImageResource(tabIcons[i]);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click only reports the index; the selection is not changed here.
					if (tabClickListener != null) {
						tabClickListener.onTabClick(index);
					}
				}
			});
			tabLayout.addView(view);
		}
		// A rebuilt row marks the tab that is still selected.
		if (selectedTab >= 0) {
			tabContainer.getChildAt(selectedTab).setSelected(true);
		}
		return v;
	}
}
