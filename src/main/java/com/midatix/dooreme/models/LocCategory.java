package com.midatix.dooreme.models;

/**
 * A life-service category near the user (food, films, hotels ...), as the server, the local
 * widget_loc table and the widget's built-in table give it.
 */
public class LocCategory {
	public String id;
	public String categoryId;
	public String name;
	public String displayName;
	public String title;
	public String desc;
	public String description;
	public String extra;
	public String url;
	public String eventUrl;
	public String dpUrl;
	public String iconUrl;
	public String btnIconUrl;
	public String imageUrl;
	public String pictureUrl;
	public int iconRes;
	public int btnIconRes;
}
