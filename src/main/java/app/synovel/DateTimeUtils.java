package app.synovel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * Utilities for date time operation
 * 
 * @deprecated
 * 
 */
@Deprecated
public class DateTimeUtils {
	/**
	 * Created lazily on the first call and shared by all later callers.
	 */
	public static SimpleDateFormat dateFormat = null;
	public static SimpleDateFormat timeFormat = null;

	/**
	 * Ordered from Sunday through Saturday.
	 */
	public static String[] WEEKDAY_NAMES = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * Transforming a unix timestamp into a time string with the format
	 * "HH:mm"
	 * 
	 * @param unixTimestamp
	 *            unix timestamp in seconds
	 * @return Time String in the format "HH:mm"
	 */
	public static String formatHourMinute(final Long unixTimestamp) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		}

		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("HH:mm");
		}

		final Calendar cal = Calendar.getInstance();
		// The argument is in seconds: 3600 becomes 3,600,000 ms. A null argument fails on
		// unboxing.
		cal.setTimeInMillis(unixTimestamp * 1000L);
		cal.setTimeZone(TimeZone.getDefault());

		return timeFormat.format(cal.getTime());
	}

	public static String formatHourMinute(final Date date) {
		// Sub-second precision is dropped before formatting.
		return formatHourMinute(date.getTime() / 1000L);
	}
}
