package app.synovel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

public class TimestampFormatter {
	public static String formatTimeAgo(final Long timeMillis) {
		if(timeMillis == null) return "";
		
		String resultString = "";
		
		final Date now = new Date();
		final long diffMilliseconds = now.getTime() - timeMillis;
		final long diffSeconds = diffMilliseconds / 1000;
		
		// Example: 90,000 ms ago is 90 s, giving "1分鐘前看過". A difference of a day or more gives an
		// empty string.
		if(diffSeconds < 60){
			//60秒內
			resultString = String.format("於%s秒", diffSeconds);
		}else if(diffSeconds < (60*60)){
			//幾分鐘前
			resultString = String.format("%s分鐘", diffSeconds/60);
		}else if(diffSeconds < (60*60*24)){
			//幾小時前
			resultString = String.format("%s小時", diffSeconds/(60*60));
		}
				
		if(resultString.isEmpty()){
		    	return resultString;
		}
		else{
		    	return resultString.concat("前看過");
		}
	}

	/**
	 * Transform to a UTC+8 time zone, then re-format the time based on the given format into
	 * an UTC time, with output format from {@code outputFormat}
	 * 
	 * @param outputFormat
	 * @param datetime
	 * @return the formatted time, or null if parsing fails
	 */
	public static String parseAndFormat(final String outputFormat, final String datetime) {

		// The same pattern parses the input, so datetime must match outputFormat. Any failure
		// returns null.
		final DateFormat sdf = new SimpleDateFormat(outputFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC+8"));
		try {
			Date dateInUTC = sdf.parse(datetime);
			Date date = DateUtils.addHours(dateInUTC, -8);
			return formatUtc(outputFormat, date);

		} catch (Exception e) {
			return null;
		}		
	}	

	/**
	 * Default format output with given {@code timeOutputFormat}, and by default in UTC
	 * time zone, for any given {@link Date}
	 * @param timeOutputFormat
	 * @param date
	 * @return the formatted time
	 */
	public static String formatUtc(String timeOutputFormat, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeOutputFormat);
		// Output is in UTC regardless of the device's default zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

}
