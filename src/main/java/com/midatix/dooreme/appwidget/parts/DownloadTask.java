/*
 * Downloads one image off the main thread: the URL comes from the first parameter, the bytes are
 * decoded and, when decoding works, saved to LimitImageSd under the key ListViewFactory reads.
 * onPostExecute then hands the bitmap, or null, to the listener unless the task was cancelled.
 */
package com.midatix.dooreme.appwidget.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.sd.LimitImageSd;

class DownloadTask extends AsyncTask {
	private DownloadListener listener;
	/**
	 * Written on the worker thread and read in onPostExecute; it stays null when the download or
	 * decode fails.
	 */
	private Bitmap bitmap;

	/**
	 * Only the listener is kept; the first two arguments are ignored.
	 */
	public DownloadTask(DrmHotNewsRVService drmHotNewsRVService, Context context,
			DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public Object doInBackground(Object... params) {
		return downloadBitmap((String[]) params);
	}

	@Override
	public void onPostExecute(Object params) {
		super.onPostExecute(params);
		// The listener fires unless the task was cancelled, with null when no bitmap was decoded.
		if (!isCancelled()) {
			if (listener != null) {
				listener.onBitmapLoaded(bitmap);
			}
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	private String downloadBitmap(String... args) {
		String url = null;
		if (!isCancelled()) {
			url = args[0];
			try {
				byte[] bitmapBytes = AppApplication.getInstance().downloadBytes(url);
				// A null byte array throws here and is caught below, leaving bitmap null.
				bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
						bitmapBytes.length);
				if (bitmap != null) {
					// The key -9999 must match the one ListViewFactory passes to exists and load.
					LimitImageSd.save(bitmap, url, -9999);
				}
			} catch (Exception e) {
				Log.w("iSearch", "Couldn't load bitmap from url: " + url);
			}
		}
		return url;
	}

}
