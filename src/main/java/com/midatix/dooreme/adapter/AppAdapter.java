/*
 * Builds the app cells of a category grid: each row shows an icon, a name and a circular trigger
 * button, and a click on the button either goes to a registered ClickAppListener or opens the app.
 * Rows are built once per position and kept in cachedViews, so getView ignores convertView and
 * never rebinds. setList, clearCaches, resetState and release are how rows get rebuilt.
 * isFirstLoad records which positions already played the shared scale-and-fade entry animation; it
 * survives clearCaches but not resetState or setList. Width and colour settings are read only
 * while a row is being built.
 */
package com.midatix.dooreme.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;
import java.util.HashMap;

import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

/**
 * The maps are keyed by boxed position Integers, which is what this lint suppression covers.
 */
@SuppressLint("UseSparseArrays")
/** 适配栏目里的app list */
public class AppAdapter extends ArrayListAdapter<App> {
	private HashMap<Integer, View> cachedViews = new HashMap<Integer, View>();
	/**
	 * Set to false once a position's row has animated; a missing entry means the animation still
	 * plays.
	 */
	private HashMap<Integer, Boolean> isFirstLoad = new HashMap<Integer, Boolean>();

	/**
	 * -1 keeps the layout's name colour and 0 keeps its width; getView overrides the colour only
	 * when it is >= 0 and the width only when it is > 0.
	 */
	private int nameColorResId = -1, rowWidth;

	private ClickAppListener clickAppListener;

	/**
	 * One set is shared by every row. The scale grows from nothing to full size around the row's
	 * centre in 250 ms while the alpha fades in over 150 ms, and fill-after keeps the end state.
	 */
	private AnimationSet ani = new AnimationSet(false);

	public AppAdapter(Activity context) {
		super(context);

		{
			ScaleAnimation aa = new ScaleAnimation(
					0.0f, 1.0f, 0.0f,
					1.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			aa.setFillAfter(true);
			aa.setInterpolator(new AccelerateDecelerateInterpolator());
			aa.setDuration(250);
			
			AlphaAnimation alp = new AlphaAnimation(0f, 1f);
			alp.setFillAfter(true);
			alp.setInterpolator(new AccelerateDecelerateInterpolator());
			alp.setDuration(150);
			
			ani.addAnimation(aa);
			ani.addAnimation(alp);
		}
	}

	@Override
	public void setList(ArrayList<App> list) {
		// Cached rows belong to the old items, so both maps are emptied before the new list goes
		// in; otherwise a position would keep showing the previous app.
		this.cachedViews.clear();
		this.isFirstLoad.clear();

		super.setList(list);
	}

	public AppAdapter(Activity context, int nameColor) {
		this(context);

		this.nameColorResId = nameColor;
	}

	/**
	 * @param cellWidth
	 *            可以修改栏目拥有的大小，而不是固定大小
	 */
	public AppAdapter(Activity context, int cellWidth, int nameColor) {
		this(context);

		this.rowWidth = cellWidth;
		this.nameColorResId = nameColor;
	}

	/** icon，名称，触发按钮 */
	static class ViewHolder {
		RemoteImageView iconIv;
		TextView nameTv;
		ImageButton triggerBtn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cache hit is returned as it is, without binding the current item.
		View row = this.cachedViews.get(position);

		if (null == row) {
			row = this.mContext.getLayoutInflater().inflate(R.layout.app_row, null);

			ViewHolder holder = new ViewHolder();
			holder.iconIv = (RemoteImageView) row.findViewById(R.id.iconIv);
			holder.nameTv = (TextView) row.findViewById(R.id.nameTv);
			holder.triggerBtn = (ImageButton) row.findViewById(R.id.triggerBtn);

			if (this.rowWidth > 0) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.nameTv.getLayoutParams();
				p.width = this.rowWidth;
				holder.nameTv.setLayoutParams(p);
			}

			if (this.nameColorResId >= 0) {
				holder.nameTv.setTextColor(this.mContext.getResources().getColor(this.nameColorResId));
				holder.nameTv.setShadowLayer(0, 0, 0, 0);
			}

			row.setTag(holder);

			// Only an explicit false skips the animation; after clearCaches the map still holds
			// false, so rebuilt rows appear without animating.
			if (Boolean.FALSE.equals(isFirstLoad.get(position))) {
				row.startAnimation(null);
			} else {
				row.startAnimation(ani);
				isFirstLoad.put(position, false);
			}

			final App app = this.mList.get(position);

			holder.nameTv.setText(app.name);
			// Remote apps and local apps without package info keep this bubble button; only a
			// local app with package info switches to the plain shape with no image.
			holder.triggerBtn.setBackgroundResource(R.drawable.bg_btn_shape_circle);
			holder.triggerBtn.setImageResource(R.drawable.icon_paopao);

			if (app.localapp) {
				if (null != app.appInfo) {
					holder.iconIv.setImageDrawable(app.appInfo.getAppIcon(this.mContext));
					holder.triggerBtn.setBackgroundResource(R.drawable.bg_btn_shape);
					holder.triggerBtn.setImageDrawable(null);
				} else {
					holder.iconIv.setImageResource(R.drawable.market_icon_zte);
				}
			} else {
				holder.iconIv.setBackgroundDrawable(null);
				holder.iconIv.setImageUrl(DooreMeApi.getIconJSUrl(app.id), app.revision, true, true);
			}

			holder.triggerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A registered listener takes every click, and the default launch logic below
					// is skipped.
					if (clickAppListener != null) {
						clickAppListener.clickApp(app);
						return;
					}
					if (app.localapp) {
						if (null != app.appInfo) {
							Intent appIntent = mContext.getPackageManager()
									.getLaunchIntentForPackage(
											app.appInfo.getPkgName());
							// Null once the app was uninstalled or has no launcher activity.
							if (appIntent != null) {
								mContext.startActivity(appIntent);
							}
						} else {
							// A local app without package info falls back to opening its URL in
							// whatever activity handles ACTION_VIEW.
							Intent viewWeb = new Intent(Intent.ACTION_VIEW,
									Uri.parse(app.appUrl));
							viewWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								mContext.startActivity(viewWeb);
							} catch (Exception e2) {
								// no activity can handle the URL
							}
						}
					} else {
						// Non-local apps go through the app's own web opener, which gets the id
						// and query as well as the URL.
						AppController.openWebSite(mContext, app.appUrl, app.id,
								app.query);
					}
				}
			});

			// Stored only after building, so each position inflates once until a cache is cleared.
			this.cachedViews.put(position, row);
		}

		return row;
	}

	/** Name width of rows built from now on (0 keeps the layout's). */
	public void setItemWidth(int width) {
		this.rowWidth = width;
	}

	/** Name colour of rows built from now on (a colour resource). */
	public void setTextColorRes(int colorResId) {
		this.nameColorResId = colorResId;
	}

	/** Drops the built rows, so the next layout builds them from the current items. */
	public void clearCaches() {
		this.cachedViews.clear();
	}

	/** Also lets each row play its entry animation again. */
	public void resetState() {
		clearCaches();
		this.isFirstLoad.clear();
	}

	/** Lets go of the rows and the items. */
	public void release() {
		resetState();
		setList(null);
	}

	public void setClickAppListener(ClickAppListener clickAppListener) {
		this.clickAppListener = clickAppListener;
	}

	public interface ClickAppListener {
		void clickApp(App app);
	}
}
