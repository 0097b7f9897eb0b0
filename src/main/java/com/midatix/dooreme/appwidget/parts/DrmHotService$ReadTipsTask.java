package com.midatix.dooreme.appwidget.parts;

import android.os.AsyncTask;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import will.utils.AndroidUtils;

/**
 * Loads news since the last news time and then invalidates the tips list, using the same retry
 * pattern as the keyword task.
 */
class DrmHotService$ReadTipsTask extends AsyncTask<Object, Integer, Integer> {
	
	private DrmHotService service;
	private ApiResult apiResult = new ApiResult();
	private int retriesLeft = 2;

	private DrmHotService$ReadTipsTask(DrmHotService service) {
		this.service = service;
	}

	// Package-visible entry point to the private constructor
	DrmHotService$ReadTipsTask(DrmHotService service, byte marker) {
		this(service);
	}

	private Integer fetchTips() {
		// At most two attempts, 100 ms apart; stops early on success or cancellation.
		while (retriesLeft > 0 && !isCancelled()) {
			// Only apiResult is read afterwards; the list's own factory reloads the data.
			DooreMeApi.loadNews(apiResult, AppController.getLastestNewsTime());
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
		return 0;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return fetchTips();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			if (apiResult.hasNoError()) {
				// Only the tips list is invalidated; the hotword list is left as it is.
				service.appWidgetManager.notifyAppWidgetViewDataChanged(service.clickIntentAnchor,
						R.id.drm_appwidget_tips_list);
			} else {
				AndroidUtils.showToast(service, "网络不给力，刷新失败");
			}
			service.endLoading(true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
