/*
 * Client for the app's search back end and two outside feeds: a weather host, reached with plain
 * HttpURLConnection, and an image-search API. Most methods build a GET URL on HOST, usually with
 * the current city as a location parameter, and fetch it through AppApplication's doGet with the
 * trace headers from getHeaders. They then check the JSON envelope's errorCode and map "response"
 * into model objects, grouping apps into CategoryApps and saving some lists through DBManager.
 * Session ids are static state: getTrending captures them from response headers into uid and sid,
 * and every later request sends them. The class also has HTTP helpers of its own, with one
 * HttpClient per call, and a TLS socket factory for them.
 */
package com.midatix.dooreme.net;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.Business;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.models.ImageSoure;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.models.Location;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.models.Tip;
import com.midatix.dooreme.models.Trend;
import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.models.Weather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import will.utils.AndroidUtils;
import will.utils.CalendarUtil;
import will.utils.StringUtils;
import will.utils.ToolUtils;

public class DooreMeApi {
	// Both hosts can be set with the system properties dooreme.host and dooreme.imghost.
	private static final String URL_HOME = System.getProperty("dooreme.host", "http://www.searchhub.example/");
	private static final String HOST = String.format("%ssearchapp/api", URL_HOME);
	private static final String IMG_HOST = System.getProperty("dooreme.imghost", "http://img.searchhub.example/");
	/**
	 * These three names serve both as preference keys and as HTTP header names, in requests and in
	 * captured responses.
	 */
	public static final String PREFS_KEY_UID = "x-trace-uid";
	public static final String PREFS_KEY_SID = "x-trace-sid";
	public static final String PREFS_KEY_REFERER = "x-trace-referer";

	/**
	 * Loaded lazily from preferences by getHeaders and replaced by getTrending when the server
	 * sends new values; shared by every request.
	 */
	public static String uid = null;
	public static String sid = null;
	public static boolean first = false;

	/**
	 * Null until getTrending first runs; after that it holds the uid and sid header names as keys,
	 * so later calls that pass it also capture those headers.
	 */
	private static HashMap<String, String> respHeaders;
	public static final boolean supportLocalapp = true;

	/**
	 * Plain concatenation with no separator added, so img must be relative to IMG_HOST;
	 * toAbsoluteUrl strips a leading slash for that reason.
	 */
	public static String getImageUrl(String img) {
		return String.format("%s%s", IMG_HOST, img);
	}
	
	/**
	 * For example, id "42" gives IMG_HOST + "icons/42.js".
	 */
	public static String getIconJSUrl(String imgId) {
		return String.format("%sicons/%s.js", IMG_HOST, imgId);
	}

	public static String iconUrl(String appId) {
		return getIconJSUrl(appId);
	}

	/** A server path made absolute on the image host; absolute URLs (and null) stay as they are. */
	public static String toAbsoluteUrl(String url) {
		// For example, "/a/b.png" gives IMG_HOST + "a/b.png", and "a/b.png" gives the same URL.
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return getImageUrl(url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * Unlike getImageUrl, this joins onto the API host, which has no trailing slash, so img must
	 * start with "/"; for example "/bg.jpg" gives ".../searchapp/api/bg.jpg".
	 */
	public static String getBgImageUrl(String img) {
		return String.format("%s%s", HOST, img);
	}

	/**
	 * Returns a new map each call, so callers may add entries to it, as getAppsBgImageFromBing
	 * does with Authorization.
	 */
	private static HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Each id is read from preferences only while its field is still null; once set, the field
		// wins over preferences.
		if (uid == null) {
			uid = AppApplication.Instance().prefs.getString(PREFS_KEY_UID, null);
		}
		if (sid == null) {
			sid = AppApplication.Instance().prefs.getString(PREFS_KEY_SID, null);
		}
		// Without both ids the request carries only the referer header; with both it carries uid
		// and sid and no referer.
		if (uid == null || sid == null) {
			headers.put(PREFS_KEY_REFERER, URL_HOME);
		} else {
			headers.put(PREFS_KEY_UID, uid);
			headers.put(PREFS_KEY_SID, sid);
		}
		return headers;
	}

	/**
	 * Fire-and-forget usage log: the body is discarded, and location is sent empty when no city is
	 * known.
	 */
	public static void logUC(int appid, String query) {
		query = URLEncoder.encode(query);
		String url = String.format("%s/log/uc?appid=%d&query=%s&location=%s", HOST, appid, query,
				(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		// respHeaders is still null before the first getTrending call, so no response headers are
		// captured then.
		AppApplication.Instance().doGet(url, getHeaders(), respHeaders);
	}

	/**
	 * Null query or URL sends nothing, which also keeps URLEncoder.encode from being called on
	 * null.
	 */
	public static void logImage(String query, String imageUrl) {
		if (query == null || imageUrl == null) {
			return;
		}
		query = URLEncoder.encode(query);
		imageUrl = URLEncoder.encode(imageUrl);
		String url = String.format("%s/log/image?query=%s&url=%s&location=%s", HOST, query, imageUrl,
				(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		AppApplication.Instance().doGet(url, getHeaders(), respHeaders);
	}

	/**
	 * Fetches up to 100 trending searches for the city; this is the only method that copies the
	 * captured uid and sid into the static fields.
	 */
	public static ArrayList<Trend> getTrending() throws JSONException {
		String url = String.format("%s/search/trending?%s&limit=100&location=%s",
				HOST, "first=0",
				(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");

		// The keys are seeded with null values because doGet copies back only header names that
		// are already keys of a non-empty map.
		if (respHeaders == null) {
			respHeaders = new HashMap<String, String>();
			respHeaders.put(PREFS_KEY_UID, null);
			respHeaders.put(PREFS_KEY_SID, null);
		}
		// Headers are built before the call, so this request still carries the old ids or the
		// referer; the new ids take effect on the next request.
		String content = AppApplication.Instance().doGet(url, getHeaders(), respHeaders);
		// A header missing from the response leaves its key's old value in place, so null values
		// are skipped to keep the current ids.
		if (respHeaders != null) {
			if (respHeaders.get(PREFS_KEY_UID) != null) {
				uid = respHeaders.get(PREFS_KEY_UID);
			}
			if (respHeaders.get(PREFS_KEY_SID) != null) {
				sid = respHeaders.get(PREFS_KEY_SID);
			}
		}

		if (content == null) {
			return null;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			// Any errorCode other than ApiResult.OK gives null, so null here means either no
			// content or a server-side error.
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != ApiResult.OK) {
				return null;
			}

			ArrayList<Trend> trends = new ArrayList<Trend>();
			JSONObject response = jsonObject.getJSONObject("response");
			JSONArray searches = response.getJSONArray("searches");
			for (int i = 0; i < searches.length(); i++) {
				JSONObject search_obj = searches.getJSONObject(i);
				String query = search_obj.getString("query");
				String description = search_obj.getString("description");
				String image = search_obj.getString("image");
				Trend trend = new Trend();
				trend.query = query;
				trend.description = description;
				trend.image = image;
				trends.add(trend);
			}
			return trends;
		} catch (JSONException e) {
			// The original exception and its message are not carried over; callers see only that
			// parsing failed.
			throw new JSONException("");
		}
	}

	/**
	 * Besides the returned list, each category is put into categoryMap keyed by its query; a
	 * repeated query overwrites the map entry, while the list keeps both.
	 */
	public static ArrayList<Category> getCategory(HashMap<String, Category> categoryMap) {
		String url = String.format("%s/shortcuts/get?location=%s",
				HOST,
				(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		String content = AppApplication.Instance().doGet(url, getHeaders(), null);
		if (content == null) {
			return null;
		}

		ArrayList<Category> categorys = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != ApiResult.OK) {
				return null;
			}

			// The list is created only after the envelope passes, so a parse error before this
			// point returns null, not an empty list.
			categorys = new ArrayList<Category>();
			JSONArray categorysArray = jsonObject.getJSONArray("response");
			for (int i = 0; i < categorysArray.length(); i++) {
				JSONObject category = categorysArray.getJSONObject(i);
				String query = category.getString("query");
				String bgcolor = category.getString("bgcolor");
				String image = category.getString("image");
				// bgcolor is "r,g,b" in decimal; for example "255,128,0" becomes Color.rgb(255,
				// 128, 0).
				String[] colors = bgcolor.split(",");
				Category item = new Category();
				item.image = image;
				item.bgcolor = Color.rgb(Integer.parseInt(colors[0]),
						Integer.parseInt(colors[1]),
						Integer.parseInt(colors[2]));
				item.query = query;
				categorys.add(item);
				categoryMap.put(query, item);
			}
			return categorys;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a parse error, whatever was read so far is returned
		return categorys;
	}

	/**
	 * Local-apps search for the last located address; returns null when no location has been set.
	 */
	public static ArrayList<CategoryApps> getLocalCategory() throws JSONException {
		if (AppData.location == null) {
			return null;
		}

		Location location = AppData.location;
		// The query is a slash-separated address path with a fixed first segment, and it is also
		// stored on every App as its query.
		String query = String.format("中国/%s/%s/%s/%s/%s", location.province, location.city,
				location.district, location.street, location.streetno);
		String equery = URLEncoder.encode(query);
		// The longitude comes first; for example "116.4/39.9" is sent encoded as "116.4%2F39.9".
		String gps = String.format("%s/%s", location.longitude, location.latitude);
		gps = URLEncoder.encode(gps);
		// HOST is joined into the format string itself, not passed as an argument, so only the two
		// %s markers are filled.
		String url = String.format(HOST
				+ "/search/locapps?query=%s&gps=%s&first=0&limit=100", equery, gps);
		String content = AppApplication.Instance().doGet(url, getHeaders(), respHeaders);
		if (content == null) {
			return null;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != ApiResult.OK) {
				return null;
			}

			// The map finds a category's group in constant time, while the list keeps the groups
			// in the order each category first appears.
			HashMap<String, CategoryApps> cappsMap = new HashMap<String, CategoryApps>();
			ArrayList<CategoryApps> capps = new ArrayList<CategoryApps>();
			JSONObject response = jsonObject.getJSONObject("response");
			JSONArray apps = response.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app_obj = apps.getJSONObject(i);
				App app = new App();
				app.id = app_obj.getString("id");
				app.appUrl = app_obj.getString("appUrl");
				app.revision = app_obj.getInt("revision");
				app.name = app_obj.getString("name");
				app.category = app_obj.getString("category");
				app.cateDesc = app_obj.getString("cateDesc");
				app.query = query;
				if (!app_obj.isNull("localapp")) {
					app.localapp = app_obj.getBoolean("localapp");
				}
				// A group's cateDesc is taken from the first app of that category; later apps'
				// descriptions are not compared.
				CategoryApps cApp = cappsMap.get(app.category);
				if (cApp == null) {
					cApp = new CategoryApps();
					cApp.category = app.category;
					cApp.cateDesc = app.cateDesc;
					capps.add(cApp);
					cappsMap.put(app.category, cApp);
				}
				cApp.apps.add(app);
			}

			return capps;
		} catch (JSONException e) {
			throw new JSONException("");
		}
	}

	/**
	 * Groups apps from one of two endpoints: shortcut listings for SEARCH_CATEGORY, and app
	 * search, including local apps, otherwise.
	 */
	public static ArrayList<CategoryApps> getApps(String query, int searchType,
			HashMap<String, AppInfo> localApps) throws JSONException {
		String equery = URLEncoder.encode(query);
		String url = null;

		// Both branches ask for the first 100 results for the current city.
		if (searchType == AppController.SEARCH_CATEGORY) {
			url = String.format("%s/shortcuts/list?query=%s&%s&location=%s", HOST,
					equery, "first=0&limit=100",
					(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		} else {
			url = String.format("%s/search/apps?query=%s&%s&location=%s&locapp=true",
					HOST, equery, "first=0&limit=100",
					(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		}
		String content = AppApplication.Instance().doGet(url, getHeaders(), respHeaders);
		if (content == null) {
			return null;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != ApiResult.OK) {
				return null;
			}

			// Groups are created as each category is first seen, even when none of its apps is
			// kept, and the empty ones are dropped below.
			HashMap<String, CategoryApps> cappsMap = new HashMap<String, CategoryApps>();
			ArrayList<CategoryApps> capps = new ArrayList<CategoryApps>();
			JSONObject response = jsonObject.getJSONObject("response");
			JSONArray apps = response.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app_obj = apps.getJSONObject(i);
				App app = new App();
				app.id = app_obj.getString("id");
				app.appUrl = app_obj.getString("appUrl");
				app.revision = app_obj.getInt("revision");
				app.name = app_obj.getString("name");
				app.category = app_obj.getString("category");
				app.query = query;
				if (!app_obj.isNull("localapp")) {
					app.localapp = app_obj.getBoolean("localapp");
				}
				CategoryApps cApp = cappsMap.get(app.category);
				if (cApp == null) {
					cApp = new CategoryApps();
					cApp.category = app.category;
					capps.add(cApp);
					cappsMap.put(app.category, cApp);
				}
				// Local apps are only listed when installed on the device
				if (app.localapp) {
					// With a null localApps every local app is dropped; otherwise the server's
					// name must match a key of localApps exactly.
					if (localApps != null) {
						AppInfo appi = localApps.get(app.name);
						if (appi != null) {
							app.appInfo = appi;
							cApp.apps.add(app);
						}
					}
				} else {
					cApp.apps.add(app);
				}
			}
			// Removing shifts later groups down, so i is stepped back to look at the same index
			// again; for example, with groups [A(0 apps), B(2)], A is removed at i=0, i becomes
			// -1, then 0, and B is checked.
			if (capps != null) {
				for (int i = 0; i < capps.size(); i++) {
					if (capps.get(i).apps.size() == 0) {
						capps.remove(i);
						i--;
					}
				}
			}
			return capps;
		} catch (JSONException e) {
			throw new JSONException("");
		}
	}

	/**
	 * Asks the server which background image to use for a query and which account to use for the
	 * outside image search.
	 */
	public static ImageSoure getAppsBgImageUrl(String query) {
		query = URLEncoder.encode(query);
		String url = String.format("%s/search/image?query=%s&location=%s", HOST, query,
				(AppData.cityName != null) ? URLEncoder.encode(AppData.cityName) : "");
		String content = AppApplication.Instance().doGet(url, getHeaders(), null);
		if (content == null) {
			return null;
		}

		ImageSoure imgSource = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != ApiResult.OK) {
				return null;
			}
			imgSource = new ImageSoure();
			JSONObject response = jsonObject.getJSONObject("response");
			// Both fields are required in the answer; a missing one throws JSONException and
			// returns the half-filled ImageSoure.
			imgSource.imgurl = StringUtils.checkNullString(response.getString("imgurl"));
			imgSource.bingAccount = StringUtils.checkNullString(response.getString("account"));
			return imgSource;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgSource;
	}

	/**
	 * Queries the outside image-search API with account as the Basic credential, and returns the
	 * media URL of its first result or null.
	 */
	public static String getAppsBgImageFromBing(String query, String account) {
		String url = String.format(
				"https://api.datamarket.azure.com/Data.ashx/Bing/Search/v1/Image"
						+ "?Query='%s'&ImageFilters='Size:Medium'"
						+ "&$top=5&Market='zh-CN'&$format=JSON",
				query);
		Log.v("DooremeN", "DooremeN:" + url);
		// The trace headers go along with the Authorization header in the same request.
		HashMap<String, String> headers = getHeaders();
		headers.put("Authorization", "Basic " + account);
		String result = AppApplication.Instance().doGet(url, headers, null);
		if (result == null) {
			return null;
		}

		try {
			JSONObject dobj = new JSONObject(result);
			JSONObject obj_d = dobj.getJSONObject("d");
			JSONArray results = obj_d.getJSONArray("results");
			// getJSONArray throws instead of returning null, so this check in practice catches
			// only an empty results array.
			if (results == null || results.length() <= 0) {
				return null;
			}
			// Only the first result is used, although up to five are requested.
			JSONObject obj_item = results.getJSONObject(0);
			return obj_item.getString("MediaUrl");
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Fetches related words for a query; apiResult gets the server's code, or ERROR_CODE_DATA_ERR
	 * when the answer doesn't parse.
	 */
	public static ArrayList<String> queryWord(ApiResult apiResult, String query) {
		query = URLEncoder.encode(query);
		String url = String.format("%s/search/words?query=%s", HOST, query);
		String content = AppApplication.Instance().doGet(url, getHeaders(), null);
		if (content == null) {
			return null;
		}

		ArrayList<String> words = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			// isApiOK records errorCode and errorString into apiResult before this decides, so a
			// caller can read why null came back.
			if (!isApiOK(jsonObject, apiResult)) {
				return null;
			}

			words = new ArrayList<String>();
			JSONObject response = jsonObject.getJSONObject("response");
			JSONArray freq = response.getJSONArray("relevances");
			for (int i = 0; i < freq.length(); i++) {
				String word = freq.getString(i);
				words.add(word);
			}
			return words;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; words may hold the entries read before the failure, or
		// be null if the failure came before it was created.
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return words;
	}

	/**
	 * Looks up the latest version for a release channel on Android; a null content leaves
	 * apiResult untouched.
	 */
	public static Version checkVersion(ApiResult apiResult, String channel) {
		String url = String.format("%s/app/version?channel=%s&os=android", HOST,
				channel);
		String content = AppApplication.Instance().doGet(url, getHeaders(), null);
		if (content == null) {
			return null;
		}

		Version version = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if (!isApiOK(jsonObject, apiResult)) {
				return null;
			}

			JSONObject mObject = jsonObject.getJSONObject("response");
			version = new Version();
			version.rowid = mObject.getString("id");
			version.channel = mObject.getString("channel");
			version.os = mObject.getString("os");
			version.latest = mObject.getString("latest");
			version.url = mObject.getString("url");
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception after the Version is created returns it partly filled, along with the
		// data-error code.
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return version;
	}

	/**
	 * Fills out from stored news content: the JSON array of tips as the news API sends them,
	 * [{"title","subtitle","content","url","tag","imageUrls":[..],"relatedApps":[{"id","name",
	 * "iconUrl","revision"}]}]. Content that doesn't parse adds nothing.
	 */
	public static void parseTips(String content, ArrayList<Tip> out) {
		// Tips read before a malformed entry stay in out; the malformed tip itself is not added.
		if (content == null) {
			return;
		}
		try {
			JSONArray tips = new JSONArray(content);
			for (int i = 0; i < tips.length(); i++) {
				JSONObject obj = tips.getJSONObject(i);
				Tip tip = new Tip();
				tip.title = obj.optString("title", null);
				tip.subtitle = obj.optString("subtitle", null);
				tip.content = obj.optString("content", null);
				tip.url = obj.optString("url", null);
				tip.tag = obj.optString("tag", null);
				// imageUrls is optional; without it the tip keeps no images and imageUrl is not
				// set.
				JSONArray images = obj.optJSONArray("imageUrls");
				for (int j = 0; images != null && j < images.length(); j++) {
					tip.imageUrls.add(images.getString(j));
				}
				// imageUrl is the first of imageUrls, for example ["a.png","b.png"] gives "a.png".
				if (!tip.imageUrls.isEmpty()) {
					tip.imageUrl = tip.imageUrls.get(0);
				}
				JSONArray apps = obj.optJSONArray("relatedApps");
				for (int j = 0; apps != null && j < apps.length(); j++) {
					JSONObject a = apps.getJSONObject(j);
					App app = new App();
					app.id = a.optString("id", null);
					app.name = a.optString("name", null);
					app.iconUrl = a.optString("iconUrl", null);
					// optInt gives 0 when revision is absent or not a number.
					app.revision = a.optInt("revision");
					tip.relatedApps.add(app);
				}
				out.add(tip);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws JSONException when errorCode is missing; errorString is copied only when present and
	 * not JSON null, so a stale error text from an earlier call can remain.
	 */
	public static boolean isApiOK(JSONObject jsonObject, ApiResult apiResult)
			throws JSONException {
		apiResult.errorCode = jsonObject.getInt("errorCode");
		if (!jsonObject.isNull("errorString")) {
			apiResult.error = jsonObject.getString("errorString");
		}
		return apiResult.isOK();
	}

	/**
	 * Returns today's weather for a city, or null when the fetch or the parse fails.
	 */
	public static Weather getWeather(String cityName, Context context) {
		// The city is turned into a code, which getWeatherRaw appends after "101" in the weather
		// URL.
		String code = AppApplication.getCityCode(cityName);
		if (code.startsWith("01") || code.startsWith("02") || code.startsWith("03")
				|| code.startsWith("04")) {
			// Codes with these prefixes keep their first two digits and digits 4 to 5, then add
			// "00"; for example "010203" becomes "010300".
			code = code.substring(0, 2) + code.substring(4, 6) + "00";
		}

		Weather weather = new Weather();

		try {
			String content = getWeatherRaw(code, context);
			// Only the first-day fields (temp1, weather1, wind1) and both image codes are read.
			JSONObject jsonObject = new JSONObject(content);
			JSONObject wiInfo = jsonObject.getJSONObject("weatherinfo");
			weather.city = cityName;
			weather.temp = wiInfo.getString("temp1");
			weather.weather = wiInfo.getString("weather1");
			weather.img1 = wiInfo.getString("img1");
			weather.img2 = wiInfo.getString("img2");
			weather.wind = wiInfo.getString("wind1");
			return weather;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DooremeN", e.getMessage());
		}

		return null;
	}

	/**
	 * Fetches the raw weather page, trying the host by name first and then by IP, and routing
	 * through a carrier gateway on cmwap or ctwap networks.
	 */
	private static String getWeatherRaw(String code, Context context) throws Exception {
		URL url;
		HttpURLConnection urlConn = null;
		boolean isproxy = false;

		try {
			// For example code "010300" gives the path "/data/101010300.html".
			url = new URL("http://m.weather.com.cn/data/101" + code + ".html");
			// On cmwap/ctwap the request goes through the carrier gateway
			if (AndroidUtils.isCmwap(context)) {
				url = new URL("http://10.0.0.172/data/101" + code + ".html");
				isproxy = true;
			} else if (AndroidUtils.isCtwap(context)) {
				url = new URL("http://10.0.0.200/data/101" + code + ".html");
				isproxy = true;
			}
			// Gateway requests name the real host in X-Online-Host, because the URL points at the
			// gateway.
			urlConn = (HttpURLConnection) url.openConnection();
			if (isproxy) {
				urlConn.setRequestProperty("X-Online-Host", "m.weather.com.cn");
				urlConn.setDoInput(true);
			}
			// Each attempt waits at most 15 seconds to connect; no read timeout is set.
			urlConn.setConnectTimeout(15 * 1000);
			urlConn.connect();

			// After a connection by name, the host's IP is stored so that a later failed attempt
			// can retry by IP; a failed lookup here also throws IOException and takes the retry
			// path.
			InetAddress ia = InetAddress.getByName("m.weather.com.cn");
			String ip = ia.getHostAddress();
			AppController.setWeatherIP(ip);
		} catch (IOException e) {
			e.printStackTrace();
			// The first connection is closed before the second one replaces it.
			if (urlConn != null) {
				urlConn.disconnect();
			}
			// Retry by the last known IP of the weather host
			String url_ip = AppController.getWeatherIP();
			// Without a stored IP, a fixed address is used.
			if (url_ip == null) {
				url_ip = "113.108.239.114";
			}
			// isproxy is reset, so the gateway flag reflects only this second attempt.
			url = new URL("http://" + url_ip + "/data/101" + code + ".html");
			isproxy = false;
			if (AndroidUtils.isCmwap(context)) {
				url = new URL("http://10.0.0.172/data/101" + code + ".html");
				isproxy = true;
			} else if (AndroidUtils.isCtwap(context)) {
				url = new URL("http://10.0.0.200/data/101" + code + ".html");
				isproxy = true;
			}
			// Exceptions from the second attempt are not caught here and reach getWeather.
			urlConn = (HttpURLConnection) url.openConnection();
			if (isproxy) {
				urlConn.setRequestProperty("X-Online-Host", url_ip);
				urlConn.setDoInput(true);
			}
			urlConn.setConnectTimeout(15 * 1000);
			urlConn.connect();
		}

		// The body is read whole, and the connection is closed in finally even when reading
		// throws.
		byte[] data;
		try {
			InputStream in = urlConn.getInputStream();
			data = ToolUtils.readInputStream(in);
			in.close();
		} finally {
			urlConn.disconnect();
		}
		// Decoded with the platform's default charset.
		return new String(data);
	}

	/**
	 * Builds an HttpClient for HTTP/1.1 with UTF-8 content, port 80 for http and 443 for https
	 * through SSLSocketFactoryEx; any setup failure falls back to a default DefaultHttpClient.
	 */
	public static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initialises an empty key store; it is passed to the superclass,
			// while the sockets come from the factory's own SSLContext.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// Without these registrations the connection manager could not open http or https
			// URLs.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe manager lets one client serve concurrent requests; each doGet still
			// builds its own client.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Posts the pairs as a UTF-8 form and returns the body as text, or null on any failure.
	 */
	public static String doPost(String url, List<NameValuePair> nameValuePairs) {
		try {
			String response = null;
			HttpClient httpClient = getNewHttpClient();

			HttpPost request = new HttpPost(url);
			// The UnsupportedEncodingException this can throw is caught by the outer try, and the
			// method returns null.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			try {
				HttpResponse reponse = httpClient.execute(request);
				// A response without an entity returns null, the same as a failure.
				if (reponse != null && (reponse.getEntity() != null)) {
					response = EntityUtils.toString(reponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * Plain GET with no trace headers: asks for no caching and gzip, and returns the body as text
	 * or null on failure or an empty gzip body.
	 */
	public static String doGet(String url) {
		HttpClient httpClient = getNewHttpClient();
		try {
			String response = null;
			HttpGet request = new HttpGet(url);
			// addHeader appends, so the request carries two Cache-Control headers, one for each
			// value.
			request.addHeader("Cache-Control", "no-cache");
			request.addHeader("Cache-Control", "no-store");
			request.addHeader("Accept-Encoding", "gzip");
			HttpResponse reponse = httpClient.execute(request);
			if (reponse == null) {
				return response;
			}
			HttpEntity httpEntity = reponse.getEntity();
			if (httpEntity == null) {
				return response;
			}
			// The body is unzipped only when the server's Content-Encoding mentions gzip;
			// otherwise it is read as UTF-8.
			if (httpEntity.getContentEncoding() != null
					&& httpEntity.getContentEncoding().getValue() != null
					&& httpEntity.getContentEncoding().getValue().contains("gzip")) {
				InputStream is = null;
				BufferedReader reader = null;
				try {
					is = httpEntity.getContent();
					StringBuilder strb = new StringBuilder();
					is = new GZIPInputStream(is);
					// readLine drops the line breaks, so a multi-line body comes back as one
					// joined line, which is harmless for JSON; the stream is decoded with the
					// default charset.
					reader = new BufferedReader(new InputStreamReader(is));
					String line = null;
					while ((line = reader.readLine()) != null) {
						strb.append(line);
					}
					// An empty body leaves response null, and a gzip read error is ignored, which
					// also leaves it null.
					if (strb != null && strb.length() > 0) {
						response = strb.toString();
					}
				} catch (Exception ignore) {
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (Exception ignore) {
						}
					if (is != null)
						try {
							is.close();
						} catch (Exception ignore) {
						}
				}
			} else {
				response = EntityUtils.toString(httpEntity, "utf-8");
			}
			return response;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call's client has a connection manager of its own.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Same as doGet(url) with extra request headers, plus response-header capture: only the names
	 * already keys of respHeaders are read, and each takes the value of the last header with that
	 * name.
	 */
	public static String doGet(String url, HashMap<String, String> headers,
			HashMap<String, String> respHeaders) {
		HttpClient httpClient = getNewHttpClient();
		try {
			String response = null;
			HttpGet request = new HttpGet(url);
			request.addHeader("Cache-Control", "no-cache");
			request.addHeader("Cache-Control", "no-store");
			request.addHeader("Accept-Encoding", "gzip");
			// A null or empty map adds nothing; a null value in it is still added as a header.
			if (headers != null && headers.size() > 0) {
				Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					request.addHeader(key, val);
				}
			}
			HttpResponse reponse = httpClient.execute(request);
			if (reponse == null) {
				return response;
			}
			// Copy the requested response headers back into respHeaders
			if (respHeaders != null && respHeaders.size() > 0) {
				Iterator<Map.Entry<String, String>> iter = respHeaders.entrySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next().getKey();
					// A key whose header is missing from the response keeps its previous value,
					// often the null it was seeded with.
					if (reponse.getLastHeader(key) != null) {
						String value = reponse.getLastHeader(key).getValue();
						if (value != null) {
							respHeaders.put(key, value);
						}
					}
				}
			}

			// Response headers are captured before the body is read, so they are filled even when
			// the body is missing or fails to read.
			HttpEntity httpEntity = reponse.getEntity();
			if (httpEntity == null) {
				return response;
			}
			if (httpEntity.getContentEncoding() != null
					&& httpEntity.getContentEncoding().getValue() != null
					&& httpEntity.getContentEncoding().getValue().contains("gzip")) {
				InputStream is = null;
				BufferedReader reader = null;
				try {
					is = httpEntity.getContent();
					StringBuilder strb = new StringBuilder();
					is = new GZIPInputStream(is);
					reader = new BufferedReader(new InputStreamReader(is));
					String line = null;
					while ((line = reader.readLine()) != null) {
						strb.append(line);
					}
					if (strb != null && strb.length() > 0) {
						response = strb.toString();
					}
				} catch (Exception ignore) {
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (Exception ignore) {
						}
					if (is != null)
						try {
							is.close();
						} catch (Exception ignore) {
						}
				}
			} else {
				// The non-gzip body is decoded as UTF-8 unless the entity states another charset.
				response = EntityUtils.toString(httpEntity, "utf-8");
			}
			return response;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call's client has a connection manager of its own.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * An HttpClient SSL socket factory whose layered sockets come from a TLS SSLContext and are
	 * checked against the factory's hostname verifier.
	 */
	public static class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * Created when the instance is built; the constructor declares NoSuchAlgorithmException
		 * for this call.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Use the platform's default trust managers
			sslContext.init(null, null, null);
		}

		/**
		 * Wraps an existing socket, as used when tunnelling through a proxy, and checks the host
		 * name before returning it; a mismatch throws from verify.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// getNewHttpClient sets the browser-compatible verifier, which allows wildcard names.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		/**
		 * Returns an unconnected SSL socket; no hostname check is made on this path.
		 */
		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * The parsed answer when there is one and the API reports success (apiResult takes its code),
	 * else null.
	 */
	private static JSONObject okAnswer(String content, ApiResult apiResult) throws JSONException {
		if (content == null) {
			return null;
		}
		// Malformed content throws JSONException to the caller; null content returns null without
		// touching apiResult.
		JSONObject jsonObject = new JSONObject(content);
		return isApiOK(jsonObject, apiResult) ? jsonObject : null;
	}

	/**
	 * Posts the update check, a JSON array [{"appName","versionCode","channel"}], and returns the
	 * first app's answer {"versionCode","versionName","downloadUrl"}: the version to install.
	 */
	public static Version checkUpdate(ApiResult apiResult, String apps) {
		try {
			// A null result means no content or a server error code; in both cases apiResult
			// carries whatever okAnswer left there.
			JSONObject jsonObject = okAnswer(AppApplication.Instance().postJson(String.format("%s/app/update", HOST), apps, false), apiResult);
			if (jsonObject == null) {
				return null;
			}
			// Only the first entry is used; an empty array throws and ends in the data-error code.
			JSONObject mObject = jsonObject.getJSONArray("response").getJSONObject(0);
			Version version = new Version();
			version.versionCode = mObject.getInt("versionCode");
			version.versionName = mObject.getString("versionName");
			version.downloadUrl = mObject.getString("downloadUrl");
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, which replaces any code okAnswer set.
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return null;
	}

	/**
	 * Posts the installed apps [{"name","pkg"}] (keyed by label) for classification. The answer
	 * {"apps":[{"name","category","partner"}],"webapps":[{"id","name","appUrl","revision",
	 * "category","partner","intro"}]} groups each known app, taken out of installed, as a featured
	 * app of its category and each web app as one of allApps; nativeOut and webOut get them to store.
	 */
	public static void classifyApps(ApiResult apiResult, HashMap<String, AppInfo> installed,
			ArrayList<CategoryApps> categories, HashMap<String, CategoryApps> byId,
			ArrayList<App> nativeOut, ArrayList<App> webOut) {
		// installed is changed in place: each app the server classifies is removed, so afterwards
		// it holds only the unrecognised ones.
		try {
			// The body is built from every installed entry, with the map key as "name" and
			// getSummary as "pkg".
			JSONArray body = new JSONArray();
			for (Map.Entry<String, AppInfo> entry : installed.entrySet()) {
				body.put(new JSONObject().put("name", entry.getKey()).put("pkg", entry.getValue().getSummary()));
			}
			JSONObject jsonObject = okAnswer(AppApplication.Instance().postJson(String.format("%s/apps/classify", HOST), body.toString(), false), apiResult);
			if (jsonObject == null) {
				return;
			}
			JSONArray apps = jsonObject.getJSONObject("response").getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject obj = apps.getJSONObject(i);
				// A name not in installed, or a second entry with the same name, removes nothing
				// and is skipped.
				AppInfo info = installed.remove(obj.getString("name"));
				if (info != null) {
					App app = new App(true);
					app.name = obj.getString("name");
					app.category = obj.getString("category");
					app.partner = obj.optBoolean("partner");
					// position is the index in the server's answer, counting skipped entries; for
					// example if entry 1 is skipped, the next kept app gets position 2.
					app.position = i;
					app.appInfo = info;
					// Native apps go to featuredApps and web apps to allApps, in the group found
					// or created by categoryOf.
					categoryOf(categories, byId, app.category).featuredApps.add(app);
					nativeOut.add(app);
				}
			}
			// If parsing fails here, the native apps already added to the groups and to nativeOut
			// stay, and the data-error code is set.
			JSONArray webapps = jsonObject.getJSONObject("response").getJSONArray("webapps");
			for (int i = 0; i < webapps.length(); i++) {
				JSONObject obj = webapps.getJSONObject(i);
				// Revision defaults to 0; id, name, appUrl and category must all be present or
				// webApp throws.
				App app = webApp(obj);
				app.partner = obj.optBoolean("partner");
				app.intro = obj.optString("intro", null);
				categoryOf(categories, byId, app.category).allApps.add(app);
				webOut.add(app);
			}
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on JSONException; an error code from the server, or missing content,
		// returns earlier without this.
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
	}

	/** A web app {"id","name","appUrl","category","revision"} of an answer. */
	private static App webApp(JSONObject obj) throws JSONException {
		// false marks the app as not local, unlike the native apps built with true in
		// classifyApps.
		App app = new App(false);
		app.id = obj.getString("id");
		app.name = obj.getString("name");
		app.appUrl = obj.getString("appUrl");
		app.category = obj.getString("category");
		app.revision = obj.optInt("revision");
		return app;
	}

	/** The group of a category, added to the list and the map the first time it is asked for. */
	private static CategoryApps categoryOf(ArrayList<CategoryApps> categories,
			HashMap<String, CategoryApps> byId, String categoryId) {
		// categories and byId must be updated together; a group added to only one of them would be
		// created twice.
		CategoryApps group = byId.get(categoryId);
		if (group == null) {
			group = new CategoryApps();
			group.categoryId = categoryId;
			categories.add(group);
			byId.put(categoryId, group);
		}
		return group;
	}

	// ---- hot words, hot apps, news and the usage log ----

	/**
	 * Hot words {"keyword","title","description","link","weight"}: with last "all" every word,
	 * saved to hot_words_all; otherwise the batch after the keyword last (the first batch for
	 * null), saved to hot_words. Null on failure.
	 */
	public static ArrayList<Hotword> loadHotwords(ApiResult apiResult, String last) {
		// "all" is matched exactly, so any other value, including "All", is sent as a last
		// keyword.
		boolean all = "all".equals(last);
		// For example, last "abc" gives ".../search/hotwords?last=abc", and a null last gives a
		// URL ending in "?".
		String url = String.format("%s/search/hotwords?%s", HOST,
				all ? "all=true" : last == null ? "" : "last=" + URLEncoder.encode(last));
		try {
			JSONObject jsonObject = okAnswer(AppApplication.Instance().doGet(url, getHeaders(), null), apiResult);
			if (jsonObject == null) {
				return null;
			}
			ArrayList<Hotword> words = new ArrayList<Hotword>();
			JSONArray list = jsonObject.getJSONObject("response").getJSONArray("hotwords");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				Hotword word = new Hotword();
				word.keyword = obj.getString("keyword");
				// isNull is true for a missing key as well as for JSON null, so both become null;
				// keyword has no such fallback and must be present.
				word.title = obj.isNull("title") ? null : obj.getString("title");
				word.description = obj.isNull("description") ? null : obj.getString("description");
				word.link = obj.isNull("link") ? null : obj.getString("link");
				// Missing or non-numeric weight becomes 0.
				word.weight = obj.optInt("weight");
				words.add(word);
			}
			// Saved before returning, so a storage error ends in the data-error code and null even
			// though the words were read.
			DBManager.saveHotwords(all, words);
			return words;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, which replaces any code okAnswer set.
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return null;
	}

	/**
	 * Today's hot apps {"id","name","appUrl","category","revision"}, saved to hot_apps with the day
	 * (AppController.getHotappsDate). Null on failure.
	 */
	public static ArrayList<App> loadHotApps(ApiResult apiResult) {
		// A null from okAnswer returns null and leaves apiResult as okAnswer set it, or untouched
		// when there was no content.
		try {
			JSONObject jsonObject = okAnswer(AppApplication.Instance().doGet(String.format("%s/search/hotapps", HOST), getHeaders(), null), apiResult);
			if (jsonObject == null) {
				return null;
			}
			ArrayList<App> apps = new ArrayList<App>();
			JSONArray list = jsonObject.getJSONObject("response").getJSONArray("apps");
			for (int i = 0; i < list.length(); i++) {
				apps.add(webApp(list.getJSONObject(i)));
			}
			// The date is stored only after the save succeeds, so a failed save leaves the old day
			// in place.
			DBManager.saveHotApps(apps);
			AppController.setHotappsDate(CalendarUtil.formatNow("yyyyMMdd"));
			return apps;
		} catch (Exception e) {
			e.printStackTrace();
		}
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return null;
	}

	/**
	 * The news days updated after since (epoch seconds), newest first, each
	 * {"time":yyyyMMdd,"latestTime":epoch seconds,"tips":[..]}: saved through DBManager.saveNews
	 * (content = the tips' JSON array), oldest first, so that the newest three stay. True when any
	 * came.
	 */
	public static boolean loadNews(ApiResult apiResult, long since) {
		// since is sent as a plain decimal number.
		try {
			JSONObject jsonObject = okAnswer(AppApplication.Instance().doGet(String.format("%s/news/latest?since=%d", HOST, since), getHeaders(), null), apiResult);
			if (jsonObject == null) {
				return false;
			}
			JSONArray news = jsonObject.getJSONObject("response").getJSONArray("news");
			// The answer is newest first, so walking it backwards saves the oldest day first; for
			// example [d3, d2, d1] is saved as d1, d2, d3.
			for (int i = news.length() - 1; i >= 0; i--) {
				JSONObject day = news.getJSONObject(i);
				// The tips are stored as their JSON array text, the form parseTips reads back.
				DBManager.saveNews(day.getLong("time"), day.getLong("latestTime"), day.getJSONArray("tips").toString());
			}
			// An empty list counts as no news even though the call succeeded.
			return news.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return false;
	}

	/** The web page with all the news. */
	public static String moreNewsUrl() {
		return String.format("%s/news/page", HOST);
	}

	/** Posts usage-log lines (a JSON array text: the send time, then the lines); true when taken. */
	public static boolean postHistory(ApiResult apiResult, String lines) {
		// Missing content gives false with apiResult untouched; a server error gives false with
		// the server's code.
		try {
			// Only the envelope is checked; the answer's response is not read.
			return okAnswer(AppApplication.Instance().postJson(String.format("%s/log/history", HOST), lines, false), apiResult) != null;
		} catch (JSONException e) {
			apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
			return false;
		}
	}

	// ---- nearby: the city's apps, life categories, businesses ----

	/**
	 * A nearby-apps answer {"errorCode":1,"response":{"city","categories":[{"categoryId",
	 * "featuredApps":[app],"allApps":[app]}]}}, app = {"id","name","appUrl","revision","category",
	 * "iconUrl","localapp"}: its groups, and the city they are for in apiResult.data. Null for no
	 * json or another answer.
	 */
	public static ArrayList<CategoryApps> parseCategoryApps(String json, ApiResult apiResult) {
		// apiResult.errorCode holds the server's code after a parsed envelope, or the data-error
		// code after a parse failure past it.
		try {
			JSONObject jsonObject = okAnswer(json, apiResult);
			if (jsonObject == null) {
				return null;
			}
			JSONObject response = jsonObject.getJSONObject("response");
			// Set before the groups are read, so it may hold the city even when the method then
			// fails and returns null.
			apiResult.data = response.optString("city", null);
			ArrayList<CategoryApps> groups = new ArrayList<CategoryApps>();
			JSONArray list = response.getJSONArray("categories");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				CategoryApps group = new CategoryApps();
				group.categoryId = obj.getString("categoryId");
				// Either array may be missing and then leaves its list empty.
				parseNearbyApps(obj.optJSONArray("featuredApps"), group.featuredApps);
				parseNearbyApps(obj.optJSONArray("allApps"), group.allApps);
				groups.add(group);
			}
			return groups;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return null;
	}

	/**
	 * Appends the apps of one array to out, in order; a null array adds nothing; id and name are
	 * required, the other fields fall back to null or 0.
	 */
	private static void parseNearbyApps(JSONArray list, ArrayList<App> out) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject obj = list.getJSONObject(i);
			// The local flag goes to the App constructor, the same as new App(true) in
			// classifyApps for native apps.
			App app = new App(obj.optBoolean("localapp"));
			app.id = obj.getString("id");
			app.name = obj.getString("name");
			app.appUrl = obj.optString("appUrl", null);
			app.revision = obj.optInt("revision");
			app.category = obj.optString("category", null);
			app.iconUrl = obj.optString("iconUrl", null);
			out.add(app);
		}
	}

	/**
	 * The apps for a city (null: the server picks one), as parseCategoryApps gives them; the
	 * answer is kept as AppData.categoriesJson. refresh is true when a new location fix asks for
	 * them; the request is the same.
	 */
	public static ArrayList<CategoryApps> loadCategoryApps(ApiResult apiResult, boolean refresh, String city) {
		// A null city sends an empty city parameter.
		String url = String.format("%s/loc/apps?city=%s", HOST, city == null ? "" : URLEncoder.encode(city));
		String content = AppApplication.Instance().doGet(url, getHeaders(), null);
		// Null content also gives null here, through okAnswer, with apiResult untouched.
		ArrayList<CategoryApps> groups = parseCategoryApps(content, apiResult);
		// The raw JSON is cached only when it parsed, so a failed call keeps the previous
		// AppData.categoriesJson.
		if (groups != null) {
			AppData.categoriesJson = content;
		}
		return groups;
	}

	/**
	 * The life-service categories for the located city, [{"id","name","title","desc","iconUrl",
	 * "imageUrl","url","eventUrl","dpUrl"}], also saved to the widget_loc table. Null on failure.
	 */
	public static ArrayList<LocCategory> loadLocCategories(ApiResult apiResult) {
		// Uses the city of the current location fix; a null city sends an empty parameter.
		String city = AppData.getLocation().city;
		String url = String.format("%s/loc/categories?city=%s", HOST, city == null ? "" : URLEncoder.encode(city));
		try {
			JSONObject jsonObject = okAnswer(AppApplication.Instance().doGet(url, getHeaders(), null), apiResult);
			if (jsonObject == null) {
				return null;
			}
			ArrayList<LocCategory> categories = new ArrayList<LocCategory>();
			// The response is the array itself, with no wrapping object.
			JSONArray list = jsonObject.getJSONArray("response");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				LocCategory c = new LocCategory();
				c.id = obj.optString("id", null);
				c.name = obj.getString("name");
				c.title = obj.optString("title", null);
				c.desc = obj.optString("desc", null);
				c.iconUrl = obj.optString("iconUrl", null);
				c.imageUrl = obj.optString("imageUrl", null);
				c.url = obj.optString("url", null);
				c.eventUrl = obj.optString("eventUrl", null);
				c.dpUrl = obj.optString("dpUrl", null);
				categories.add(c);
			}
			// Saved only when every entry parsed, so a bad entry leaves the stored table as it
			// was.
			DBManager.saveLocCategories(categories);
			return categories;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return null;
	}

	/**
	 * A page (from 1, limit a page) of the businesses of a category around the last fix: within
	 * radius metres, or anywhere in city when one is given; sort 1 keeps the server's order, 7
	 * puts the nearest first. Adds them to out (with the uid on their links) and returns how many
	 * there are in all, or -1 on failure.
	 */
	public static int searchBusinesses(ApiResult apiResult, ArrayList<Business> out,
			String category, int page, int radius, int sort, String city, int limit) {
		// Latitude and longitude are always sent from the last fix, even when city is given.
		MyLocation loc = AppData.getLocation();
		// For example page 2, limit 20 adds "&page=2&limit=20"; "&city=" is appended only for a
		// non-null city.
		String url = String.format("%s/loc/businesses?category=%s&latitude=%s&longitude=%s&radius=%d&sort=%d&page=%d&limit=%d%s",
				HOST, category == null ? "" : URLEncoder.encode(category), String.valueOf(loc.latitude),
				String.valueOf(loc.longitude), radius, sort, page, limit,
				city == null ? "" : "&city=" + URLEncoder.encode(city));
		try {
			JSONObject jsonObject = okAnswer(AppApplication.Instance().doGet(url, getHeaders(), null), apiResult);
			if (jsonObject == null) {
				return -1;
			}
			JSONObject response = jsonObject.getJSONObject("response");
			// Gson fills each Business from the JSON fields whose names match its own fields.
			Business[] found = new Gson().fromJson(
					response.getJSONArray("businesses").toString(), Business[].class);
			// Each link gets the uid before the businesses reach out.
			for (Business business : found) {
				business.appendUrlWithUid();
			}
			// The businesses are added before total is read, so a missing total still leaves them
			// in out while the method returns -1.
			out.addAll(Arrays.asList(found));
			// total counts all matches on the server, not just this page, so a caller can work out
			// whether more pages remain.
			return response.getInt("total");
		} catch (Exception e) {
			e.printStackTrace();
		}
		apiResult.errorCode = ApiResult.ERROR_CODE_DATA_ERR;
		return -1;
	}
}
