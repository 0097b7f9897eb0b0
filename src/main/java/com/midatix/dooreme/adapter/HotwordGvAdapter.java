/*
 * Binds hotword entries to grid cells that show the keyword, its weight as a count, and a progress
 * bar scaled against the largest weight seen so far. setList raises that maximum before passing
 * the list to the base adapter. getView then reads the maximum to work out the bar length and to
 * pick a green, yellow or red drawable. When animation is enabled, cells slide in with one of two
 * animations, chosen by whether the position is even or odd.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.Hotword;

import java.util.ArrayList;

import will.widget.ArrayListAdapter;

public class HotwordGvAdapter extends ArrayListAdapter<Hotword> {
	private Animation oddAnimation;
	private Animation evenAnimation;
	/**
	 * Largest weight across every list passed to setList. It is only ever raised, never lowered or
	 * reset.
	 */
	private int maxCount = 0;
	private boolean animateEnabled = true;

	public HotwordGvAdapter(Activity activity) {
		super(activity);

		this.oddAnimation = AnimationUtils.loadAnimation(activity, R.anim.hotword_in_from_left);
		this.evenAnimation = AnimationUtils.loadAnimation(activity, R.anim.hotword_in_from_right);
	}

	@Override
	public final void setList(ArrayList<Hotword> items) {
		for (Hotword hotword : items) {
			if (hotword.weight > maxCount) {
				maxCount = hotword.weight;
			}
		}
		super.setList(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.hotword_item, null);
			holder = new ViewHolder();
			holder.countLayout = (LinearLayout) convertView.findViewById(R.id.count_layout);
			holder.nameView = (TextView) convertView.findViewById(R.id.hotword_name);
			holder.countView = (TextView) convertView.findViewById(R.id.hotword_clickcnt);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears any animation left on a recycled view before the new one starts.
		convertView.setAnimation(null);
		if (animateEnabled) {
			if (position % 2 == 0) {
				convertView.startAnimation(evenAnimation);
			} else {
				convertView.startAnimation(oddAnimation);
			}
		}

		Hotword hotword = getList().get(position);

		if (maxCount > 0) {
			// Multiplying before dividing keeps integer precision. For example, weight 30 with
			// maxCount 120 gives 3000 / 120 = 25.
			int progress = 100 * hotword.weight / maxCount;
			holder.progressBar.setProgress(progress);

			// The thresholds use integer thirds. With maxCount 120, weights below 40 are green,
			// weights from 40 to 79 are yellow, and weights of 80 or more are red.
			if (hotword.weight < maxCount / 3) {
				holder.progressBar.setProgressDrawable(activity.getResources()
						.getDrawable(R.drawable.hotword_progress_green));
			} else if (hotword.weight < maxCount * 2 / 3) {
				holder.progressBar.setProgressDrawable(activity.getResources()
						.getDrawable(R.drawable.hotword_progress_yellow));
			} else {
				holder.progressBar.setProgressDrawable(activity.getResources()
						.getDrawable(R.drawable.hotword_progress_red));
			}
		} else {
			// Reached when no weight has been above zero, which also avoids dividing by zero. A
			// minimal green bar is shown instead.
			holder.progressBar.setProgress(1);
			holder.progressBar.setProgressDrawable(activity.getResources()
					.getDrawable(R.drawable.hotword_progress_green));
		}

		holder.nameView.setText(hotword.keyword);
		// The count block is hidden for zero or negative weights, so recycled cells do not keep an
		// old count.
		if (hotword.weight > 0) {
			holder.countLayout.setVisibility(View.VISIBLE);
			holder.countView.setText(String.valueOf(hotword.weight));
		} else {
			holder.countLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView countView;
		ProgressBar progressBar;
		LinearLayout countLayout;
	}
}
