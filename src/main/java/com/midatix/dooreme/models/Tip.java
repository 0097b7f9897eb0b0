/*
 * Data holder for one news tip: text, links, a loaded image, more image urls and related apps;
 * both lists start empty.
 */
package com.midatix.dooreme.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Tip {
	public String title;
	public String subtitle;
	public String imageUrl;
	public String content;
	public String url;
	public String tag;
	public Bitmap image;
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<App> relatedApps = new ArrayList<App>();
}
