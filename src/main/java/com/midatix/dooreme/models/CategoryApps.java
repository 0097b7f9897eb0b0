package com.midatix.dooreme.models;

import java.util.ArrayList;

/**
 * apps starts as an empty list, so callers can add to it without a null check.
 */
public class CategoryApps {
	public String category;
	public String cateDesc;
	public ArrayList<App> apps = new ArrayList<App>();
	/** Grouping by category id: installed apps (featured) and web apps (all) of a category. */
	public String categoryId;
	public ArrayList<App> featuredApps = new ArrayList<App>();
	public ArrayList<App> allApps = new ArrayList<App>();
	public int icon1Res;
	public int icon2Res;
	@Override
	public String toString() {
		return "CategoryApps [category=" + category + ", cateDesc="
				+ cateDesc + ", apps=" + apps + "]";
	}
}
