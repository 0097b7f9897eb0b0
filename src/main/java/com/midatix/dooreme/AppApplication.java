/*
 * Holds process-wide services in the Application singleton: a lazily built shared HTTP client for
 * JSON posts and header-aware GETs, a URL-based byte downloader, WebView settings, the image
 * cache, a location client, and a city-code table loaded from assets. onCreate stores the instance
 * that the static helpers depend on, so location and city-code lookups must run after it. The GET
 * and download paths switch a proxy on or off by the current WAP network type, and that choice
 * persists in shared state between calls.
 */
package com.midatix.dooreme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.midatix.dooreme.service.DataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import will.utils.AndroidUtils;
import will.widget.ImageCache;

public class AppApplication  extends Application {

	/**
	 * This is set in onCreate, and getInstance, Instance and the static location and city-code
	 * methods read it, so they see null before that.
	 */
	private static AppApplication instance=null;
	public static boolean debug = false;
	private static final Random rnd = new Random();
	public static String proxyHost = "proxy.example";
	public static int proxyPort = 8080;
	
	private HttpClient httpClient;
	private ImageCache imageCache;
	
	public SharedPreferences prefs;	

	/** Set once the version check has run in this process; the startup screen clears it. */
	public static boolean checkedVersion = false;
	/**
	 * Weather city codes by city name and by postal code, read from assets/citycode.txt on first
	 * use (rows: city,code,postcode).
	 */
	public static final HashMap<String, String> cityMap = new HashMap<String, String>();
	public static final HashMap<String, String> postCodeMap = new HashMap<String, String>();
	private static LocationClient locationClient;
	private static MyLocationListenerAbstractImpl locationListener;
	
	/**
	 * Reads one byte at a time until end of stream and returns everything read; the caller closes
	 * the stream.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	int byteread ;
    	while ((byteread = inStream.read()) != -1) {
    	    outStream.write(byteread);
    	}
    	byte[] data = outStream.toByteArray();
    	outStream.close();
    	return data;
    }
	
	public static AppApplication getInstance() {
        return instance;
    }

	public static AppApplication Instance() {
		return instance;
	}
	
	/**
	 * Hands the device's location fixes to listener (replacing the previous one) until
	 * stopLocationClient.
	 */
	public static synchronized void requestLocation(MyLocationListenerAbstractImpl listener) {
		// The client is created once, bound to the application instance, and reused, and the
		// previous listener is unregistered before the new one is registered.
		if (locationClient == null) {
			locationClient = new LocationClient(instance);
		}
		if (locationListener != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		locationListener = listener;
		locationClient.registerLocationListener(listener);
		// A client that is already started is asked for a fresh fix; otherwise, starting it begins
		// delivery to the new listener.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	/**
	 * Stops delivery but keeps the client and its registered listener, so the next requestLocation
	 * swaps the listener and starts the client again.
	 */
	public static synchronized void stopLocationClient() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * The weather code of a city (its name, with or without the trailing 市, or its postal code);
	 * "" when the table has none.
	 */
	public static synchronized String getCityCode(String cityName) {
		// The table loads on the first call; if a read failure leaves cityMap empty, a later call
		// tries the load again.
		if (cityMap.isEmpty()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						instance.getAssets().open("citycode.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] row = line.split(",");
					// Rows without exactly three comma-separated fields are skipped, and for a
					// repeated name or postcode the last row's code wins.
					if (row.length == 3) {
						cityMap.put(row[0], row[1]);
						postCodeMap.put(row[2], row[1]);
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (cityName == null) {
			return "";
		}
		String code = cityMap.get(cityName);
		// For a name ending in 市 that is not found as written, the lookup retries without that
		// last character; only if both fail is the value tried as a postal code.
		if (code == null && cityName.endsWith("市")) {
			code = cityMap.get(cityName.substring(0, cityName.length() - 1));
		}
		if (code == null) {
			code = postCodeMap.get(cityName);
		}
		return code == null ? "" : code;
	}

	//接口添加api参数
	private static String appendApiParam(final String url){
		String newUrl = url;
		// Only URLs with the app's own API prefix get an api query parameter from
		// AppData.apiVersion; other URLs and null pass through unchanged.
		if(newUrl!=null&&newUrl.startsWith("http://www.app.example")){
			Uri.Builder uri=Uri.parse(newUrl).buildUpon();
			uri.appendQueryParameter("api",String.valueOf(AppData.apiVersion));
			newUrl = uri.toString();
		}
		return newUrl;
	}
	
	/**
	 * Builds one client on first use, with a 3 s connect timeout, a 5 s read timeout and a
	 * thread-safe connection manager, so concurrent requests share it. onTerminate shuts it down
	 * and nulls it, after which the next call builds a new one.
	 */
	private synchronized HttpClient getHttpClient() {		
		if (httpClient == null) {	
			final HttpParams httpParameters = new BasicHttpParams();		    
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);		    
			HttpProtocolParams.setContentCharset(httpParameters, "ISO-8859-1");		    
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);		    
			httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));		    
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ThreadSafeClientConnManager mgr=new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			httpClient = new DefaultHttpClient(mgr,httpParameters);
			
		}
		return httpClient;
	}
	
	/**
	 * Posts json as a UTF-8 body and returns the response body as text. It returns null when there
	 * is no entity or when an exception is caught and printed.
	 */
	public final  String postJson(final String url,final String json, final boolean async) {
		String result = null;
		try {
			String postUrl= appendApiParam(url);			
			if(AppData.debug)System.out.println("Dooreme-api-url:" + postUrl);
			HttpClient client =getHttpClient();
			HttpPost request = new HttpPost(postUrl);
			StringEntity entity = new StringEntity(json, "utf-8");
			request.setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json;charset=UTF-8");
			request.setHeader("query-type", "text");
			HttpResponse response = client.execute(request);
			if(null!=response&&null!=response.getEntity()){
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			if(AppData.debug)System.out.println("Dooreme-api-content:" + result);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends a GET and returns the body as text, or null on any caught failure. ret is both input
	 * and output: its keys name response headers to read, and each header present in the response
	 * overwrites that key's value with the header's last occurrence.
	 */
	public final String getWithHeaders(final String url,final HashMap<String, String> Headers,final HashMap<String, String> ret) {
		String result = null;
		try {
			String postUrl= appendApiParam(url);	
			if(AppData.debug)System.out.println("Dooreme-api-url:" + postUrl);
			HttpClient client = this.getHttpClient();
			HttpGet request = new HttpGet(postUrl);
			
			// The proxy is set on the shared client's params, so it stays in effect for later
			// requests from every method until a request off WAP removes it.
			if(AndroidUtils.isCmwap(this)){
				HttpHost proxy = new HttpHost("10.0.0.172",80,"http");
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}else if (AndroidUtils.isCtwap(this)){
				HttpHost proxy = new HttpHost("10.0.0.200",80,"http");
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}else{
				client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
			
			//设置缓存头，让网络代理器忽略缓存
			request.addHeader("Cache-Control", "no-cache");		
			request.addHeader("Cache-Control", "no-store");
			
			//gzip压缩网络数据
			request.addHeader("Accept-Encoding", "gzip,deflate,sdch");
			//接受类型
			request.addHeader("Accept", "text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");	
			// Caller headers go through setHeader, so they replace a default of the same name; for
			// example, an Accept entry replaces the built-in Accept.
			if(null!=Headers&&Headers.size()>0){
				for(Map.Entry<String, String> h:Headers.entrySet()){
					request.setHeader(h.getKey(), h.getValue());
				}
			}

			HttpResponse response = client.execute(request);
			if(null!=response){
				if(null!=ret&&ret.size()>0){
					for(Map.Entry<String, String> h:ret.entrySet()){
						String name = h.getKey();
						if(null!=response.getLastHeader(name)){
							String value = response.getLastHeader(name).getValue();
							if(null!=value)ret.put(name, value);
						}
					}
				}
				HttpEntity entity = response.getEntity();

				if(null!=entity){
					// A gzip content encoding is decoded by hand here, while other bodies go
					// through EntityUtils as UTF-8.
					if (entity.getContentEncoding()!=null&&entity.getContentEncoding().getValue()!=null&&entity.getContentEncoding().getValue().contains("gzip")) {
						InputStream is = null;
						BufferedReader br = null;
						StringBuilder sb = new StringBuilder();
						try {
							is = entity.getContent();
							is = new GZIPInputStream(is);
							br = new BufferedReader(new InputStreamReader(is));
							String temp = null;
							// Lines are joined without their line breaks, and an empty decoded
							// body leaves result null rather than empty.
							while (null != (temp = br.readLine())) {
								sb.append(temp);
							}
							if(sb.length()>0)result = sb.toString();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if(null!=br)br.close();
							} catch (Exception e) {
							}
							try {
								if(null!=is)is.close();
							} catch (Exception e) {
							}
						}
					}else{
						result = EntityUtils.toString(entity, "utf-8");
					}
				}
			}
			if(AppData.debug)System.out.println("Dooreme-api-content:" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * This is the same request as getWithHeaders under a second name.
	 */
	public final String doGet(final String url, final HashMap<String, String> headers, final HashMap<String, String> ret) {
		return getWithHeaders(url, headers, ret);
	}

	/**
	 * This is the same download as downloadBytes under a second name.
	 */
	public final byte[] getInputStreamData(final String url) {
		return downloadBytes(url);
	}

	/**
	 * Created in onCreate, so this returns null before then.
	 */
	public final  ImageCache getImageCache(){
		return imageCache;		
	}
	
	/**
	 * Sets up webView with JavaScript, DOM storage and a database under the app-private database
	 * directory, with no zoom and a single window.
	 */
	public final void configureWebView(final WebView webView,final boolean alt){
		final String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		final WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);

		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportMultipleWindows(false);
		// A cached copy is used whenever one exists, even if stale, and the network is used only
		// on a miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setNeedInitialFocus(false);
		settings.setSaveFormData(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(databasePath);

		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		// The application cache is capped at 5 × 1024 × 1024 bytes, that is 5 MiB, in the
		// app-private cache directory.
		settings.setAppCacheMaxSize(5 * 1024 * 1024);

		//scrollbar
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		//focus
		webView.requestFocus();

	}
	
	/**
	 * Downloads url through URL.openStream and returns all its bytes, or null when the URL is
	 * malformed or reading fails.
	 */
	public final byte[] downloadBytes(final String url) {
		byte[] content=null;
		InputStream is = null;
		// These system properties are process-wide and stay set for every later URL connection,
		// until a download off WAP clears the ones set here.
		if (AndroidUtils.isCmwap(this)) {
			System.setProperty("http.proxyHost", "10.0.0.172");
			System.setProperty("http.proxyPort", "80");
		} else if (AndroidUtils.isCtwap(this)) {
			System.setProperty("http.proxyHost", "10.0.0.200");
			System.setProperty("http.proxyPort", "80");
		} else if ("10.0.0.172".equals(System.getProperty("http.proxyHost")) || "10.0.0.200".equals(System.getProperty("http.proxyHost"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		try {
		    URL request = new URL(url);
		    try {
		        is = request.openStream();
		        content = readStream(is);
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		       if (is != null) {
		    	   try{
		    		   is.close();
		    	   }catch(IOException e){
		    	   }
		       }
		    }  
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
		return content;
	}

	@Override
	public void onCreate() {
		MobclickAgent.openActivityDurationTrack(false); //友盟统计
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		imageCache = new ImageCache();		
		// The instance is set before AppData.init and the update-service start, so getInstance
		// already returns it while they run.
		instance = this;
		AppData.init(this);
		if (AppController.isCheckContentUpdate()) {
			DataManager.getInstance().startUpdateService(this, 0);
		}
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// Shuts down the shared connection manager and drops the client, so a later getHttpClient
		// call would build a fresh one.
		if(null!=httpClient&&null!=httpClient.getConnectionManager()){
			httpClient.getConnectionManager().shutdown();
			httpClient=null;
		}
		super.onTerminate();
	}

}
