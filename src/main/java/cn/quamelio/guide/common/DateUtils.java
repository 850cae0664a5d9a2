/*
 * Formats and parses yyyy-MM-dd dates, creating a new SimpleDateFormat on each call so no
 * formatter instance is shared between threads.
 */
package cn.quamelio.guide.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			// Unparseable text returns null instead of throwing.
			return null;
		}
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getCurDate() {
		return formatDate(new Date(), DATE_FORMAT);
	}

	/**
	 * 日期加上若干个月，yyyy-MM-dd
	 */
	public static String addMonth(String date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(parseToDate(date, DATE_FORMAT));
		// Calendar clamps to the target month's last day, so adding one month to the 31st of a
		// month followed by a 30-day month gives the 30th.
		c.add(Calendar.MONTH, months);
		return formatDate(c.getTime(), DATE_FORMAT);
	}
}
