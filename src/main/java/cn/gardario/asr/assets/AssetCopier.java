package cn.gardario.asr.assets;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

	private static void ensureParentDir(String path) {
		if (path == null) {
			return;
		}

		int index = path.lastIndexOf('/');
		if (index < 0) {
			return;
		}

		File dir = new File(path.substring(0, index));
		dir.mkdirs();
	}

	private static boolean copyAssetToFile(Context context, String assetPath,
			File targetFile) {
		// Parent directories are created first, since FileOutputStream cannot create a file in a
		// missing directory.
		ensureParentDir(targetFile.getAbsolutePath());

		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = context.getAssets().open(assetPath);
			output = new FileOutputStream(targetFile);
			byte[] buffer = new byte[10240];
			int readBytes;
			while ((readBytes = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, readBytes);
			}
			// Each stream is nulled right after a successful close, so the finally block only
			// closes what is still open after a failure.
			input.close();
			input = null;
			// a failing close of the output counts as a failed copy
			output.close();
			output = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * @param context
	 *            a Context
	 * @param assetPath
	 *            the path of the asset
	 * @param targetPath
	 *            the copy target path
	 * @param expectedMd5
	 *            the value an existing target file is checked against
	 * @return true if the asset if copied successfully or no need to copy
	 */
	public static boolean copyAssetIfNeeded(Context context, String assetPath,
			String targetPath, String expectedMd5) {
		File targetFile = new File(targetPath);
		// The asset is copied only when the target is missing or fails the check; a mismatching
		// file is overwritten.
		if (targetFile.exists() && FileChecker.matches(expectedMd5, targetFile)) {
			return true;
		} else {
			return copyAssetToFile(context, assetPath, targetFile);
		}
	}
}
