/*
 * Gson-mapped model of a merchant record, with each field bound to its JSON key. appendUrlWithUid
 * rewrites the merchant, coupon, deal and reservation links in place so that each carries the
 * device id as a uid query parameter. Every call appends another uid, so it should run once per
 * parsed object.
 */
package com.midatix.dooreme.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.midatix.dooreme.AppData;

public class Business {
	@SerializedName("business_id")
	public int business_id;
	@SerializedName("business_url")
	public String business_url;//	URL [商户主页地址]
	@SerializedName("name")
	public String name;//	字符串 [商户名称]
	@SerializedName("branch_name")
	public String branch_name;//	字符串 [分店名称]
	@SerializedName("address")
	public String address;//	字符串 [地址]
	@SerializedName("telephone")
	public String telephone;//	字符串 [电话]
	@SerializedName("categories")
	public String categories[];//	数组 [商户分类]
	@SerializedName("regions")
	public String regions[];//	数组 [所属区域]
	@SerializedName("city")
	public String city;//	字符串 [所在城市]
	@SerializedName("latitude")
	public float latitude;//	浮点数 [纬度]
	@SerializedName("longitude")
	public float longitude;//	浮点数 [经度]
	@SerializedName("distance")
	public int distance;
	@SerializedName("photo_url")
	public String photo_url;//	URL [商户图片地址]
	@SerializedName("s_photo_url")
	public String s_photo_url;//	? [商戶小图片地址]
	@SerializedName("avg_price")
	public int avg_price;//	号码 [人均消费]
	@SerializedName("avg_rating")
	public float avg_rating;//	号码 [平均评分（如评分3.9）]
	@SerializedName("decoration_score")
	public float decoration_score;//	浮点数 [装修评分]
	@SerializedName("decoration_grade")
	public int decoration_grade;
	@SerializedName("service_score")
	public float service_score;//	浮点数 [服务评分]
	@SerializedName("service_grade")
	public int service_grade;
	@SerializedName("product_score")
	public float product_score;//	浮点数 [口味评分]
	@SerializedName("product_grade")
	public int product_grade;
	@SerializedName("review_count")
	public int review_count;//	号码 [点评数。]
	@SerializedName("rating_img_url")
	public String rating_img_url;//	URL [点评图标]
	@SerializedName("rating_s_img_url")
	public String rating_s_img_url;//	URL [点评图标]
	/**
	 * Flag fields such as this are compared to exactly 1; any other value is treated as off.
	 */
	@SerializedName("has_coupon")
	public int has_coupon;
	@SerializedName("coupon_id")
	public int coupon_id;//	号码 [优惠券id]
	@SerializedName("coupon_url")
	public String coupon_url;//	URL [优惠券url]
	@SerializedName("coupon_description")
	public String coupon_description;//	字符串 [优惠券说明]
	@SerializedName("has_deal")
	public int has_deal;
	@SerializedName("deal_count")
	public int deal_count;//	号码 [产品数量]
	@SerializedName("deals")
	public Deal deals[];
	@SerializedName("has_online_reservation")
	public int has_online_reservation;//	数字[1 | 0] [是否支持在线预约]
	@SerializedName("online_reservation_url")
	public String online_reservation_url;//	URL [商户在线预约的URL]

	
	/**
	 * Each link is parsed, gets uid=<deviceId> appended after any existing query, and is written
	 * back; a link whose query is a=1 ends up with a=1&uid=<deviceId>.
	 */
	public void appendUrlWithUid() {
		if (business_url != null) {
			Uri.Builder builder = Uri.parse(business_url).buildUpon();
			builder.appendQueryParameter("uid", AppData.deviceId);
			business_url = builder.toString();
		}
		// The coupon link is left untouched unless has_coupon is 1, even when coupon_url is set.
		if (has_coupon == 1 && coupon_url != null) {
			Uri.Builder builder = Uri.parse(coupon_url).buildUpon();
			builder.appendQueryParameter("uid", AppData.deviceId);
			coupon_url = builder.toString();
		}
		// Deal links change only when has_deal is 1 and deal_count is positive; deal_count is not
		// compared to the array length, and the whole array is walked.
		if (has_deal == 1 && deal_count > 0) {
			if (deals.length > 0) {
				for (Deal deal : deals) {
					Uri.Builder builder = Uri.parse(deal.url).buildUpon();
					builder.appendQueryParameter("uid", AppData.deviceId);
					deal.url = builder.toString();
				}
			}
		}
		if (has_online_reservation == 1 && online_reservation_url != null) {
			Uri.Builder builder = Uri.parse(online_reservation_url).buildUpon();
			builder.appendQueryParameter("uid", AppData.deviceId);
			online_reservation_url = builder.toString();
		}
	}

	/**
	 * Nested element of deals that holds only the link rewritten above.
	 */
	public static class Deal {
		@SerializedName("url")
		public String url;
	}
}
