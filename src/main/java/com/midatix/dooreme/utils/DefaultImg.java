/*
 * Maps a category name to drawable resource ids for a category icon and a background. It uses
 * three parallel arrays: categories, icons and bgs. Each lookup method builds its own HashMap on
 * first call by pairing categories[i] with the array entry at the same index. After that, each
 * call is a single map lookup.
 */
package com.midatix.dooreme.utils;

import com.midatix.dooreme.R;

import java.util.HashMap;

public class DefaultImg {
	private static HashMap<String, Integer> resIconIdMap;
	private static HashMap<String, Integer> resBgIdMap;
	
	/**
	 * Must stay in the same order as categories, and be at least as long. The second category maps
	 * to category_icon_music, and an array shorter than categories would throw
	 * ArrayIndexOutOfBoundsException while the map is built.
	 */
	private static final int icons[] = {
		R.drawable.category_icon_book,
		R.drawable.category_icon_music,
		R.drawable.category_icon_video,
		R.drawable.category_icon_restaurant,
		R.drawable.category_icon_finance,
		R.drawable.category_icon_shopping,
		R.drawable.category_icon_wiki,
		R.drawable.category_icon_travel,
		R.drawable.category_icon_sns,
		R.drawable.category_icon_sports,
		R.drawable.category_icon_house,
		R.drawable.category_icon_car,
		R.drawable.category_icon_caipiao,
		R.drawable.category_icon_news,
		R.drawable.category_icon_military,
		R.drawable.category_icon_picture
	};
	
	private static final int bgs[] = {
		R.drawable.bg_apps_book,
		R.drawable.bg_apps_music,
		R.drawable.bg_apps_video,
		R.drawable.bg_apps_restaurant,
		R.drawable.bg_apps_finance,
		R.drawable.bg_apps_shopping,
		R.drawable.bg_apps_wiki,
		R.drawable.bg_apps_travel,
		R.drawable.bg_apps_sns,
		R.drawable.bg_apps_sports,
		R.drawable.bg_apps_house,
		R.drawable.bg_apps_car,
		R.drawable.bg_apps_caipiao,
		R.drawable.bg_apps_news,
		R.drawable.bg_apps_military,
		R.drawable.bg_apps_picture
	};
	
	
	/**
	 * Public key list whose order defines the pairing for both icons and bgs.
	 */
	public static final String categories[] = {"小说", "音乐", "视频" , "生活", "金融", "购物", "百科", "旅游", "社交",
			 "体育", "房产", "汽车", "彩票", "新闻", "军事", "图片"};	
	
	public static int getIconImgResId(String category) {
		// Built on the first call only; later calls reuse the map.
		if (resIconIdMap == null) {
			resIconIdMap = new HashMap<String, Integer>();
			int i = 0;
			for (String key : categories) {
				resIconIdMap.put(key, icons[i++]);
			}
		}
		
		// An unknown or null category is not a key, so the method returns -1 rather than a
		// resource id.
		if (resIconIdMap.containsKey(category)) {
			return resIconIdMap.get(category);
		} else {
			return -1;
		}
	}
	
	public static int getBgImgResId(String category) {
		if (resBgIdMap == null) {
			resBgIdMap = new HashMap<String, Integer>();
			int i = 0;
			for (String key : categories) {
				resBgIdMap.put(key, bgs[i++]);
			}
		}
		
		// Same rule as for icons: a missing category gives -1.
		if (resBgIdMap.containsKey(category)) {
			return resBgIdMap.get(category);
		} else {
			return -1;
		}
	}
}
