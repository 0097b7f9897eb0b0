/*
 * Fetches version information for a channel in the background and reports it to an optional
 * listener. A network error leads to one retry after a 100 ms pause. Other errors end the loop at
 * once, and the listener always receives both the ApiResult and the Version.
 */
package com.midatix.dooreme.utils;

import android.os.AsyncTask;

import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

public class CheckVersionApiTask extends AsyncTask<String, String, String>{
	private ApiResult apiResult = new ApiResult();
	private VerCheckListener checkListener;
	private Version version;
	/**
	 * Total number of calls allowed, so at most two requests go out.
	 */
	int tryTime = 2;
	
	public interface VerCheckListener {
		public void start();
		public void done(ApiResult apiResult, Version version);
	}
	
	public CheckVersionApiTask(VerCheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (checkListener != null) {
			checkListener.start();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		String channel = params[0];
		while (tryTime > 0 && !isCancelled()) {
			version = DooreMeApi.checkVersion(apiResult, channel);
			if (apiResult.isNetworkErr()) {
				tryTime --;
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (checkListener != null) {
			// Passes null in place of apiResult when the task reports itself cancelled; version is
			// passed either way.
			checkListener.done(!isCancelled() ? apiResult : null, version);
		}
	}
}
