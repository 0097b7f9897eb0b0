package com.midatix.dooreme.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.adapter.HotwordGvAdapter;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.Hotword;

/**
 * A hot word with a link logs the word and opens the page; one without a link starts a search for
 * its keyword.
 */
class MainTrendFragment$1 implements AdapterView.OnItemClickListener {
			private MainTrendFragment fragment;

			MainTrendFragment$1(MainTrendFragment _fragment) {
				fragment = _fragment;
			}

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
                // The position is checked against the adapter's current data, so a click after a
                // refresh shrank the list cannot index past its end. The cast assumes the grid's
                // adapter is the HotwordGvAdapter set in startPage.
                if (parent != null && parent.getAdapter() != null && ((HotwordGvAdapter) parent.getAdapter()).getData() != null
						&& position < ((HotwordGvAdapter) parent.getAdapter()).getData().size()) {
					Hotword hotword = ((HotwordGvAdapter) parent.getAdapter()).getData()
							.get(position);
					String link = hotword.link;
					String keyword = hotword.keyword;
					if (link != null) {
						History.sendHotwordLog(keyword, false);
						AppController.openWebSite(fragment.getActivity(), link, null, null, "webSitePage_hotword");
					} else {
						AppController.startSearch(fragment.getActivity(), 0, keyword, false);
					}
				}
			}
		}
