package org.zennerio.zxing.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * What the scanner does with a decoded code: here, the text it shows for it. This one shows the
 * result's plain display form; a subclass shows a kind of code in its own way.
 */
public class ResultHandler {
	private final ParsedResult result;

	/** The activity is the scanner that decoded the code. */
	public ResultHandler(Activity activity, ParsedResult result) {
		this.result = result;
	}

	public ParsedResult getResult() {
		return result;
	}

	public CharSequence getDisplayContents() {
		return result.getDisplayResult();
	}
}
