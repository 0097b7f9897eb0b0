/*
 * An ImageView that shows a picture named by a URL. It looks first in the app's shared in-memory
 * ImageCache, then in ImageSd disk storage, then on the network as raw bytes or as a JSON "data"
 * field in Base64. setImageUrl is the entry point, and on a memory miss it starts a DownloadTask.
 * That task shows the default image, fills both caches in the background, and shows the result
 * only if the URL is still the view's current one. A missing result re-enters setImageUrl, and
 * mUrl and mFailure count these repeats.
 */
package will.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.sd.LimitImageSd;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

import will.utils.BitmapUtils;

public class RemoteImageView extends ImageView {
	/**
	 * Each repeat call with the same url adds one to mFailure. The sixth repeat (6 > 5) shows the
	 * default image instead of downloading again.
	 */
	private static int MAX_FAILURES = 5;
	
	private String mUrl;
	/**
	 * Outside a list, asking again for the url already shown returns at once without touching any
	 * cache.
	 */
	private String mCurrentlyGrabbedUrl;
	/**
	 * Stays -1 until the four-argument setImageUrl is called, and goes to ImageSd together with
	 * the url as the disk key.
	 */
	private int revision = -1;
	private boolean isBase64;
	private boolean circle;
	
	private Integer mDefaultImage;
	private ListView mListView;
	private int mPosition;
	private int mFailure;
	
	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RemoteImageView(Context context) {
		super(context);
		init();
	}

	private void init() {

	}
	
	/**
	 * These options stay in fields, so they also apply to later plain setImageUrl(String) calls
	 * until they are set again.
	 */
	public void setImageUrl(String url, int revision, boolean iBase64, boolean icircle) {
		this.revision = revision;
		this.isBase64 = iBase64;
		this.circle = icircle;
		setImageUrl(url);
	}

	public void loadImageWithOptions(String url, int revision, boolean iBase64, boolean icircle) {
		setImageUrl(url, revision, iBase64, icircle);
	}

	/**
	 * A list row's picture (see setImageUrl(String, int, ListView)), with rounded corners when
	 * icircle is set.
	 */
	public void loadImageInList(String url, int position, ListView listView, boolean icircle) {
		this.isBase64 = false;
		this.circle = icircle;
		setImageUrl(url, position, listView);
	}

	/**
	 * A picture kept in the size-limited disk cache (LimitImageSd) under adId rather than in
	 * ImageSd: loaded from there, or downloaded and saved there, then shown.
	 */
	public void loadLimitedImage(final String url, final int adId) {
		final ImageCache cache = AppApplication.Instance().getImageCache();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (!cache.isCached(url)) {
					Bitmap bmp = LimitImageSd.exists(url, adId) ? LimitImageSd.load(url, adId) : null;
					if (bmp == null) {
						byte[] data = AppApplication.Instance().getInputStreamData(url);
						if (data != null) {
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (bmp != null) {
								LimitImageSd.save(bmp, url, adId);
							}
						}
					}
					// This runs even when bmp is null, and onPostExecute shows whatever the cache
					// holds for url once isCached is true. There is no failure count or retry on
					// this path.
					cache.put(url, bmp);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (cache.isCached(url)) {
					setImageBitmap(cache.get(url));
				}
			}
		}.execute();
	}

	public void setImageUrl(String url) {
		// In list mode this shortcut is off, so every call goes through the cache or a download.
		if (mListView == null && mCurrentlyGrabbedUrl != null && mCurrentlyGrabbedUrl.equals(url))
			return;
		// A call with the same url counts as a retry. A new url resets the count, and so does a
		// cache hit at the next step.
		if (mUrl != null && mUrl.equals(url)) {
			mFailure++;
			if (mFailure > MAX_FAILURES) {
				Log.e("DooremeN", "Failed to download " + url + ", falling back to default image");
				loadDefaultImage();
				return;
			}
		} else {
			mUrl = url;
			mFailure = 0;
		}
		ImageCache imageCache = AppApplication.Instance().getImageCache();
		if (imageCache.isCached(url)) {
			mFailure = 0;
			setImageBitmap(imageCache.get(url));
		} else {
			try {
				// If the executor refuses the task, the exception is swallowed: the view keeps its
				// current image and nothing retries.
				new DownloadTask().execute(url);
			} catch (RejectedExecutionException e) {
			}
		}
	}
	
	public void setDefaultImage(Integer resid) {
		mDefaultImage = resid;
	}
	
	private void loadDefaultImage() {
		if (mDefaultImage != null)
			setImageResource(mDefaultImage);
	}

	public void setImageUrl(String url, int position, ListView listView) {
		mPosition = position;
		mListView = listView;
		setImageUrl(url);
	}

	class DownloadTask extends AsyncTask<String, Void, String> {

		// The settings given with this task's url, kept should the view be given another url.
		private final int revision = RemoteImageView.this.revision;
		private final boolean isBase64 = RemoteImageView.this.isBase64, circle = RemoteImageView.this.circle;
		
		@Override
		public void onPreExecute() {
			// If mDefaultImage is null, the previous bitmap stays visible during the download.
			loadDefaultImage();
			super.onPreExecute();
		}
		
		
		@Override
		public String doInBackground(String... params) {
			String mTaskUrl = params[0];
			byte[] data;
			try {
				Bitmap bmp = null;
				
				// Disk hits are also copied into the memory cache, which is where onPostExecute
				// reads from.
				if (ImageSd.isCacheImage(mTaskUrl, revision)) {
						bmp = ImageSd.getBitmap(mTaskUrl, revision);
						if (bmp != null) {
							AppApplication.Instance().getImageCache().put(mTaskUrl, bmp);
						}
					
				}
				if (bmp == null) {
					if (isBase64) {
						@SuppressWarnings("deprecation")
						String responseStr = AppApplication.Instance().doGet(mTaskUrl, null, null);
						JSONObject obj = new JSONObject(responseStr);
						String data64 = obj.getString("data");
						data = Base64.decode(data64, Base64.DEFAULT);
					} else {
						data = AppApplication.Instance().getInputStreamData(mTaskUrl);
					}
					
					// Any exception from the request, JSON parsing or decoding lands in the catch
					// below. The memory cache then stays empty, so onPostExecute retries.
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Rounding happens before the bitmap is saved to disk. Disk hits therefore
					// come back already rounded and are not rounded again.
					if (circle) {
						bmp = BitmapUtils.getRoundedCornerBitmap(bmp, 45f);
					}
					if (bmp != null) {
						try {
							AppApplication.Instance().getImageCache().put(mTaskUrl, bmp);
							ImageSd.saveBitmap(bmp, mTaskUrl, revision);
						} catch(NullPointerException e) {
						}
					}
				}

			} catch (Exception e) {
				Log.w("DooremeN", "Couldn't load bitmap from url: " + mTaskUrl);
			}

			// The url is returned even on failure so that onPostExecute can compare it with mUrl.
			return mTaskUrl;
		}

		@Override
		public void onPostExecute(String url) {
			super.onPostExecute(url);
			// A result for an older url is dropped, since the view now belongs to a newer one.
			if (url.equals(mUrl)) {
				Bitmap bmp = AppApplication.Instance().getImageCache().get(url);
				if (bmp == null) {
					Log.w("DooremeN", "Trying again to download " + url);
					// This goes back through setImageUrl, which counts it as a failure because url
					// equals mUrl.
					setImageUrl(url);
				} else {
					if (mListView != null) {
						// If the row has scrolled out of view, the bitmap is only cached and
						// mCurrentlyGrabbedUrl is left unchanged.
						if (mPosition >= mListView.getFirstVisiblePosition() && mPosition <= mListView.getLastVisiblePosition()) {
							setImageBitmap(bmp);
							mCurrentlyGrabbedUrl = url;
						}
					} else {
						setImageBitmap(bmp);
						mCurrentlyGrabbedUrl = url;
					}
				}
			}
		}
	}

}
