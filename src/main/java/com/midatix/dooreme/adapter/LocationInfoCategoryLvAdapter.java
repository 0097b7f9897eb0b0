/*
 * Lists location categories; each row shows a coloured description and a nested grid of that
 * category's apps, driven by its own AppAdapter. Rows are built once per position and kept in
 * cachedView, so convertView is ignored and setList is the way to rebuild them. destroy must be
 * the last call, since it nulls the cache that setList and getView use.
 */
package com.midatix.dooreme.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.CategoryApps;

import java.util.ArrayList;
import java.util.HashMap;

import will.utils.AndroidUtils;
import will.widget.ArrayListAdapter;
import will.widget.MultiGridView;

@SuppressLint("UseSparseArrays")
public class LocationInfoCategoryLvAdapter extends ArrayListAdapter<CategoryApps> {
	/**
	 * Highlight colours cycle by row position: position 4 gives 4 % 3 = 1, the second colour.
	 */
	private final int[] hcolors = new int[] { 0xffffa5e2, 0xff80ceea, 0xfffdba89, };

	/** 每行显示的app的数量 */
	private final int screenAppNumLine = 4;
	private int rowWidth;
	private HashMap<Integer, View> cachedView;

	public LocationInfoCategoryLvAdapter(Activity context) {
		super(context);
		this.cachedView = new HashMap<Integer, View>();
	}

	public LocationInfoCategoryLvAdapter(Activity context, int rowWidth) {
		this(context);

		this.rowWidth = rowWidth;
	}

	public void setRowWidth(int width) {
		this.rowWidth = width;
	}

	@Override
	public void setList(ArrayList<CategoryApps> list) {
		this.cachedView.clear();

		super.setList(list);
	}

	public void destroy() {
		if (null != mList) {
			mList.clear();
		}

		this.cachedView.clear();
		this.cachedView = null;
	}

	static class ViewHolder {
		TextView cateDesc;
		MultiGridView appsGv;
		AppAdapter adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		if (position < this.mList.size()) {
			row = this.cachedView.get(position);

			if (null == row) {
				row = this.mContext.getLayoutInflater().inflate(
						R.layout.location_info_category_lv_row, null);

				ViewHolder holder = new ViewHolder();
				holder.cateDesc = (TextView) row.findViewById(R.id.cateDesc);
				holder.appsGv = (MultiGridView) row.findViewById(R.id.gv);

				// Each app cell is a quarter of the row: a rowWidth of 720 gives 180, while an
				// unset rowWidth gives 0, which AppAdapter treats as keeping the layout width.
				holder.adapter = new AppAdapter(mContext, this.rowWidth
						/ this.screenAppNumLine, R.color.detail);
				holder.appsGv.setAdapter(holder.adapter);

				final CategoryApps capp = this.mList.get(position);

				try {
					// The text is cut at each 的, and the marker plus a space is put back on the
					// first piece. Any failure here, including a null description, falls back to
					// the plain text.
					String[] texts = capp.cateDesc.split("的");
					texts[0] = String.format("%s的 ", texts[0]);

					int hcolor = this.hcolors[position % this.hcolors.length];
					AndroidUtils.setText(mContext, holder.cateDesc, texts,
							new int[] { mContext.getResources().getColor(R.color.detail), hcolor },
							new int[] { (int) mContext.getResources().getDimension(
									R.dimen.option), (int) mContext.getResources().getDimension(
									R.dimen.highlight0) });
				} catch (Exception ex2) {
					holder.cateDesc.setText(capp.cateDesc);
				}

				holder.adapter.setList(capp.apps);
				holder.adapter.notifyDataSetChanged();

				this.cachedView.put(position, row);
			}
		}

		// Null when the position is past the end of the list.
		return row;
	}
}
