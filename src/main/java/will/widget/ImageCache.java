package will.widget;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmap cache keyed by URL, shared by the whole app. It keeps the most recently used
 * bitmaps up to a total size of an eighth of the heap.
 */
public class ImageCache {
	private final long maxBytes = Runtime.getRuntime().maxMemory() / 8;
	private long bytes;
	private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

	public synchronized boolean isCached(String url) {
		return url != null && map.containsKey(url);
	}

	public synchronized Bitmap get(String url) {
		return url == null ? null : map.get(url);
	}

	public synchronized void put(String url, Bitmap bmp) {
		if (url == null || bmp == null) {
			return;
		}
		Bitmap old = map.put(url, bmp);
		if (old != null) {
			bytes -= old.getByteCount();
		}
		bytes += bmp.getByteCount();
		while (bytes > maxBytes && map.size() > 1) {
			Map.Entry<String, Bitmap> eldest = map.entrySet().iterator().next();
			bytes -= eldest.getValue().getByteCount();
			map.remove(eldest.getKey());
		}
	}

	/**
	 * Empties the cache; with recycle, the bitmaps' memory is also released at once (only when
	 * no view still shows them).
	 */
	public synchronized void clearCache(boolean recycle) {
		if (recycle) {
			for (Bitmap b : map.values()) {
				b.recycle();
			}
		}
		map.clear();
		bytes = 0;
	}
}
