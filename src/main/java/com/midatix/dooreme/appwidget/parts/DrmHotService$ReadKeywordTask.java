package com.midatix.dooreme.appwidget.parts;

import android.os.AsyncTask;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import will.utils.AndroidUtils;

/**
 * Loads hotwords off the main thread and publishes them to the hotword list.
 */
class DrmHotService$ReadKeywordTask extends AsyncTask<Object, Integer, Integer> {
	
	private DrmHotService service;
	private ApiResult apiResult = new ApiResult();
	private int retriesLeft = 2;
	private ArrayList<Hotword> keywords;

	public DrmHotService$ReadKeywordTask(DrmHotService service) {
		this.service = service;
	}

	private Integer fetchKeywords() {
		// With retriesLeft at 2 there are at most two requests, 100 ms apart, and cancellation
		// stops any further attempt.
		while (retriesLeft > 0 && !isCancelled()) {
			keywords = DooreMeApi.loadHotwords(apiResult,
					"all");
			if (!apiResult.hasNoError()) {
				retriesLeft--;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		// The return value is unused; the outcome is carried in apiResult.
		return 0;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return fetchKeywords();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only a task that is still live publishes, so it cannot overwrite data from a newer
		// fetch.
		if (!isCancelled()) {
			if (apiResult.hasNoError()) {
				AppData.hotwords = keywords;
				service.notifyListChanged();
			} else {
				AndroidUtils.showToast(service, "网络不给力，刷新失败");
			}
			service.endLoading(false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
