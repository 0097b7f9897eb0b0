/*
 * Static entry point of the statistics SDK, and init(Context) must run first. It keeps the
 * application context and fills GlobalInfo once with the API key, market, carrier, network, user
 * and device details and version code. It then readies PayloadManager and MetricModule and resets
 * the upload URL. The other calls delegate to ActionManager, ExceptionModule or PayloadManager,
 * most of them holding the shared sync lock so they don't interleave with each other or with
 * initialization.
 */
package com.talletia.statistics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.module.metric.MetricModule;
import com.talletia.statistics.sdk.offline.ActionManager;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class ZTEStatistics {
	
	/**
	 * Lock for every entry point except setCloudUrl and setReportUncaughtExceptions.
	 */
	public static final Byte[] sync = new Byte[0];
	/**
	 * Set by init(Context) and null until then; the event, use-count and clear calls pass it on as
	 * is.
	 */
	private static Context appContext = null;
	
	private ZTEStatistics() {
		
	}
	
	private static void init()
	{
		// Makes repeated init calls no-ops for everything below; the flag is set only at the very
		// end.
		if(GlobalInfo.initialized) {
			Log.v("Already initialized...");
		}
		else {
			Log.v("Initializing...");
			
			//基准时间：GMT 2000年2月1日 0:00:00（月份从0开始），单位为秒
			GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
			gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
			// Keeps the reference instant as whole seconds since the Unix epoch.
			GlobalInfo.criterion = gc.getTimeInMillis()/1000;
			
			String apiKey = null;
			String marketInfo = null;
			
			try {
				ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				
				if(ai != null && ai.metaData != null && ai.metaData.containsKey("appuid")) {
					apiKey = ai.metaData.getString("appuid");
				}
				
				if(ai != null && ai.metaData != null && ai.metaData.containsKey("marketinfo")) {
					marketInfo = ai.metaData.getString("marketinfo");
				}
			}
			catch (Exception e) {
				Log.e("Unexpected error while reading application info.", e);
			}
			
			// A missing key is only logged; initialization continues with a null or empty apiKey.
			if(apiKey == null || apiKey.equals("")) {
				Log.e("No ZTEStatistics api key specified. " +
						"Please make sure you have specified your api key in " +
						"your AndroidManifest.xml");
			}
			if(marketInfo == null || marketInfo.equals("")) {
				marketInfo = "preload";
			}
			
			GlobalInfo.apiKey = apiKey;
			GlobalInfo.market = marketInfo;
			
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			GlobalInfo.carrier = telephonyManager.getSimOperatorName();
			GlobalInfo.currentCarrier = telephonyManager.getNetworkOperatorName();
			GlobalInfo.networkType = telephonyManager.getNetworkType();
			GlobalInfo.userEmail = Util.getUserEmail(appContext);
			GlobalInfo.userPhone = Util.getUserPhone(appContext);
			
			if(telephonyManager.getDeviceId() != null){
				GlobalInfo.imei = telephonyManager.getDeviceId();
			} else {
				Log.e("NO IMEI");
				GlobalInfo.imei = ConstantDefine.defualtIMEI;
			}
			// The device ID or the default always passes through Util.transferDid before it is
			// kept.
			GlobalInfo.imei = Util.transferDid(GlobalInfo.imei);
			
			PayloadManager.getInstance().setContext(appContext);
			// PayloadManager gets its context before init, and MetricModule needs its context
			// before it records any launch or event.
			PayloadManager.getInstance().init();
			MetricModule.setContext(appContext);
			
			//读取版本号
			try {
				PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				int currentVersionCode = pi.versionCode;
				SharedPreferences settings = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
				// The version code goes into the STATISTICS preferences, the same file
				// MetricModule reads, and into GlobalInfo.version; if the package lookup fails,
				// neither is set.
				settings.edit().putInt("app_version_code", currentVersionCode).commit();
				
				GlobalInfo.version = Integer.toString(currentVersionCode);
			}
			catch (PackageManager.NameNotFoundException e) {
				Log.v(e.toString());
			}

			GlobalInfo.initialized = true;

			Log.v("Done initializing...");
	
		}
	}
	
	public static void init(Context context) {
		synchronized(sync) {
			// getApplicationContext lets a short-lived context be passed in without that context
			// being kept.
			appContext = context.getApplicationContext();
			ZTEStatistics.init();
			// Runs on every init call, repeated ones too, and resets URL_BASE to the default, so a
			// custom URL must be set after init.
			setCloudUrl(null);
		}
	}
	
	public static void setCloudUrl(String url){
		// Null or empty selects ConstantDefine.defualtUrl; any other string is used as given.
		if(url == null || url.equals("")){
			GlobalInfo.URL_BASE = ConstantDefine.defualtUrl;
		} else {
			GlobalInfo.URL_BASE = url;
		}
	}
	
	/**
	 * 报告错误信息
	 */
	public static void onError(Throwable e){
		synchronized(sync) {
			ExceptionModule.getInstance().onError(e);
		}
	}
	
	/**
	 * 设置是否上报异常
	 */
	public static void setReportUncaughtExceptions(boolean boolvalue){
		ExceptionModule.getInstance().setReportUncaughtExceptions(boolvalue);
	}
	
	/**
	 * 记录自定义事件
	 */
	public static void onEvent (String event){
		
		synchronized(sync) {
			ActionManager.onEvent(appContext , event);
		}
	}
	
	public static void onEvent (String event,String property){
		
		synchronized(sync) {
			ActionManager.onEvent(appContext , event , property);
		}
	}
	
	public static void onEvent (String event,String property, String value){
		
		synchronized(sync) {
			ActionManager.onEvent(appContext , event , property, value);
		}
	}
	
	/**
	 * 请求信息在回调中返回
	 */
	public static void sendCollectionInfo(CollectionSendResult sr){
		synchronized(sync) {
			PayloadManager.getInstance().ensureRunning(sr);
		}
	}
	
	/**
	 * 增加应用的使用次数
	 */
	public static void increaseUseTimes(){
		synchronized(sync) {
			ActionManager.increaseAppUse(appContext);
		}
	}
	
	/**
	 * 清空记录文件
	 */
	public static void clear(){
		synchronized(sync) {
			ActionManager.clearPerfs(appContext);
		}
	}
	
}
