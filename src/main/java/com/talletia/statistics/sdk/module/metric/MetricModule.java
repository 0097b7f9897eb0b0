/*
 * Turns launch and custom-event calls into MetricPayloads queued on PayloadManager, folding in the
 * history stored in the STATISTICS shared preferences. Each call consumes the first stored record
 * whose key contains "launch" or "event" and checks that its count matches its data, starting over
 * on a mismatch or parse failure. It then appends the new entry, trims to the ConstantDefine cap
 * and copies the caller's keyValues into the payload. setContext must come first, since both
 * public methods read preferences through appContext.
 */
package com.talletia.statistics.sdk.module.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.comm.RecordType;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricModule{
	private static Context appContext = null;
	
	/**
	 * Sets the count in keyValues to "1" and returns an empty list, so a damaged event history
	 * restarts with only the new event; keyValues must be non-null here.
	 */
	private static JSONArray faultByEvent(Map<String, String> keyValues ,JSONArray events){
		
		keyValues.remove("count");
		keyValues.put("count", Integer.toString(1));
		//如果记事本出错,则清空事件列表
		return new JSONArray();
	}
	
	private static String faultTolerant(Map<String, String> keyValues){
		//记录读取出错时重新开始计数
		String timeStamps = Util.offsetTime();
		// The count is overwritten only when keyValues already has one; the returned string holds
		// just the current offset time.
		if(keyValues.containsKey("count")){
			keyValues.remove("count");
			keyValues.put("count", Integer.toString(1));
		}
		return timeStamps;
	}
	
	/**
	 * 增加启动次数的记录
	 */
	public static void increaseLaunchInfo(Map<String, String> keyValues, RecordType type){
		SharedPreferences settings = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// Launch recording stays on unless this preference is explicitly false.
		boolean enabled = settings.getBoolean("appConfiguration.metrics_enabled", true);
		if(!enabled) return ;
		int usetimes = 0;
		String timeStamps = null;
		Map<String,?> allRecord = settings.getAll();
		Set<String> keys = allRecord.keySet();
		MetricPayload mp = new MetricPayload(type);
		
		boolean isOsExist = false;
		String readTimes = null;
		// Only the first matching key is used, and it is removed at once, so the stored record is
		// consumed whether or not a payload is queued below.
		for(String key:keys){
			if(key.contains("launch")){
				readTimes = settings.getString(key, "");
				settings.edit().remove(key).commit();
				isOsExist = true;
				break;
			}
		}
		
		//如果之前的记录存在,就对其进行添加,否则直接添加新记录
		if(isOsExist){
			try{
				JSONObject osRecord = new JSONObject(readTimes);
				usetimes = Integer.parseInt(osRecord.getString("count"));
				timeStamps = osRecord.getString("times");
				
				// Stored times are separated by ';', so the count must equal separators plus one;
				// e.g. "t1;t2;t3" with count 3 matches and becomes "t1;t2;t3;t4".
				int parsedUseTimes = Util.containSubs(timeStamps, ";") + 1;
				timeStamps+= ";" + Util.offsetTime();
				if(usetimes != parsedUseTimes){
					timeStamps = faultTolerant(keyValues);
				}
				// Runs with the stored count even after a reset; a single timestamp has no ';', so
				// substring(0) keeps it whole.
				timeStamps = maxTimesInvestigate(keyValues,timeStamps,usetimes);
				
			} catch (Exception e){
				e.printStackTrace();
				timeStamps = faultTolerant(keyValues);
			}
		} else {
			timeStamps = Util.offsetTime();
		}
		mp.putTime(timeStamps);
		// With null keyValues nothing is queued, though the stored record was already removed.
		if(keyValues != null){
			Set<String> keysStatistics = keyValues.keySet();
			for(String key:keysStatistics) mp.increaseAppUsePutData(key, keyValues.get(key));
			PayloadManager.getInstance().putPayload(mp);
		}
		
	}
	
	
	/**
	 * 记录事件信息
	 */
	public static void onEventInfo (Map<String, String> keyValues, RecordType type,String... strings){
		SharedPreferences settings = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		boolean enabled = settings.getBoolean("appConfiguration.event_enabled", true);
		if(!enabled) return ;
		
		String timeStamps = null;
		MetricPayload mp = new MetricPayload(type);
		int usetimes = 0;
		Map<String,?> allRecord = settings.getAll();
		Set<String> keys = allRecord.keySet();
		boolean isOsExist = false;
		String readTimes = null;
		for(String key:keys){
			if(key.contains("event")){
				readTimes = settings.getString(key, "");
				settings.edit().remove(key).commit();
				isOsExist = true;
				break;
			}
		}
		JSONArray osEvents = new JSONArray();
		JSONObject eventJSONObject = new JSONObject();
		timeStamps = Util.offsetTime();
		
		
		try{
			eventJSONObject.put("time", timeStamps);
			// One to three strings fill event, prop and value in that order; any other count
			// leaves only the time.
			switch(strings.length){
			case 1:
				eventJSONObject.put("event", strings[0]);
				break;
			case 2:
				eventJSONObject.put("event", strings[0]);
				eventJSONObject.put("prop", strings[1]);
				break;
			case 3:
				eventJSONObject.put("event", strings[0]);
				eventJSONObject.put("prop", strings[1]);
				eventJSONObject.put("value", strings[2]);
				break;
			}
		} catch (JSONException e){
			e.printStackTrace();
		} 
		if(isOsExist){
			try {
				JSONObject osEventsRecord = new JSONObject(readTimes);
				osEvents = osEventsRecord.getJSONArray("Events");
				int numberOfEvents = osEvents.length();
				usetimes = Integer.parseInt(osEventsRecord.getString("count"));
				// A record whose Events length differs from its count is dropped, and usetimes 0
				// makes the new event a plain append.
				if(numberOfEvents != usetimes){
					osEvents = faultByEvent(keyValues,osEvents);
					usetimes = 0;
				}
				
			} catch (JSONException e){
				osEvents = faultByEvent(keyValues,osEvents);
			} catch (Exception e){
				e.printStackTrace();
				osEvents = faultByEvent(keyValues,osEvents);
			}
		} 
		
		try {
			osEvents = maxTimesEvent(keyValues,osEvents,usetimes,eventJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mp.putEvent(osEvents);
		if(keyValues != null){
			Set<String> keysStatistics = keyValues.keySet();
			for(String key:keysStatistics) mp.increaseAppUsePutData(key, keyValues.get(key));
			PayloadManager.getInstance().putPayload(mp);
		}
		
	}
	
	private static JSONArray maxTimesEvent(Map<String, String> keyValues , JSONArray osEvents, int usetimes, JSONObject eventJSONObject) throws JSONException{
		// At the cap the array keeps its length: each pass shifts every entry one slot left and
		// writes the new event into the last slot. E.g. usetimes 100 with 100 events runs one
		// pass, which drops the oldest, and the count becomes "100".
		if(usetimes >= ConstantDefine.MAX_EVENT_TIME){
			for(int i=0;i<(usetimes-ConstantDefine.MAX_EVENT_TIME + 1 );i++){
				for(int j=0;j < osEvents.length()-1 ;j++){
					osEvents.put(j, osEvents.optJSONObject(j+1));
				}
				osEvents.put(osEvents.length()-1, eventJSONObject);
			}
			keyValues.remove("count");
			keyValues.put("count", String.valueOf(ConstantDefine.MAX_EVENT_TIME));
		} else {
			osEvents.put(eventJSONObject);
		}
		return osEvents;
	}
	
	private static String maxTimesInvestigate(Map<String, String> keyValues, String timeStamps, int usetimes){
		// Once the stored count reaches maxUseTimes, makes usetimes-maxUseTimes+1 cuts, each
		// removing text up to the first ';'; e.g. count 100 with 101 times after the append makes
		// one cut and leaves 100.
		if(usetimes>=ConstantDefine.maxUseTimes){
			for(int i=0;i<=(usetimes-ConstantDefine.maxUseTimes) ;i++){
				timeStamps = timeStamps.substring(timeStamps.indexOf(";")+1);
			}
			String countValue = Integer.toString(ConstantDefine.maxUseTimes);
			if(keyValues.containsKey("count")){
				keyValues.remove("count");
				keyValues.put("count", countValue);
			}
		}
		return timeStamps;
	}
	
	public static void setContext(Context context){
		MetricModule.appContext = context;
	}
}
