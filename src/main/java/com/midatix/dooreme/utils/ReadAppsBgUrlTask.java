/*
 * Looks up a background image URL for a query and sets it on the given RemoteImageView. The lookup
 * is tried up to three times, with a 100 ms pause after each failure. The view is updated from
 * onProgressUpdate on the main thread, not from the worker thread.
 */
package com.midatix.dooreme.utils;

import android.os.AsyncTask;

import com.midatix.dooreme.models.ImageSoure;
import com.midatix.dooreme.net.DooreMeApi;

import will.widget.RemoteImageView;

public class ReadAppsBgUrlTask extends AsyncTask<Void, Integer, String> {
	private String query;
	private int tryTime = 3;
	private RemoteImageView appsBgIv;
	
	private String bgImgUrl;
	
	public ReadAppsBgUrlTask(RemoteImageView iv, String query) {
		appsBgIv = iv;
		this.query = query;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Void... params) {
		
		while(tryTime > 0 && !isCancelled()) {
			ImageSoure imgSource = DooreMeApi.getAppsBgImageUrl(query);
			// A null source counts as a failed lookup, which uses up one of the three tries.
			if (imgSource == null) {
				tryTime --;
				
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// The image URL has two possible sources: a direct imgurl passed through
				// getBgImageUrl, or a Bing account used to fetch an image for the query. If both
				// fields are null, the loop ends with bgImgUrl still null and no image is set.
				if (imgSource.imgurl != null) {
					bgImgUrl = DooreMeApi.getBgImageUrl(imgSource.imgurl);
					publishProgress(0);
				} else if (imgSource.bingAccount != null) {
					bgImgUrl = DooreMeApi.getAppsBgImageFromBing(query, imgSource.bingAccount);
					// Publishes before logImage runs, so the view can load the image without
					// waiting on the log call.
					publishProgress(0);
					
					DooreMeApi.logImage(query, bgImgUrl);
				}
				break;	
			}
		}
		
		return bgImgUrl;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// The view is skipped when the task is cancelled or no URL was found.
		if (!isCancelled() && bgImgUrl != null) {
			appsBgIv.setImageUrl(bgImgUrl);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		
	}
	

}
