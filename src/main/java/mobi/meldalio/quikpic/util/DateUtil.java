/*
 * Turns millisecond timestamps into locale-aware strings for dates, months, clock times and
 * durations. The date and month formatters are built once, from the default locale and time zone,
 * when the first instance is created. formatDateForDetail and formatHour build new formatters on
 * every call. formatMonth reuses one shared Calendar and compares the timestamp's year with mYear,
 * the year captured at construction.
 */
package mobi.meldalio.quikpic.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.quikpic.GalleryApplication;

public class DateUtil {
    public static DateUtil sInstance;
    public String mFormatDate;
    public SimpleDateFormat mSimpleDateFormat;

    public SimpleDateFormat mSimpleDateMonth;
    public SimpleDateFormat mSimpleDateMonthWithoutYear;
    public String mFormatMonth;
    public String mFormatMonthWithoutYear;

    public Calendar mCalendar;
    public int mYear;

    public DateUtil() {
        Locale locale = Locale.getDefault();
        // getBestDateTimePattern reorders and localises the skeleton's fields for the locale, so
        // the stored pattern can differ from the skeleton text.
        mFormatDate = DateFormat.getBestDateTimePattern(locale, "EEE, MMM d");

        // format: ngay
        mSimpleDateFormat = new SimpleDateFormat(mFormatDate, locale);
        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());

        // format: thang
        mFormatMonth = DateFormat.getBestDateTimePattern(locale, "MMM yyyy");
        mSimpleDateMonth = new SimpleDateFormat(mFormatMonth, locale);
        mSimpleDateMonth.setTimeZone(TimeZone.getDefault());

        // format: thang khong co nam
        mFormatMonthWithoutYear = DateFormat.getBestDateTimePattern(locale, "MMMM");
        mSimpleDateMonthWithoutYear = new SimpleDateFormat(mFormatMonthWithoutYear, locale);
        mSimpleDateMonthWithoutYear.setTimeZone(TimeZone.getDefault());

        mCalendar = Calendar.getInstance();
        // The current year is read only once, here. formatMonth measures "this year" against this
        // value.
        mYear = mCalendar.get(Calendar.YEAR);
    }

    public static DateUtil getInstance() {
        if (sInstance == null)
            sInstance = new DateUtil();
        return sInstance;
    }

    // format: thu, ngay thang
    public String formatDate(long time) {
        return mSimpleDateFormat.format(time);
    }

    // format: thu, ngay thang + nam
    public String formatDateForDetail(long time) {
        Locale locale = Locale.getDefault();
        String formatDate = DateFormat.getBestDateTimePattern(locale, "EEE, MMM d yyyy");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatDate, locale);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(time);
    }

    // format: thang, nam
    public String formatMonth(long time) {
        mCalendar.setTimeInMillis(time);
        // Times in the captured year show only the month name; any other year adds the year.
        if (mYear == mCalendar.get(Calendar.YEAR))
            return mSimpleDateMonthWithoutYear.format(time);
        return mSimpleDateMonth.format(time);
    }

    // format: gio
    public String formatHour(long time) {
        String pattern;
        if (DateFormat.is24HourFormat(GalleryApplication.getContext()))
            pattern = "H:mm";
        else
            pattern = "h:mm a";
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        String string = df.format(time);
        // The result is lower-cased, so in 12-hour mode the AM/PM marker appears in lower case.
        if (!TextUtils.isEmpty(string))
            return string.toLowerCase();
        return "";
    }

    public static boolean isYesterday(long timeMillis) {
        // Adds one day and asks whether the result falls today, which is true for any time during
        // the previous calendar day.
        return DateUtils.isToday(timeMillis + DateUtils.DAY_IN_MILLIS);
    }

    public static String getDuration(long duration) {
        // second and minute are remainders left after whole minutes and whole hours are removed.
        long second = TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        long minute = TimeUnit.MILLISECONDS.toMinutes(duration) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long hour = TimeUnit.MILLISECONDS.toHours(duration);

        StringBuilder builder = new StringBuilder();
        // Hours appear only when non-zero and are padded to two digits; minutes are padded only
        // after hours.
        if (hour > 0) {
            builder.append(hour < 10 ? "0" + hour : String.valueOf(hour)).append(":");
        }
        // Without hours a zero minute is a single "0", so 0 gives "0:00". With hours it is "00",
        // and 600000 gives "10:00".
        if (minute == 0) {
            builder.append(hour > 0 ? "00" : "0");
        } else {
            builder.append(hour > 0 && minute < 10 ? "0" + minute : String.valueOf(minute));
        }
        builder.append(":");

        if (second == 0) {
            builder.append("00");
        } else {
            builder.append(second < 10 ? "0" + second : String.valueOf(second));
        }
        // 3725000 gives "01:02:05" and 65000 gives "1:05".
        return builder.toString();
    }
}
