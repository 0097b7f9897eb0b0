/*
 * Startup screen: it fetches trending data in the background, stores it in AppData.trends, then
 * waits for a location fix before opening the home screen and finishing. onCreate checks the
 * network first, and ReadTrandingTask's result code picks either the next step or one of three
 * blocking dialogs. The isFinished flag, set by onDestroy and by the back key, stops the fetch
 * loop and makes late results and callbacks do nothing.
 */
package com.midatix.dooreme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.midatix.dooreme.models.Trend;
import com.midatix.dooreme.models.Weather;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import org.json.JSONException;

import will.utils.AndroidUtils;

public class AppStartupActivity extends BaseActivity {
	private ReadTrandingTask readTrandingTask;
	private boolean isFinished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFinished = false;
		AppApplication.checkedVersion = false;
		this.setContentView(R.layout.startup);
		// Without a network, only dialog 0 is shown and nothing is fetched.
		if (!AndroidUtils.isNetworkAvailable(this)) {
			showDialog(0);
		} else {
			startReadTrandingTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppApplication.stopLocationClient();
		stopReadTrandingTask();
		// Set after the teardown so a task result or location callback that arrives later returns
		// early instead of opening the home screen.
		isFinished = true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is handled on key up with the same teardown as onDestroy before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppApplication.stopLocationClient();
			stopReadTrandingTask();
			isFinished = true;
			finish();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	public void startReadTrandingTask() {
		// Any running fetch is cancelled first, so the retry button of dialog 1 never leaves two
		// tasks writing results.
		stopReadTrandingTask();
		readTrandingTask = (ReadTrandingTask) new ReadTrandingTask()
				.execute();
	}

	public void stopReadTrandingTask() {
		if (readTrandingTask != null) {
			if (readTrandingTask.getStatus() != AsyncTask.Status.FINISHED) {
				// cancel(true) interrupts the worker; an interrupted sleep is only logged, and the
				// loop then exits on isCancelled().
				readTrandingTask.cancel(true);
			}
		}
	}

	private void enterNextActivity() {
		if(isFinished)
			return;
		// The fetched weather is not used here; the first fix stops the location client and posts
		// the move to home on mHandler.
		AppApplication.requestLocation(new MyLocationListenerAbstractImpl() {
			@Override
			void onProcessLocation(Weather weather) {
				AppApplication.stopLocationClient();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mHandler.removeCallbacks(this);
						AppController.home(AppStartupActivity.this);
						AppStartupActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		Dialog d = null;
		if (id == 0) {
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("网络不可用");
			dialog.setMessage("请检查网络设置");
			dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					AppStartupActivity.this.startActivity(new Intent(
							Settings.ACTION_SETTINGS));
					dialog.dismiss();
					AppStartupActivity.this.finish();
				}
			});
			dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					AppStartupActivity.this.finish();
				}
			});
			d = dialog.show();
		} else if (id == 1) {
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("网络连接失败");
			dialog.setMessage("请检查网络");
			dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					AppStartupActivity.this.startReadTrandingTask();
				}
			});
			dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					AppStartupActivity.this.finish();
				}
			});
			d = dialog.show();
		} else if (id == 2) {
			dialog.setMessage("服务器连接失败，请稍后重试。");
			dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					AppStartupActivity.this.finish();
				}
			});
			d = dialog.show();
		}
		if (d != null) {
			// Not cancelable, so back cannot dismiss a dialog; each one closes only through its
			// buttons, and dialog 2 has only its exit button.
			d.setCancelable(false);
		}
		return d;
	}

	private class ReadTrandingTask extends
			AsyncTask<Void, Integer, Integer> {
		/**
		 * One attempt in all: each failed attempt decrements this and sleeps 100 ms, so a larger
		 * value gives more attempts.
		 */
		private int tryTime = 1;
		private ArrayList<Trend> tmpTrends = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tmpTrends = null;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// -1: no data, 0: success, 1: server response could not be parsed
			int code = -1;
			// With one attempt, a JSONException yields 1 and dialog 2, while a null answer without
			// an exception leaves -1 and shows dialog 1.
			while (tryTime > 0 && !isCancelled() && !isFinished) {
				try {
					tmpTrends = DooreMeApi.getTrending();
				} catch (JSONException e) {
					code = 1;
				}
				if (tmpTrends != null) {
					code = 0;
					break;
				} else {
					tryTime--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {
			super.onPostExecute(code);
			if(isFinished || isCancelled()) {
				return;
			}
			if (code.intValue() == 0 && tmpTrends != null) {
				// A successful but empty list opens nothing and shows no dialog, so the startup
				// screen stays as it is.
				if (tmpTrends.size() > 0) {
					if (AppData.trends != null) {
						// The old list is emptied before being replaced, so any other holder of
						// that list sees it empty.
						AppData.trends.clear();
						AppData.trends = null;
					}
					AppData.trends = tmpTrends;
					enterNextActivity();
				}
			} else if (code.intValue() == -1) {
				showDialog(1);
			} else if (code.intValue() == 1) {
				showDialog(2);
			}
		}
	}
}
