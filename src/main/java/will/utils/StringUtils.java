/*
 * Two string helpers: one maps the literal text "null" to a real null, the other URL-encodes text
 * as UTF-8.
 */
package will.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	public static String checkNullString(String str) {
		// Any other input, null included, is returned unchanged.
		return "null".equals(str) ? null : str;
	}

	/** The text URL-encoded as UTF-8; null gives "null". */
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(String.valueOf(str), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this rethrows unchecked instead of declaring
			// the exception.
			throw new IllegalStateException(e);
		}
	}
}
