/*
 * Looks up words for an input string in the background and passes them to an optional listener as
 * a String array. Up to two requests are made, and a network error triggers the retry after a 100
 * ms pause. The listener's done method runs only for an OK result with a non-null list.
 */
package com.midatix.dooreme.utils;

import android.os.AsyncTask;

import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

public class SearchKeyApiTask extends AsyncTask<String, String, String> {
	private ApiResult apiResult = new ApiResult();
	private String[] results;
	private SearchKeyListener searchKeyListener;
	int tryTime = 2;
	
	public interface SearchKeyListener {
		public void start();
		public void done(ApiResult apiResult, String[] result);
	}
	
	public SearchKeyApiTask(SearchKeyListener listener) {
		searchKeyListener = listener;
	}
	
	/**
	 * Detaches the listener so that a later onPreExecute or onPostExecute calls nothing.
	 */
	public void unregisterListener() {
		searchKeyListener = null;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (searchKeyListener != null) {
			searchKeyListener.start();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		String input = params[0];
		
		while (tryTime > 0 && !isCancelled()) {
			ArrayList<String> rzt = DooreMeApi.queryWord(apiResult, input);
			if (apiResult.isNetworkErr()) {
				tryTime--;
				
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// results stays null unless the API reported OK and returned a list; an empty list
				// still gives a zero-length array.
				if (apiResult.isOK() && rzt != null) {
					results = rzt.toArray(new String[rzt.size()]);
				}
				break;
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// When the task is cancelled, or the result is not OK, or no list came back, done is never
		// called. The listener then gets no signal of failure.
		if (!isCancelled()) {
			if (searchKeyListener != null) {
				if (apiResult.isOK() && results != null) {
					searchKeyListener.done(apiResult, results);
				}
			}
		}
	}
}
