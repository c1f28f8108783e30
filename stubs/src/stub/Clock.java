package stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Stand-in server's clock: Hong Kong time, as the broker's server answers. */
public final class Clock {

	private Clock() {
	}

	public static String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
		return format.format(date);
	}

	/** The "inputTime" line that every list answer starts with. */
	public static String inputTime() {
		return format("yyyyMMddHHmmss", new Date());
	}
}
