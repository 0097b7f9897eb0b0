/*
 * Binds apps related to a news item to cells that show the app name and icon. The icon is loaded
 * from the absolute form of its URL, together with the app's revision.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.net.DooreMeApi;

import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

public class NewsRelateAdapter extends ArrayListAdapter<App> {

	public NewsRelateAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.news_relate_app_item, null);
			holder = new ViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			holder.imageView = (RemoteImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		App item = getList().get(position);
		holder.titleView.setText(item.name);

		// Clears any background on the recycled image view before the new icon loads.
		holder.imageView.setBackgroundDrawable(null);
		String iconUrl = DooreMeApi.toAbsoluteUrl(item.iconUrl);
		// The app's revision is passed along with the absolute icon URL on every bind.
		holder.imageView.loadImageWithOptions(iconUrl, item.revision, false, true);

		return convertView;
	}

	static class ViewHolder {
		RemoteImageView imageView;
		TextView titleView;
	}
}
