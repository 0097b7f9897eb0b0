package com.midatix.dooreme.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UIUtils {
	/**
	 * A category tile's background: a top-to-bottom gradient through the given colours.
	 */
	public static Drawable getCategorybg(Context context, int[] colors) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	}
}
