/*
 * Payload subclass holding one launch or event record. It holds the type, the device model for
 * non-event types and whatever setVersionInfo adds, then the caller's key/value pairs and the
 * times string or the event array.
 */
package com.talletia.statistics.sdk.module.metric;

import android.os.Build;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.RecordType;
import com.talletia.statistics.sdk.offline.Payload;

import org.json.JSONArray;
import org.json.JSONException;

public class MetricPayload extends Payload{	
	
	MetricPayload(RecordType type){
		try
		{
			// setString takes the value first and the key second.
			setString(type.getTypeValue(), "type");
			if(!type.getTypeValue().equals("event"))
			{
				setString(Build.MODEL, "model");
			}
			setVersionInfo();
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将各个记录加入负载
	 */
	void increaseAppUsePutData(String key ,String value){
		
		try {
			setString(value, key);
		}
		catch (Exception e) {
			// A failure is logged and skipped, so one bad pair doesn't stop the rest.
			Log.e("Unable to add data to metric: " + key + " = " + value);
		}
	}
	
	void putEvent(JSONArray value){
		putEventArray(value);
	}
	
	void putTime(String value){
		try {
			setString(value, "times");
		}
		catch (Exception e) {
			Log.e("Unable to add data to metric: times = " + value);
		}
	}

}
