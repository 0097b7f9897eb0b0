/*
 * Lists search results grouped by category; each row shows the category name over a nested grid of
 * its apps, which has its own AppAdapter. Rows are cached per position and never rebound, and
 * setList empties the cache. destroy clears the shared list and nulls the cache, so it must come
 * last.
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
import java.util.Map;

import will.widget.ArrayListAdapter;
import will.widget.MultiGridView;

@SuppressLint("UseSparseArrays")
public class SearchResultCategoryLvAdapter extends ArrayListAdapter<CategoryApps> {

	/** 每行显示的app的数量 */
	private final int screenAppNumLine = 4;
	private int rowWidth;
	private Map<Integer, View> cachedView;

	public SearchResultCategoryLvAdapter(Activity context) {
		super(context);
		this.cachedView = new HashMap<Integer, View>();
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

	public SearchResultCategoryLvAdapter(Activity context, int rowWidth) {
		this(context);

		this.rowWidth = rowWidth;
	}

	public void setRowWidth(int width) {
		this.rowWidth = width;
	}

	static class ViewHolder {
		TextView categoryTv;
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
						R.layout.search_result_category_lv_row, null);

				ViewHolder holder = new ViewHolder();
				holder.categoryTv = (TextView) row.findViewById(R.id.categoryTv);
				holder.appsGv = (MultiGridView) row.findViewById(R.id.gv);

				// Four cells per row: a rowWidth of 480 gives 120 per app name. A width set after
				// a row is built does not reach that row.
				holder.adapter = new AppAdapter(mContext, this.rowWidth
						/ this.screenAppNumLine, R.color.detail);
				holder.appsGv.setAdapter(holder.adapter);

				final CategoryApps capp = this.mList.get(position);

				holder.categoryTv.setText(capp.category);

				holder.adapter.setList(capp.apps);
				holder.adapter.notifyDataSetChanged();

				// Kept so that scrolling back returns the same row with its grid intact; positions
				// past the end of the list return null.
				this.cachedView.put(position, row);
			}
		}

		return row;
	}
}
