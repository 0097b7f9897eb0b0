/*
 * Downloads a file from the URL in the start intent to the path in the same intent, and shows its
 * progress in an ongoing notification. onStart launches DownloadTask. Its onPreExecute builds the
 * shared mDownNotification on the main thread. doInBackground then runs downloadFile on a worker
 * thread, which keeps updating that notification's remote views. onPostExecute posts a completion
 * or failure notification and stops the service. Every notify call uses NOTIF_ID, so each
 * notification replaces the one before it.
 */
package com.midatix.dooreme.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.midatix.dooreme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class VersionUpdateService extends Service {
	private final int NOTIF_ID = 0x00;
	/**
	 * Created in DownloadTask.onPreExecute, so downloadFile must only run after that step has
	 * filled it in.
	 */
	private Notification mDownNotification;
	private NotificationManager mNotifManager;
	private PendingIntent mDownPendingIntent;
	
	private Context mContext;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mNotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only the first start of this service instance launches a download; later starts (startId
		// 2, 3, ...) read no extras and start nothing.
		if (startId == 1) {
			String downloadUrl = intent.getStringExtra("downloadUrl");
			String saveFilePath = intent.getStringExtra("saveFilePath");
			new DownloadTask().execute(downloadUrl, saveFilePath);
		}
	}

	public boolean downloadFile(String downUrl, File saveFilePath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (conn == null) {
				return false;
			}

			// Read timeout of 10 000 ms for each blocking read on the stream.
			conn.setReadTimeout(1000 * 10);
			conn.setRequestMethod("GET"); 
			conn.setDoInput(true);
			conn.connect();// connect now
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Content-Length in bytes; it is used both for the size label and as the
				// denominator of the percentage.
				int fileSize = conn.getContentLength();
				DecimalFormat df = new DecimalFormat("##0.00");
				// Bytes are shown as megabytes with two decimals, for example 5 242 880 / 1024 /
				// 1024 = 5.0, shown as "5.00MB".
				mDownNotification.contentView.setTextViewText(R.id.fileSizeTv, String.format("%sMB", df.format(fileSize / 1024.0f / 1024.0f)));
				mNotifManager.notify(NOTIF_ID, mDownNotification);
				
				is = conn.getInputStream();
				fos = new FileOutputStream(saveFilePath);
				byte[] buff = new byte[1024];
				int rbyte = 0;
				int downFileSize = 0;
				int progress;
				// Starts at -1 so the first chunk always counts as a change and triggers a
				// notification update.
				int tempProgress = -1;
				
				while ((rbyte = is.read(buff)) != -1) {
					downFileSize += rbyte;
					// Whole percent received, for example 512 000 of 1 024 000 bytes gives 50.
					progress = (int) (downFileSize * 100.0 / fileSize);
					fos.write(buff, 0, rbyte);
					synchronized (this) {
						// Once the byte count equals the content length the progress notification
						// is removed. Otherwise the notification is re-posted only when the whole
						// percent changes, which caps updates at about one per percent instead of
						// one per 1024-byte chunk.
						if (downFileSize == fileSize) {
							mNotifManager.cancel(NOTIF_ID);
						} else if (tempProgress != progress) {
							mDownNotification.contentView.setTextViewText(R.id.downloadInfo, (new StringBuilder().append("正在下载... ")
												.append(progress).append("%").toString()));
							mDownNotification.contentView.setProgressBar(R.id.downLoadProgress, 100, progress, false);
							mNotifManager.notify(NOTIF_ID, mDownNotification);
							tempProgress = progress;
						}
					}
				}
				// The streams are closed here on success and again in finally, where any exception
				// from a second close is ignored.
				fos.flush();
				fos.close();
				is.close();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	private class DownloadTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Kept so that onPostExecute can point the install intent at the same file.
		 */
		private File saveFilePath = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDownNotification = new Notification(android.R.drawable.stat_sys_download, "爱搜索开始下载", System.currentTimeMillis());
			mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mDownNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
			mDownNotification.contentView.setImageViewResource(R.id.downLoadIcon, R.drawable.ic_launcher);
			mDownNotification.contentView.setTextViewText(R.id.titleTv, "爱搜索");
			
			// The PendingIntent wraps an empty Intent, so tapping the progress notification names
			// no target activity.
			mDownPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
			mDownNotification.contentIntent = mDownPendingIntent;
			mNotifManager.notify(NOTIF_ID, mDownNotification);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String downloadUrl = params[0];
			saveFilePath = new File(params[1]);
			
			return downloadFile(downloadUrl, saveFilePath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, the notification's tap intent opens the saved file with ACTION_VIEW and
			// the Android package MIME type. FLAG_ACTIVITY_NEW_TASK is set because the intent is
			// fired outside any activity.
			if (result) {
				Notification notification2 = new Notification(android.R.drawable.stat_sys_download_done, "爱搜索下载完成",
                        System.currentTimeMillis());
				notification2.flags = Notification.FLAG_ONGOING_EVENT;
                notification2.flags = Notification.FLAG_AUTO_CANCEL;
                
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                notification2 = eventInfo(notification2, mContext, "爱搜索", "下载完成，点击进行安装", contentIntent);
                mNotifManager.notify(NOTIF_ID, notification2);
			} else {
				Notification notification2 = new Notification(android.R.drawable.stat_sys_download,
                        "爱搜索下载失败", System.currentTimeMillis());
                notification2.flags = Notification.FLAG_AUTO_CANCEL;

                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
                notification2 = eventInfo(notification2, mContext, "爱搜索", "下载失败", contentIntent);
                mNotifManager.notify(NOTIF_ID, notification2);
			}
			// Runs after both outcomes, so the service ends once the final notification is posted.
			stopSelf();
		}
		
	}

	/**
	 * Gives the notification the standard layout, as Notification.setLatestEventInfo did: a title,
	 * a text and the intent that a tap sends.
	 */
	private static Notification eventInfo(Notification n, Context context, String title,
			String text, PendingIntent intent) {
		Notification built = Notification.Builder.recoverBuilder(context, n)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
		// Copies the caller's flags onto the rebuilt notification so they match the notification
		// that was passed in.
		built.flags = n.flags;
		return built;
	}
}
