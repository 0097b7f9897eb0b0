package com.midatix.dooreme.models;

import java.util.ArrayList;

/**
 * apps starts as an empty list, so callers can add to it without a null check.
 */
public class CategoryApps {
	public String category;
	public String cateDesc;
	public ArrayList<App> apps = new ArrayList<App>();
	@Override
	public String toString() {
		return "CategoryApps [category=" + category + ", cateDesc="
				+ cateDesc + ", apps=" + apps + "]";
	}
}
