package com.midatix.dooreme.models;

/**
 * A life-service category near the user (food, films, hotels ...), as the server, the local
 * widget_loc table and the widget's built-in table give it. name is the category itself (the
 * table's category column), title the text shown for it, imageUrl its large picture.
 */
public class LocCategory {
	public String id;
	public String name;
	public String title;
	public String desc;
	public String url;
	public String eventUrl;
	public String dpUrl;
	public String iconUrl;
	public String imageUrl;
	public int iconRes;
	public int btnIconRes;
}
