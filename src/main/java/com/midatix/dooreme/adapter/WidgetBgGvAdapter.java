/*
 * Shows a grid of drawable resources. setImages copies the id array into a new list for the base
 * adapter, and each cell displays the drawable id at its position.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midatix.dooreme.R;

import java.util.ArrayList;
import java.util.Arrays;

import will.widget.ArrayListAdapter;

public class WidgetBgGvAdapter extends ArrayListAdapter<Integer> {

	public WidgetBgGvAdapter(Activity activity) {
		super(activity);
	}

	/** The drawable ids to show. */
	public void setImages(Integer[] images) {
		// Arrays.asList returns a fixed-size view of the array rather than an ArrayList, so its
		// contents are copied into a new ArrayList.
		setList(new ArrayList<Integer>(Arrays.asList(images)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.widget_bg_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.bg_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Unboxes the Integer, so a null entry in the array would throw here.
		final int resId = list.get(position);
		holder.imageView.setImageResource(resId);

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
