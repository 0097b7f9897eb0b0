package com.midatix.dooreme.appwidget.parts;

import android.graphics.Bitmap;

/**
 * Called on the main thread after a download decodes. DownloadTask never passes null.
 */
public interface DownloadListener {
	void onBitmapLoaded(Bitmap bitmap);
}
