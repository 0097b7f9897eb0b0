/*
 * Binds location categories to grid cells that show a title, a description, an icon and a picture.
 * The title falls back to name when title is null. Image paths go through DooreMeApi.toAbsoluteUrl
 * before the remote image views load them.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.net.DooreMeApi;

import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

public class LifeGvAdapter extends ArrayListAdapter<LocCategory> {

	public LifeGvAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.life_item, null);
			holder.pictureView = (RemoteImageView) convertView.findViewById(R.id.picture);
			holder.iconView = (RemoteImageView) convertView.findViewById(R.id.icon);
			holder.descView = (TextView) convertView.findViewById(R.id.text);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocCategory item = getList().get(position);

		String name = item.title != null ? item.title : item.name;
		holder.titleView.setText(name);
		// Setting null text clears a description left by the category this recycled cell showed
		// before.
		if (item.desc != null) {
			holder.descView.setText(item.desc);
		} else {
			holder.descView.setText(null);
		}

		// The icon view is only touched when an icon URL exists.
		if (item.iconUrl != null) {
			String picUrl = DooreMeApi.toAbsoluteUrl(item.iconUrl);
			holder.iconView.loadImageWithOptions(picUrl, 0, false, false);
		}

		// With no image URL, the picture is cleared so the recycled cell does not show another
		// category's picture.
		if (item.imageUrl != null) {
			String picUrl = DooreMeApi.toAbsoluteUrl(item.imageUrl);
			holder.pictureView.loadLimitedImage(picUrl, -9999);
		} else {
			holder.pictureView.setImageDrawable(null);
		}

		return convertView;
	}

	static class ViewHolder {
		RemoteImageView pictureView;
		RemoteImageView iconView;
		TextView descView;
		TextView titleView;
	}
}
