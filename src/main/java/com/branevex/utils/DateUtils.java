package com.branevex.utils;

import com.branevex.db.model.MsgTemplate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and formats used across the app. Every method that takes a date treats null as
 * "now", and the comparisons are null-safe.
 */
public final class DateUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat dueDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat txnDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    private DateUtils() {
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d == null ? new Date() : d);
        return c;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static void lastMoment(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
    }

    /** The date given, or now when it is null. */
    public static Date getDate(Date d) {
        return d == null ? new Date() : d;
    }

    public static Date makeDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    public static Date startOfDay(Date d) {
        Calendar c = cal(d);
        clearTime(c);
        return c.getTime();
    }

    public static Date endOfDay(Date d) {
        Calendar c = cal(d);
        lastMoment(c);
        return c.getTime();
    }

    public static Date startOfWeek(Date d) {
        Calendar c = cal(d);
        clearTime(c);
        int diff = c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek();
        if (diff < 0) {
            diff += 7;
        }
        c.add(Calendar.DAY_OF_MONTH, -diff);
        return c.getTime();
    }

    public static Date endOfWeek(Date d) {
        return endOfDay(addDays(startOfWeek(d), 6));
    }

    public static Date startOfMonth(Date d) {
        Calendar c = cal(d);
        clearTime(c);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date endOfMonth(Date d) {
        Calendar c = cal(d);
        lastMoment(c);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static Date getStartOfQuarter(Date d) {
        Calendar c = cal(startOfMonth(d));
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c.getTime();
    }

    public static Date getEndOfQuarter(Date d) {
        return endOfMonth(addMonths(getStartOfQuarter(d), 2));
    }

    /** 1 January of the date's year. */
    public static Date getStartOfYear(Date d) {
        Calendar c = cal(startOfMonth(d));
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c.getTime();
    }

    /** The last moment of 31 December of the date's year. */
    public static Date getEndOfYear(Date d) {
        return endOfMonth(addMonths(getStartOfYear(d), 11));
    }

    /** The start of the day twelve months before the date (the start of the year before it). */
    public static Date getPreviousYearStart(Date d) {
        return startOfDay(addMonths(d, -12));
    }

    public static Date addMinutes(Date d, int minutes) {
        Calendar c = cal(d);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    public static Date addDays(Date d, int days) {
        Calendar c = cal(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** Calendar months: 31 January plus one month is the last day of February. */
    public static Date addMonths(Date d, int months) {
        Calendar c = cal(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** Whole days from start to end (negative when end comes first). */
    public static long getDaysBetween(Date start, Date end) {
        Calendar cs = cal(start);
        Calendar ce = cal(end);
        long s = cs.getTimeInMillis() + cs.get(Calendar.ZONE_OFFSET) + cs.get(Calendar.DST_OFFSET);
        long e = ce.getTimeInMillis() + ce.get(Calendar.ZONE_OFFSET) + ce.get(Calendar.DST_OFFSET);
        return (e - s) / DAY_MS;
    }

    /** Calendar.MONTH of the date: 0 is January. */
    public static int getMonth(Date d) {
        return cal(d).get(Calendar.MONTH);
    }

    /** Months counted from year 0, so the same month of two years differs. */
    public static int getMonthIndex(Date d) {
        Calendar c = cal(d);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    public static int getYear(Date d) {
        return cal(d).get(Calendar.YEAR);
    }

    public static int getDayOfMonth(Date d) {
        return cal(d).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date d) {
        return cal(d).get(Calendar.HOUR_OF_DAY);
    }

    public static String getMonthName(Date d) {
        return new SimpleDateFormat("MMMM", Locale.ENGLISH).format(getDate(d));
    }

    public static String formatMonthYear(Date d) {
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(getDate(d));
    }

    public static String formatDate(Date d) {
        synchronized (dateFormat) {
            return dateFormat.format(getDate(d));
        }
    }

    /** Same calendar day; false when either is null. */
    public static boolean isSameDate(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = cal(a);
        Calendar cb = cal(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** a later than b; a null b counts as older than any date, a null a is never later. */
    public static boolean isAfter(Date a, Date b) {
        return a != null && (b == null || a.after(b));
    }

    /** a earlier than b; a null b counts as later than any date, a null a is never earlier. */
    public static boolean isBefore(Date a, Date b) {
        return a != null && (b == null || a.before(b));
    }

    public static boolean isOnOrAfter(Date a, Date b) {
        return a != null && (b == null || !a.before(b));
    }

    public static boolean isOnOrBefore(Date a, Date b) {
        return a != null && (b == null || !a.after(b));
    }

    public static Date parseDate(String s, DateFormat format) throws ParseException {
        return format.parse(s);
    }

    /**
     * Reads a date out of an SMS field with the template's format (or its alternate format).
     * Formats without a year take the reference date's year; a date that then falls more than
     * maxDays after the reference date is taken as last year's. Formats without a time of day
     * keep the reference date's time on the reference day itself, so a same-day message keeps its
     * order. Unparsable text gives null.
     */
    public static Date parseDate(MsgTemplate t, String s, String format, Date ref, int maxDays) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        Date date = parseWith(s, format, ref, maxDays);
        if (date == null && t != null && StringUtils.isNotEmpty(t.getAlternateDateFormat())) {
            date = parseWith(s, t.getAlternateDateFormat(), ref, maxDays);
        }
        return date;
    }

    private static Date parseWith(String s, String format, Date ref, int maxDays) {
        if (StringUtils.isEmpty(format)) {
            return null;
        }
        Date parsed = null;
        for (Locale locale : new Locale[]{Locale.ENGLISH, Locale.getDefault()}) {
            SimpleDateFormat sdf = new SimpleDateFormat(format.trim(), locale);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            parsed = sdf.parse(s.trim(), pos);
            if (parsed != null) {
                break;
            }
        }
        if (parsed == null) {
            return null;
        }
        Date reference = getDate(ref);
        Calendar c = cal(parsed);
        boolean hasYear = format.indexOf('y') >= 0 || format.indexOf('Y') >= 0;
        boolean hasTime = format.indexOf('H') >= 0 || format.indexOf('h') >= 0
                || format.indexOf('k') >= 0 || format.indexOf('K') >= 0;
        if (!hasYear) {
            c.set(Calendar.YEAR, getYear(reference));
            if (c.getTime().after(addDays(endOfDay(reference), maxDays))) {
                c.add(Calendar.YEAR, -1);
            }
        }
        if (!hasTime && isSameDate(c.getTime(), reference)) {
            return reference;
        }
        return c.getTime();
    }
}
