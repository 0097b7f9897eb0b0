package will.utils;

public class StringUtils {
	public static String checkNullString(String str) {
		// Only the literal text "null" becomes null. Every other value, including null, is
		// returned unchanged.
		return "null".equals(str) ? null : str;
	}
}
