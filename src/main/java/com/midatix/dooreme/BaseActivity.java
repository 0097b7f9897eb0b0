package com.midatix.dooreme;

import android.app.Activity;
import android.os.Handler;

/**
 * Base of the app's screens: mHandler runs work on the UI thread, e.g. from location callbacks.
 */
public class BaseActivity extends Activity {
	protected Handler mHandler = new Handler();
}
