/*
 * Holds one app's label, package name and framework application and package info, and serves its
 * icon. The icon is loaded from applicationInfo through the package manager on the first request
 * and kept in a field for later calls. applicationInfo must therefore be set before any icon is
 * asked for. loadIcon builds on that cached drawable.
 */
package com.midatix.dooreme.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppInfo {
	private String appLabel;
    private Drawable appIcon;
    private String pkgName;
    public ApplicationInfo applicationInfo;
    public PackageInfo packageInfo;
	public String getLabel() {
		return getAppLabel();
	}
	/** The package name, which the local tables store as the app's summary. */
	public String getSummary() {
		return getPkgName();
	}
	/** The icon as a bitmap; an icon of another kind is drawn into one. */
	public BitmapDrawable loadIcon(Context context) {
		Drawable icon = getAppIcon(context);
		if (icon instanceof BitmapDrawable) {
			return (BitmapDrawable) icon;
		}
		// A drawable with no intrinsic size reports -1, and createBitmap rejects sizes of zero or
		// less, so both sides are clamped to at least 1.
		int w = Math.max(1, icon.getIntrinsicWidth()), h = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		return new BitmapDrawable(context.getResources(), bmp);
	}
	public String getAppLabel() {
		return appLabel;
	}
	public void setAppLabel(String appName) {
		this.appLabel = appName;
	}
	public Drawable getAppIcon(Context context) {
		// A null applicationInfo throws here on the first call.
		if(appIcon == null){
			appIcon = applicationInfo.loadIcon(context.getPackageManager());
		}
		return appIcon;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
