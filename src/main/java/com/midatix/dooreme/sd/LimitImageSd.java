/*
 * Caches bitmaps as PNG files on external storage, keyed by image url and an optional ad id. save
 * writes a file and then trims the directory; exists and load find files through the same
 * buildPath, so all three must be given the same url and id. The directory path is computed once,
 * and the directory is recreated if missing on each use.
 */
package com.midatix.dooreme.sd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

import will.utils.AndroidUtils;

public class LimitImageSd {

	/**
	 * Relative to the external storage root; images go in its "images" child.
	 */
	private static final String limitCacheSubdir = String.format("%s%s%s", "xgmImgCache", File.separator, "limit");
	
	private static String baseDir;
	private static String imagesDir;

	/**
	 * Both paths are cached in statics after the first call, but mkdirs is checked on every call,
	 * so a deleted directory comes back.
	 */
	private static String getImagesDir() {
		if (imagesDir == null) {
			if (baseDir == null) {
				baseDir = String.format("%s%s%s", Environment.getExternalStorageDirectory().getPath(), File.separator, limitCacheSubdir);
			}
			File dir = new File(baseDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			imagesDir = String.format("%s%s%s", baseDir, File.separator, "images");
		}
		File dir = new File(imagesDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return imagesDir;
	}

	
	public static void save(Bitmap bitmap, String imageUrl, int adId) {
		if (AndroidUtils.isSdCardMounted()) {
			File file = new File(buildPath(imageUrl, adId));
			OutputStream stream = null;
			ByteArrayOutputStream byteArrayOutStream = null;
			try {
				byteArrayOutStream = new ByteArrayOutputStream();
				// The whole image is encoded in memory first, so an encode failure happens before
				// the file is opened.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutStream);
				byte[] bitmapBytes = byteArrayOutStream.toByteArray();
				stream = new FileOutputStream(file);
				stream.write(bitmapBytes, 0, bitmapBytes.length);
				// Trimming runs after every successful write.
				trimCache();
			} catch (Exception e) {
				// A partial file would pass exists() as a cached image.
				file.delete();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
				if (byteArrayOutStream != null) {
					try {
						byteArrayOutStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public static boolean exists(String imageUrl, int adId) {
		// Unlike save and load, this does not check whether the card is mounted.
		return new File(buildPath(imageUrl, adId)).exists();
	}

	public static Bitmap load(String imageUrl, int adId) {
		if (AndroidUtils.isSdCardMounted()) {
			// decodeFile returns null when the file is missing or cannot be decoded.
			return BitmapFactory.decodeFile(buildPath(imageUrl, adId));
		} else {
			return null;
		}
	}

	private static void trimCache() {
		if (AndroidUtils.isSdCardMounted()) {
			File dir = new File(getImagesDir());
			if (dir.exists()) {
				File[] files = dir.listFiles();
				int count = files.length;
				int maxImageCount = 100;
				// Over 100 entries, the oldest are deleted until 90 remain; 101 files means 11
				// deletions.
				if (count > maxImageCount) {
					int leftImageCount = maxImageCount - 10;
					Arrays.sort(files, new CompratorByLastModified());// Oldest first.
					// Entries that can't be deleted (subdirectories, failed deletes) are skipped.
					int skipped = 0;
					// The skipped < count bound ends the loop once every remaining entry has been
					// skipped.
					while (count > leftImageCount && skipped < count) {
						if (!files[skipped].isFile() || !files[skipped].delete()) {
							skipped++;
						}
						// The directory is listed and sorted again after each delete, so
						// files[skipped] is always the oldest entry not yet skipped.
						files = dir.listFiles();
						Arrays.sort(files, new CompratorByLastModified());
						count = files.length;
					}
				}
			}
		}
	}
	
	private static String buildPath(String imageUrl, int adId) {
		// A negative adId adds no prefix; adId 7 prefixes "7" to the URL-encoded url. Encoding
		// turns '/' and ':' into escapes, so the whole url becomes a single file name.
		String ids = "";
		if (adId >= 0) {
			ids = "" + adId;
		}
		return String.format("%s%s%s%s", getImagesDir(), File.separator, ids, URLEncoder.encode(imageUrl));
	}

	/**
	 * Orders files from oldest to newest by lastModified. The comparator returns the sign of the
	 * difference.
	 */
	private static class CompratorByLastModified implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}
		}
		
		@Override
		public boolean equals(Object object) {
			return true;
		}
	}
}
