/*
 * Shows search history strings in a list that reuses convertView and its ViewHolder, so every
 * row's colour and dot visibility are set again on each bind.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.dooreme.R;

import will.widget.ArrayListAdapter;

public class HistoryLvAdapter extends ArrayListAdapter<String> {

	public HistoryLvAdapter(Activity context) {
		super(context);
	}

	static class ViewHolder {
		TextView historyTv, dotTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (null == row) {
			row = this.mContext.getLayoutInflater().inflate(
					R.layout.search_history_row, null);

			holder = new ViewHolder();

			holder.historyTv = (TextView) row.findViewById(R.id.historyTv);
			holder.dotTv = (TextView) row.findViewById(R.id.dotTv);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		String text = this.mList.get(position);

		holder.historyTv.setText(text);

		// The first item and the last two are blue and the rest are black: with five items,
		// positions 0, 3 and 4 are blue; with two or fewer items, all are blue.
		if (0 == position || (position >= this.mList.size() - 2)) {
			holder.historyTv.setTextColor(0xff1d73a6);
		} else {
			holder.historyTv.setTextColor(Color.BLACK);
		}

		// 如果是最后一项，就隐藏点
		if (position == this.mList.size() - 1) {
			holder.dotTv.setVisibility(View.GONE);
		} else {
			holder.dotTv.setVisibility(View.VISIBLE);
		}

		return row;
	}
}
