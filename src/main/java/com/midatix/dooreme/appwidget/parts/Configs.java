/*
 * Static tables that feed the widget. They hold default hot words and their slots, sample news
 * rows, the shared tips list, and the location and app category tables. Each category table has an
 * icon table and a view-id array aligned to it by index.
 */
package com.midatix.dooreme.appwidget.parts;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.Tip;

import java.util.ArrayList;

public class Configs {

	/**
	 * Each row is a word plus a second column that is null in every default row; there are eight
	 * words for the four slots below.
	 */
	public static final String[][] defaultHotwords = {
			{
				"世界杯", null
			}, {
				"范冰冰", null
			}, {
				"中国梦", null
			}, {
				"正能量", null
			}, {
				"比特币", null
			}, {
				"雾霾", null
			}, {
				"屌丝", null
			}, {
				"转基因", null
			}
	};
	public static final int[] hotwordSlotIds={
		R.id.wordTv0,
		R.id.wordTv1,
		R.id.wordTv2,
		R.id.wordTv3};
	
	/**
	 * Columns: asset image path, title ending in a newline, two null columns, asset path.
	 */
	public static final String[][] newsItems = { {
			"appwidget/news_img0.png", "示例手机-NBA中国首个赛事首席合作伙伴\n",
			null, null, "appwidget/news0"
	}, {
			"appwidget/news_img1.png", "2014巴西世界杯开幕 狂享足球盛宴\n", null,
			null, "appwidget/news1"
	}, {
			"appwidget/news_img2.png", "不动产登记来了!全国17城将全面铺开\n", null,
			null, "appwidget/news2"
	}, {
			"appwidget/news_img3.png", "火辣巴西 足球与美女同在\n", null, null,
			"appwidget/news3"
	}
	};

	/**
	 * Shared by every ListViewFactory. It is null until loaded and is set back to null when the
	 * last factory is destroyed.
	 */
	public static ArrayList<Tip> tips;

	/**
	 * Columns: name, null, subtitle, URL template, two nulls. The movie template holds {city},
	 * {latitude} and {longitude} placeholders. The provider skips logging for the last name.
	 */
	public static final String[][] locCategoryData = {
			{
					"美食", null, "附近美食", null, null, null
			},{
				"购物",null,"又到购物季",null,null,null
			},{
				"热映电影",null,"最新电影抢先看",
				"http://m.dianyingyaoyao.com?tab=movie&city={city}&geo={latitude},{longitude}",null,null
			},{
				"更多",null,null,null,null,null
			}
	};
	
	/**
	 * Row i goes with locCategoryData[i] and locCategoryViewIds[i]. All three hold four entries.
	 */
	public static final int[][] locCategoryIcons = {
		{
			R.drawable.center_meishi_right,
			R.drawable.center_meishi_left
		},{
			R.drawable.center_gouwu_right,
			R.drawable.center_gouwu_left
		},{
			R.drawable.center_hotmovie_right,
			R.drawable.center_hotmovie_left			
		},{
			R.drawable.center_more_right,
			R.drawable.center_more_left
		}
	};
	public static final int[] locCategoryViewIds={
		R.id.shortcut0,R.id.shortcut1,R.id.shortcut2,R.id.shortcut3
	};

	/**
	 * Columns: asset icon path, null, name. The provider compares against the last name to skip
	 * logging.
	 */
	public static final String[][] appCategoryData = { {
			"appwidget/ca_yule_app0.png", null, "娱乐.视频"
	}, {
			"appwidget/ca_xinwen_app0.png", null, "新闻.资讯"
	}, {
			"appwidget/ca_youxi_app0.png", null, "游戏.休闲"
	}, {
			"appwidget/ca_shenghuo_app0.png", null, "生活.健康"
	}, {
			"appwidget/ca_yuedu_app0.png", null, "阅读.小说"
	}, {
			"appwidget/ca_yinyue_app0.png", null, "音乐.电台"
	}, {
			"appwidget/ca_shejiao_app0.png", null, "社交.博客"
	}, {
			"appwidget/ca_more_app0.png", null, "更多应用"
	}
	};
	/**
	 * Row i goes with appCategoryData[i] and appCategoryViewIds[i]. All three hold eight entries.
	 */
	public static final int[][] appCategoryIcons={
		{R.drawable.ic_new_y,R.drawable.get_new_y},
		{R.drawable.ic_new_x,R.drawable.get_new_x},
		{R.drawable.ic_new_you,R.drawable.get_new_you},
		{R.drawable.ic_new_gu,R.drawable.get_new_gu},
		{R.drawable.ic_new_s,R.drawable.get_new_s},
		{R.drawable.ic_new_d,R.drawable.get_new_d},
		{R.drawable.ic_new_j,R.drawable.get_new_j},
		{R.drawable.ic_new_g,R.drawable.get_new_g}
	};
	/**
	 * There are no category4 or category8 ids, so index i maps to row i, not to the number in the
	 * id name.
	 */
	public static final int[] appCategoryViewIds={
		R.id.category0,R.id.category1,R.id.category2,R.id.category3,
		R.id.category5,R.id.category6,R.id.category7,R.id.category9
	};
}
