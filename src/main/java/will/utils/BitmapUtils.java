/*
 * Rounds a bitmap's corners by drawing an anti-aliased rounded rectangle onto a new ARGB_8888
 * bitmap of the same size, then drawing the source over it so that only the pixels inside that
 * shape are kept.
 */
package will.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtils {
	/**
	 * A copy of bitmap with its corners rounded to the given radius in pixels; null gives null.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
				paint);
		// SRC_IN keeps source pixels only where the canvas already has alpha, which is inside the
		// rounded rectangle drawn just above, so the rectangle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Same result as toRoundCorner, including null for a null bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		return toRoundCorner(bitmap, radius);
	}
}
