/*
 * Static helpers for dates and times: a millisecond difference between two timestamp strings,
 * 12-hour clock text, two date pickers that write the chosen day into an EditText as dd/MM/yyyy,
 * and parsing of h:m:s text into milliseconds. The bounded picker limits the dialog's calendar and
 * also rechecks the picked day against the bounds before writing it.
 */
package net.selsavan.eisdigital.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtility {

    /**
     * Both strings must match dd/MM/yyyy HH:mm:ss. The result is end minus start in milliseconds,
     * negative when end is earlier, and 0 if either string fails to parse. For example, 10:00:00
     * to 10:05:00 on the same day gives 300000.
     */
    public static long getDurationbwDateInMin(String startDate, String endDate) {
        long diff = 0;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);

            //in milliseconds
            diff = end.getTime() - start.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Converts a 24-hour time to 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, and 13
     * becomes 1 PM. Minutes under 10 get a leading zero, so (9, 5) gives "9:05 AM".
     */
    private static String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours = hours - 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours = hours + 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        return hours + ":" + minutes + " " + timeSet;
    }

    public static void openDatePicker(final EditText etDate, Context context) {

        // Only year, month and day are read from cal, so the dialog opens on today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        DatePickerDialog.OnDateSetListener dStartDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from now and replaces year, month and day; only the date part reaches the
                // field.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DATE, dayOfMonth);
                if (etDate != null)
                    etDate.setText(DateUtility.dateToString(newDate.getTime(), "dd/MM/yyyy"));
            }

        };

        DatePickerDialog fromDlg = new DatePickerDialog(context, dStartDate, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        fromDlg.show();
    }

    public static void openDatePicker(final EditText etDate, final Context context,
                                      final Long minDateLong, final Long maxDateLong) {

        // Starts from the date already in the field if it parses, otherwise from today, so the
        // dialog reopens on the previous choice.
        final Calendar calPreSelected = Calendar.getInstance();
        if (etDate != null && StringUtility.isNotEmpty(etDate.getText().toString())) {
            Date preSelectedDate = DateUtility.stringToDate(etDate.getText().toString());
            if (preSelectedDate != null)
                calPreSelected.setTimeInMillis(preSelectedDate.getTime());
        }
        calPreSelected.set(Calendar.HOUR_OF_DAY, 0);
        calPreSelected.set(Calendar.MINUTE, 0);
        // Picked days are normalized to 00:00:01 so that the bound checks compare whole days.
        calPreSelected.set(Calendar.SECOND, 1);
        calPreSelected.set(Calendar.MILLISECOND, 0);

        DatePickerDialog.OnDateSetListener dStartDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (etDate != null) {
                    calPreSelected.set(Calendar.YEAR, year);
                    calPreSelected.set(Calendar.MONTH, monthOfYear);
                    calPreSelected.set(Calendar.DATE, dayOfMonth);
                    calPreSelected.set(Calendar.HOUR_OF_DAY, 0);
                    calPreSelected.set(Calendar.MINUTE, 0);
                    calPreSelected.set(Calendar.SECOND, 1);
                    calPreSelected.set(Calendar.MILLISECOND, 0);

                    // The max bound is moved to 23:59:58.999 of its day. Any picked day on or
                    // before that day passes, and the next day, at 00:00:01, is rejected.
                    if (maxDateLong != null) {
                        Calendar maxDate = Calendar.getInstance();
                        maxDate.setTimeInMillis(maxDateLong);
                        maxDate.set(Calendar.HOUR_OF_DAY, 23);
                        maxDate.set(Calendar.MINUTE, 59);
                        maxDate.set(Calendar.SECOND, 58);
                        maxDate.set(Calendar.MILLISECOND, 999);
                        long maxDateTimeStamp = maxDate.getTimeInMillis();

                        // On failure a toast names the bound and the field keeps its old text.
                        if (calPreSelected.getTimeInMillis() > maxDateTimeStamp) {
                            Toast.makeText(context, "Can not select date greater than "
                                    + DateUtility.LongMilliSecondToDate(maxDateLong), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // The min bound is moved to 00:00:01 of its day, which equals a picked day on
                    // that same day, so only earlier days fail the strict less-than test.
                    if (minDateLong != null) {
                        Calendar minDate = Calendar.getInstance();
                        minDate.setTimeInMillis(minDateLong);
                        minDate.set(Calendar.HOUR_OF_DAY, 0);
                        minDate.set(Calendar.MINUTE, 0);
                        minDate.set(Calendar.SECOND, 1);
                        minDate.set(Calendar.MILLISECOND, 0);
                        long minDateTimeStamp = minDate.getTimeInMillis();
                        if (calPreSelected.getTimeInMillis() < minDateTimeStamp) {
                            Toast.makeText(context, "Can not select date less than "
                                    + DateUtility.LongMilliSecondToDate(minDateLong), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    etDate.setText(DateUtility.dateToString(calPreSelected.getTime(), "dd/MM/yyyy"));
                }
            }

        };

        DatePickerDialog fromDlg = new DatePickerDialog(context, dStartDate, calPreSelected.get(Calendar.YEAR),
                calPreSelected.get(Calendar.MONTH), calPreSelected.get(Calendar.DAY_OF_MONTH));
        // The dialog's limits use the same end-of-day max, while the min is passed as given.
        if (maxDateLong != null) {
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(maxDateLong);
            maxDate.set(Calendar.HOUR_OF_DAY, 23);
            maxDate.set(Calendar.MINUTE, 59);
            maxDate.set(Calendar.SECOND, 58);
            maxDate.set(Calendar.MILLISECOND, 999);
            long maxDateTimeStamp = maxDate.getTimeInMillis();

            fromDlg.getDatePicker().setMaxDate(maxDateTimeStamp);
        }
        if (minDateLong != null)
            fromDlg.getDatePicker().setMinDate(minDateLong);
        fromDlg.show();
    }

    /**
     * Returns 0 for empty input, for a count of parts other than three, or for a non-numeric part.
     * For example, "01:02:03" gives 3600000 + 120000 + 3000 = 3723000.
     */
    public static long hhmmssToLong(String hhmmss) {
        try {
            if (StringUtility.isEmpty(hhmmss))
                return 0;

            String[] time = hhmmss.split(":");
            if (time.length != 3)
                return 0;

            int h = Integer.parseInt(time[0]);
            int m = Integer.parseInt(time[1]);
            int s = Integer.parseInt(time[2]);

            // The long literals make each product use long arithmetic, so large hour values do not
            // overflow int.
            return (h * 60L * 60 * 1000) + (m * 60L * 1000) + (s * 1000L);
        } catch (Exception e) {
            Log.e("hhmmssToLong()", e.getMessage());
            return 0;
        }
    }
}
