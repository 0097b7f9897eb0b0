/*
 * Gathers static Android helpers with no shared state: network-type checks through
 * ConnectivityManager, blank-text tests for strings and edit fields, colored and sized spans for a
 * TextView, color and pixel arithmetic, soft keyboard control, package and manifest queries,
 * installed-app listing, file deletion and asset reading. Many lookups catch their own failure and
 * return a fallback such as false, -1, "" or null instead of throwing. Several methods are thin
 * aliases that forward to another one here, such as dip2px to getPix and isBlank to isEmptyText.
 */
package will.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midatix.dooreme.models.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AndroidUtils {
	/**
	 * 是否是移动env环境下
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCmwap(Context context) {
		// True only for an available mobile network whose extra info (the APN name on mobile
		// connections) equals one of three names, ignoring case. Wi-Fi or no active network gives
		// false.
		boolean isCwap = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		if (netWrokInfo != null) {
			if (netWrokInfo.isAvailable() && netWrokInfo.getTypeName().equalsIgnoreCase("mobile") && netWrokInfo.getExtraInfo() != null) {
				if (netWrokInfo.getExtraInfo().equalsIgnoreCase("cmwap")
						|| (netWrokInfo.getExtraInfo().equalsIgnoreCase("uniwap"))
						|| (netWrokInfo.getExtraInfo().equalsIgnoreCase("3gwap"))) {
					isCwap = true;
				}
			}
		}
		return isCwap;
	}

	/**
	 * 是否是电信env环境下
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCtwap(Context context) {
		// Same test as isCmwap, but it matches a single APN name.
		boolean isCtwap = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		if (netWrokInfo != null) {
			if (netWrokInfo.isAvailable() && netWrokInfo.getTypeName().equalsIgnoreCase("mobile") && netWrokInfo.getExtraInfo() != null) {
				if (netWrokInfo.getExtraInfo().equalsIgnoreCase("ctwap")) {
					isCtwap = true;
				}
			}
		}
		return isCtwap;
	}

	/**
	 * Blank means null, empty, or only spaces and other characters that trim drops: "  \t " gives
	 * true and " a b " gives false. The AutoCompleteTextView overload below applies the same rule.
	 */
	public static boolean isEmptyEditText(EditText et) {
		return et.getText() == null || et.getText().length() == 0
				|| (et.getText().toString().trim().replace(" ", "").length() == 0);
	}

	public static boolean isEmptyEditText(AutoCompleteTextView et) {
		return et.getText() == null || et.getText().length() == 0
				|| (et.getText().toString().trim().replace(" ", "").length() == 0);
	}

	/**
	 * trim strips leading and trailing characters up to the space character, and replace then
	 * removes interior spaces, so only a string that was all of these counts as blank.
	 */
	public static boolean isEmptyText(String text) {
		return text == null || text.length() == 0 || (text.trim().replace(" ", "").length() == 0);
	}

	/**
	 * <br>
	 * <font color="#00FF00">str1</font> <font color="#FF0000">str2</font>
	 * <font color="#0000FF">str3</font> ...<br>
	 * 
	 * @param context
	 * @param tv
	 * @param texts
	 * @param colors
	 *            null则不设置
	 * @param sizes
	 *            null则不设置
	 */
	public static void setText(Context context, TextView tv, String[] texts, int[] colors, int[] sizes) {
		// The segments are joined first so that each span can be placed by a running offset into
		// the whole text.
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < texts.length; i++) {
			strb.append(texts[i]);
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(strb.toString());

		int start = 0, textLength = 0;
		// colors and sizes, when given, need at least texts.length entries. For example,
		// {"ab","cde"} gets spans over 0 to 2 and 2 to 5.
		for (int i = 0; i < texts.length; i++) {
			textLength = texts[i].length();
			if (colors != null) {
				// With EXCLUSIVE_INCLUSIVE, text inserted at the end of a segment takes that
				// segment's color.
				spannable.setSpan(new ForegroundColorSpan(colors[i]), start, start + textLength,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			if (sizes != null) {
				// The sizes are in pixels, because the dip flag is false.
				spannable.setSpan(new AbsoluteSizeSpan(sizes[i], false), start, start + textLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			start += textLength;
		}
		tv.setText(spannable);
	}

	/**
	 * res可参考：<br>
	 * <font color="#00FF00">str1</font> <font color="#FF0000">str2</font>
	 * <font color="#0000FF">str3</font> ...<br>
	 * color: "r,g,b" .size() == 0则不设置<br>
	 * 
	 * @param context
	 * @param colorsResId
	 *            [color1,color2,...]
	 * @param textsResId
	 *            [str1,str2,...]
	 * @param replaceString
	 *            若不为null，则替换xml字符串'-'
	 */
	public static void setText(Context context, TextView tv, int colorsResId, int textsResId, String replaceString) {
		// Both arrays come from resources; replacements are written back into the texts array
		// before joining.
		String[] colors = context.getResources().getStringArray(colorsResId);
		String[] texts = context.getResources().getStringArray(textsResId);
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < texts.length; i++) {
			// Every "-" in a text is replaced: "Total -" with replaceString "5" becomes "Total 5".
			if (replaceString != null && texts[i].contains("-")) {
				texts[i] = texts[i].replace("-", replaceString);
			}
			strb.append(texts[i]);
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(strb.toString());

		int start = 0, textLength = 0;
		// The loop runs over colors, so texts beyond the color count keep the default color, and
		// colors must not outnumber texts. Each entry is "r,g,b" in decimal; for example,
		// "255,0,0" gives red.
		for (int i = 0; i < colors.length; i++) {
			String[] c = colors[i].split(",");

			int color = Color.rgb(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));

			textLength = texts[i].length();
			spannable.setSpan(new ForegroundColorSpan(color), start, start + textLength,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			start += textLength;
		}

		tv.setText(spannable);
	}

	/**
	 * 设置颜色的透明度
	 * 
	 * @param color
	 * @param alpha
	 *            0-255
	 * @return
	 */
	public static int setColorAplha(int color, int alpha) {
		// Only the RGB bytes are kept and the old alpha is dropped. For example, 0xFF336699 with
		// alpha 0x80 gives 0x80336699. Adding the parts equals OR-ing them, because they do not
		// overlap.
		short r = (short) ((color >> 16) & 0xFF);
		short g = (short) ((color >> 8) & 0xFF);
		short b = (short) ((color >> 0) & 0xFF);

		return (alpha << 24) + (r << 16) + (g << 8) + (b << 0);
	}

	public static void hideSoftKeyboard(Activity activity) {
		// Does nothing when there is no activity, no focused view or no window token.
		if (activity != null && activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown by a forced request.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * @param activity
	 * @param view
	 *            The currently focused view, which would like to receive soft
	 *            keyboard input.
	 * @return
	 */
	public static boolean isSoftkeyboardOpened(Activity activity, View view) {
		// Returns InputMethodManager.isActive(view), which tells whether that view is the current
		// input target.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive(view);
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Any exception, such as a missing network-state permission, leaves the result false.
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				flag = cm.getActiveNetworkInfo().isAvailable();
			}
		} catch (Exception e) {
		}
		return flag;

	}

	public static int getPix(Context context, int dip) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5, which is 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardMounted() {
		return isExternalStorageAvailable();
	}

	/**
	 * 得到 Application Meta-Data（清单文件中 <application>节点下的<meta-data> 值）
	 * name是<meta-data>的"android:name"属性中的值
	 */
	public static String getMetaData(Context context, String name) {
		// Returns "" when the manifest has no meta-data or the package is not found. A missing key
		// gives null from Bundle.getString.
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				value = appInfo.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int getVerCode(Context context) {
		// -1 marks a failed lookup.
		int verCode = -1;
		try {
			verCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * 
	 * @param context
	 * @param filter
	 *            ALL_APP, SYSTEM_APP, THIRD_APP
	 * @return
	 */
	public static HashMap<String, AppInfo> queryFilterAppInfo(Context context, int filter, boolean sort) {
		PackageManager pm = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed with their data kept.
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (sort) {
			Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));
		}
		// The map is keyed by display label, so apps that share a label overwrite each other and
		// the later one in the list wins. A HashMap keeps no order, so sort only decides which
		// duplicate survives.
		HashMap<String, AppInfo> appMap = new HashMap<String, AppInfo>();
		switch (filter) {
		case FILTER_ALL_APP:
			for (ApplicationInfo app : listAppcations) {
				AppInfo appl = getAppInfo(app, pm);
				appMap.put(appl.getAppLabel(), appl);
			}
			break;
		case FILTER_SYSTEM_APP:
			for (ApplicationInfo app : listAppcations) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					AppInfo appl = getAppInfo(app, pm);
					appMap.put(appl.getAppLabel(), appl);
				}
			}
			break;
		case FILTER_THIRD_APP:
			for (ApplicationInfo app : listAppcations) {
				// FLAG_SYSTEM is a single bit, so a result of zero means the flag is clear.
				// Updated system apps are counted as third-party too.
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) { // 非系统应用
					AppInfo appl = getAppInfo(app, pm);
					appMap.put(appl.getAppLabel(), appl);
				} else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { // 系统应用升级
					AppInfo appl = getAppInfo(app, pm);
					appMap.put(appl.getAppLabel(), appl);
				}
			}
			break;
		case FILTER_SDCARD_APP:
			for (ApplicationInfo app : listAppcations) {
				// Selects apps whose install location is external storage.
				if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					AppInfo appl = getAppInfo(app, pm);
					appMap.put(appl.getAppLabel(), appl);
				}
			}
			break;
		default:
			// An unknown filter gives null, not an empty map.
			appMap = null;
			break;
		}
		return appMap;
	}

	private static AppInfo getAppInfo(ApplicationInfo app, PackageManager pm) {
		AppInfo appInfo = new AppInfo();
		appInfo.applicationInfo = app;
		// The package name is stored beside the label, since labels need not be unique.
		appInfo.setAppLabel((String) app.loadLabel(pm));
		appInfo.setPkgName(app.packageName);
		return appInfo;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, int dip) {
		return getPix(context, dip);
	}

	public static boolean isBlank(String text) {
		return isEmptyText(text);
	}

	public static boolean isInputEmpty(AutoCompleteTextView et) {
		return isEmptyEditText(et);
	}

	public static int getVersionCode(Context context) {
		return getVerCode(context);
	}

	/** The version name, or "" if the package lookup fails. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The Linux user id the system counts this app's traffic under. */
	public static int getUid(Context context) {
		return context.getApplicationInfo().uid;
	}

	public static HashMap<String, AppInfo> loadInstalledApps(Context context, int filter, boolean sort) {
		return queryFilterAppInfo(context, filter, sort);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file) {
		// Children are deleted first, recursively, because File.delete does not remove a non-empty
		// directory. If listFiles returns null, the method goes straight to deleting the entry
		// itself.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	public static boolean hasCamera(Context context) {
		// FEATURE_CAMERA_ANY counts a camera facing either way.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** QR codes are scanned with the camera. */
	public static boolean supportsQrScan(Context context) {
		return hasCamera(context);
	}

	/** An asset's text, or null if it can't be read. */
	public static String readString(Context context, String asset, String charset) {
		// The whole asset is buffered before decoding, so a multibyte character split across
		// 4096-byte reads still decodes. An unknown charset throws UnsupportedEncodingException,
		// which is an IOException, so the result is null there too.
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toString(charset);
			} finally {
				// The stream is closed in finally, on both the return path and the exception path.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** An asset's picture, or null if it can't be read. */
	public static Bitmap loadBitmap(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				// decodeStream also returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Maker, model and Android version, with no spaces (log lines are split on spaces). */
	public static String getDeviceInfo() {
		return (Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE).replace(' ', '_');
	}

	/**
	 * These are the filter values for queryFilterAppInfo; any other value makes it return null.
	 */
	public static final int FILTER_ALL_APP = 0;
	public static final int FILTER_SYSTEM_APP = 1;
	public static final int FILTER_THIRD_APP = 2;
	public static final int FILTER_SDCARD_APP = 3;
}
