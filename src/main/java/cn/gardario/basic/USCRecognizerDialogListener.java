package cn.gardario.basic;

import cn.gardario.common.USCError;

/**
 * Hears a recognition through USCRecognizerDialog: its text, part by part, then its end (null when
 * it ended normally or was cancelled).
 */
public interface USCRecognizerDialogListener {
	void onResult(String result, boolean isLast);

	void onEnd(USCError error);
}
