/*
 * Posts a JSON string to the data-collection endpoint over HTTPS and returns the HTTP status, with
 * negative codes for requests that were not made or that failed.
 */
package com.talletia.statistics.sdk.comm;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ZTEStatisticsClient {
	/**
	 * Built once when this class initializes, from URL_BASE as it is at that moment; later
	 * setCloudUrl calls don't change it.
	 */
	private static final String ENDPOINT_BASE = new StringBuilder(String.valueOf(GlobalInfo.URL_BASE)).append("DataCollection?cmd=saveData").toString();
		
	private int postHttpsJSON(String data) {
		// Stays -1 when any step throws, such as a connect, write or read error.
		int responseCode = -1;
		HttpsURLConnection conn = null;
		
		try {
			URL url = new URL(ENDPOINT_BASE);
			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Crypt", "NO");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.flush();
			out.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String temp = null;
			StringBuffer sf = new StringBuffer();
			while ((temp = in.readLine()) != null){
				sf.append(temp);
			}
			in.close();
			
			// The status is read only after the body is consumed; for an error status
			// getInputStream throws, so such a response also yields -1.
			responseCode = conn.getResponseCode();
		}
		catch (Exception e) {
			Log.e(e.getMessage());
			Log.e(e.toString());
		}
		finally {
			if (conn != null) conn.disconnect();
		}
		
		return responseCode;
    }

	public int postJSON(String data) {
		// -100 means nothing was sent because the current URL_BASE lacks "https:".
		int responseCode = -100;
		if(GlobalInfo.URL_BASE.contains("https:")){
			responseCode = postHttpsJSON(data);
		} else {
			Log.d("not https url");
		}
		return responseCode;
	}

}
