package com.midatix.dooreme.appwidget.parts;

import android.graphics.Bitmap;

/**
 * Called on the main thread after a download, with null when it failed.
 */
public interface DownloadListener {
	void onBitmapLoaded(Bitmap bitmap);
}
