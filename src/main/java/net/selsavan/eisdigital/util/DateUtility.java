package net.selsavan.eisdigital.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every method builds its own SimpleDateFormat, since that class is not thread-safe. Formatting
 * and parsing use the default locale and time zone.
 */
public class DateUtility {

	private static final String LOG_TAG = "EISDIG_DateUtility";

	public static String dateToString(Date date) {
		String result = null;
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			result = sdf.format(date);
		}
		return result;
	}

	/**
	 * No null check, unlike dateToString. MMM gives the locale's short month name, e.g.
	 * "05Mar2021" in an English locale.
	 */
	public static String dateToStringInDDMMMYYYY(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
		return sdf.format(date);
	}

	public static java.sql.Date dateToSQLDate(Date date) {
		if (date == null) {
			return null;
		}
		long time = date.getTime();
		return new java.sql.Date(time);
	}

	/**
	 * Converts the date into SQL date, filling zero hour, minute and second fields of the given date with the current time.
	 * 
	 * @param date
	 * @return
	 */
	public static java.sql.Date dateToSQLDateForEnquiry(Date date) {
		if (date == null) {
			return null;
		}
		// The passed Date is changed in place, so the caller sees the new time too. Each field is
		// filled on its own: 09:00:00 at a current time of 14:07:09 becomes 09:07:09, and 00:00:00
		// becomes 14:07:09. A real zero cannot be told apart from an unset one.
		Date now = new Date();
		if (date.getHours() == 0) {
			date.setHours(now.getHours());
		}
		if (date.getMinutes() == 0) {
			date.setMinutes(now.getMinutes());
		}
		if (date.getSeconds() == 0) {
			date.setSeconds(now.getSeconds());
		}
		return new java.sql.Date(date.getTime());
	}

	public static Date stringToDate(String strDate) {
		// Blank or unparseable input gives null. Parsing is lenient, so "32/01/2021" is read as
		// 01/02/2021.
		if (strDate == null || strDate.trim().equals("")) {
			return null;
		}
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			Log.i(LOG_TAG, "" + e);
		}

		return date;
	}

	/**
	 * No null check. stringToDateyyyyMMdd reads this same "yyyy/MM/dd" form back.
	 */
	public static String dateToStringInDataBase(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	/**
	 * Returns back date from given number of days
	 * 
	 * @param date
	 * @param days
	 * @return
	 */
	public static Date getBackDate(Date date, int days) {
		// A negative days value moves forward. Calendar carries across months and years: 2 days
		// before 01/03/2021 is 27/02/2021.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, -days);
		return calendar.getTime();
	}

	public static String getBackDateStr(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, -days);
		return DateUtility.dateToString(calendar.getTime());
	}

	/**
	 * Returns future date from given number of days
	 * 
	 * @param date
	 * @param days
	 * @return
	 */
	public static Date getFutureDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * whether the given date is a birthday. Only date and month of the dates are considered and checks whether it is same or not.
	 * 
	 * @param dob
	 * @return
	 */
	public static boolean isBirthday(Date dob) {
		if (dob == null) {
			return false;
		}
		boolean result = false;
		Calendar today = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dob);

		// The year is ignored, so a 29 February birth date only matches in leap years. Today is
		// taken in the default time zone.
		if (today.get(Calendar.DATE) == cal.get(Calendar.DATE) && today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
			result = true;
		}

		return result;
	}

	/**
	 * Converts the date into string format given in the pattern
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String dateToString(Date date, String pattern) {
		String result = null;
		if (date != null) {
			// An invalid or null pattern is caught and logged, and null is returned.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				result = sdf.format(date);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 
	 * @return first date of current month.
	 */
	public static Date getFirstDateOfCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		// Only the day changes; the current time of day is kept.
		cal.setTime(new Date());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * Returns the future time by adding minute to current time
	 * 
	 * @param minute
	 *            refers to minute to be added with current time
	 * @return future time
	 */
	public static Date getIntervalMinute(Integer minute) {
		Calendar cal = Calendar.getInstance();
		// A negative minute gives a past time. A null minute cannot be unboxed and throws.
		cal.add(Calendar.MINUTE, minute);
		return cal.getTime();
	}

	/**
	 * 
	 * @param firstDate
	 *            First Date
	 * @param secondDate
	 *            Second Date
	 * @return : Return After if first date is grater than second date, Return Before if first date is small than second date & return equal if both
	 *         are similar.
	 */
	public static String compareTwoDate(String firstDate, String secondDate) {
		// The parsed dates are compared by the Date overload, which gives "After", "Before" or
		// "Equal" for them. A parse failure gives "Error".
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			return compareTwoDate(sdf.parse(firstDate), sdf.parse(secondDate));
		} catch (ParseException e) {
			Log.i(LOG_TAG, "" + e);
			return "Error";
		}
	}

	/**
	 * 
	 * @param first
	 *            First Date
	 * @param second
	 *            Second Date
	 * @return : Return After if first date is grater than second date, Return Before if first date is small than second date & return equal if both
	 *         are similar.
	 */
	public static String compareTwoDate(Date first, Date second) {
		// A null argument is caught below and reported as "Error".
		String result = "";
		try {

			if (first.after(second))
				result = "After";
			if (first.before(second))
				result = "Before";
			if (first.equals(second))
				result = "Equal";

		} catch (Exception e) {
			Log.i(LOG_TAG, "" + e);
			result = "Error";

		}

		return result;
	}

	/**
	 * Fetch millisecond as date and convert into String.
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String LongMilliSecondToDate(Long milliseconds) {
		// A null value cannot be unboxed to the long that setTimeInMillis takes, and throws here.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);

		return formatter.format(calendar.getTime());
	}

	/**
	 * Fetch millisecond as date and convert into Date. 
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static Date longMilliSecondToDate(Long milliseconds) {
		// Unlike LongMilliSecondToDate, a null value is caught here and gives null.
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliseconds);

			return calendar.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts the date into millisecond
	 * 
	 * @param date
	 * @return
	 */
	public static Long dateToMillisec(Date date) {
		Long millisec = null;
		try {
			// A null date is caught and gives a null result.
			millisec = date.getTime();
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Converting date to Millis, Date is null, not an issue it may happens.");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Converting date to Millis: " + e);
		}
		return millisec;
	}

	/**
	 * Two-digit years are placed within 80 years before and 20 years after the current time, so
	 * "05-Mar-21" means 2021. Month names follow the default locale.
	 */
	public static Long stringDateToLong(String date){

	    //date in String format, mind the pattern
	    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy");
	    try {
	        Date d = format.parse(date);
	        return d.getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	public static Long stringToMilisec(String date){

	    //date in String format, mind the pattern
	    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
	    try {
	        Date d = format.parse(date);
	        return d.getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	public static Long stringToMilisec2(String date){

	    //date in String format, mind the pattern
	    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	    try {
	        Date d = format.parse(date);
	        return d.getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * Converts the {@code year, month, day} into date in "dd/MM/yyyy" format.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getDateMonthAndYearToDate(Integer year, Integer month, Integer day) {
		// month is zero-based, with 0 for January. Only the month is zero-padded: (2021, 2, 5)
		// gives "5/03/2021".
		Integer monthOfYear = month + 1;
		String paddedMonth = monthOfYear / 10 == 0 ? "0" + monthOfYear : monthOfYear.toString();
		StringBuilder selDate = new StringBuilder().append(day).append("/")// 
				.append(paddedMonth).append("/").append(year);
		return selDate.toString();
	}

	/**
	 * Converts the {@code day, month, year} into date in "dd/MM/yyyy" format.
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @return
	 */
	public static String ddMMyyyy(Integer day, Integer month, Integer year) {
		// Same as getDateMonthAndYearToDate, with the arguments ordered day, month, year: (5, 2,
		// 2021) gives "5/03/2021".
		Integer monthOfYear = month + 1;
		String paddedMonth = monthOfYear / 10 == 0 ? "0" + monthOfYear : monthOfYear.toString();
		StringBuilder selDate = new StringBuilder().append(day).append("/")// 
				.append(paddedMonth).append("/").append(year);
		return selDate.toString();
	}
	
	public static Date stringToDateyyyyMMdd(String strDate) {
		if (strDate == null || strDate.trim().equals("")) {
			return null;
		}
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			Log.i(LOG_TAG, "" + e);
		}

		return date;
	}

	/**
	 * Converts String to Date based on "pattern" displays the exception if it fails to convert from String to Date.
	 * 
	 * @param value
	 * @param pattern
	 * @return
	 */
	public static Date stringToDate(String value, String pattern) {
		// Values that StringUtility.isEmpty accepts give null before any parsing.
		if (StringUtility.isEmpty(value)) {
			return null;
		}

		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			date = sdf.parse(value);
		} catch (ParseException e) {
			Log.i(LOG_TAG, "" + e);
			try {
				String original = value;
				// retry with the am/pm marker written as "a.m."/"p.m."
				if (value.endsWith("am") || value.endsWith("AM")) {
					// Only the last two characters are swapped, so "10:30 am" becomes "10:30
					// a.m.". Mixed case such as "Am" is left as is.
					value = value.substring(0, value.length() - 2) + "a.m.";
				}

				if (value.endsWith("pm") || value.endsWith("PM")) {
					value = value.substring(0, value.length() - 2) + "p.m.";
				}

				// only retry when the value was changed, otherwise it would recurse forever
				if (!value.equals(original)) {
					// The new value ends in "m.", so the nested call changes nothing and stops
					// after one retry.
					date = DateUtility.stringToDate(value, pattern);
				}
			} catch (Exception e2) {
				Log.i(LOG_TAG, "SecondAttempt: " + e2);
			}
		}

		return date;
	}

}
