package will.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {
	/** Now, in the given SimpleDateFormat pattern. */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** The date text rewritten from one pattern to another; the text itself when it doesn't parse. */
	public static String reformat(String text, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(text));
		} catch (ParseException e) {
			return text;
		}
	}
}
