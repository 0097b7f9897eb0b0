package com.midatix.dooreme.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * Holds one installed app's label, package name and ApplicationInfo.
 */
public class AppInfo {
	private String appLabel;
    private Drawable appIcon;
    private String pkgName;
    public ApplicationInfo applicationInfo;
	public String getAppLabel() {
		return appLabel;
	}
	public void setAppLabel(String appName) {
		this.appLabel = appName;
	}
	/**
	 * Loads the icon lazily and caches it. applicationInfo must be set before the first call.
	 */
	public Drawable getAppIcon(Context context) {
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
