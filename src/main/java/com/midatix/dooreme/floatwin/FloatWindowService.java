/*
 * Keeps one TableShowView for the service's life, building it on the first show and redisplaying
 * it after that; shown makes a repeated show or hide request do nothing.
 */
package com.midatix.dooreme.floatwin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Owns the floating window: the extra "operation" 100 shows it, 101 hides it.
 */
public class FloatWindowService extends Service {
	private TableShowView view;
	private boolean shown;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with a null intent reads as operation 0, which matches neither branch.
		int operation = intent == null ? 0 : intent.getIntExtra("operation", 0);
		if (operation == 100 && !shown) {
			if (view == null) {
				// createFloatWin() builds the window and adds it.
				view = new TableShowView(this);
				view.createFloatWin();
			} else {
				view.displayFloatWin();
			}
			shown = true;
		} else if (operation == 101 && shown) {
			view.hideFloatWin();
			shown = false;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Hides a window still showing when the service stops.
		if (shown) {
			view.hideFloatWin();
		}
		super.onDestroy();
	}
}
