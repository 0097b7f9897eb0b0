/*
 * Builds the on-screen text for a scanned Wi-Fi code: the network name, then its encryption type,
 * each under a label from the capture activity's string resources.
 */
package org.zennerio.zxing.android.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import org.zennerio.zxing.android.CaptureActivity;

import com.midatix.dooreme.R;

public final class WifiResultHandler extends ResultHandler {
	
	/**
	 * Kept so that getDisplayContents can look up the localized labels.
	 */
	private final CaptureActivity activity;
	
	private static final String TAG = WifiResultHandler.class.getSimpleName();
	
	public WifiResultHandler(CaptureActivity activity, ParsedResult result) {
		super(activity, result);
		this.activity = activity;
	}

	@Override
	public final CharSequence getDisplayContents() {
		// The cast needs the result given to the constructor to be a WifiParsedResult, or it
		// throws ClassCastException.
		WifiParsedResult wifiResult = (WifiParsedResult) getResult();

		StringBuilder contents = new StringBuilder(50);
		String ssidLabel = activity.getString(R.string.result_wifi_ssid_label);
		// Each entry is a label and its value on two lines.
		ParsedResult.maybeAppend(ssidLabel+"\n" + wifiResult.getSsid(), contents);
		String encryptionLabel = activity.getString(R.string.result_wifi_type_label);
		ParsedResult.maybeAppend(encryptionLabel+"\n" + wifiResult.getNetworkEncryption(), contents);
		return contents.toString();
	}

}
