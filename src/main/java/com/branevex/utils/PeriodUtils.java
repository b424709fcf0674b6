package com.branevex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reporting periods: "day", "week", "month" and "year", where a year is the financial year that
 * starts on 1 April. An instance is one period (its type and dates).
 */
public class PeriodUtils {

    /** Month (Calendar.MONTH) on which the financial year starts. */
    public static final int YEAR_START_MONTH = Calendar.APRIL;

    private final String periodType;
    private final Date beginDate;
    private final Date endDate;

    public PeriodUtils(String periodType, Date date) {
        this.periodType = periodType;
        this.beginDate = getPeriodStart(periodType, date);
        this.endDate = getPeriodEnd(periodType, this.beginDate);
    }

    /** The current month. */
    public static PeriodUtils defaultPeriod() {
        return new PeriodUtils("month", new Date());
    }

    public String getPeriodType() {
        return periodType;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The name of this period's type for the period holding the date: "12 Mar 2024" (day),
     * "11 Mar - 17 Mar" (week), "March 2024" (month), "FY 2024-25" (year).
     */
    public String format(Date date) {
        Date begin = getPeriodStart(periodType, date);
        if ("day".equalsIgnoreCase(periodType)) {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(begin);
        } else if ("week".equalsIgnoreCase(periodType)) {
            SimpleDateFormat f = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            return f.format(begin) + " - " + f.format(getPeriodEnd(periodType, begin));
        } else if ("year".equalsIgnoreCase(periodType)) {
            int year = DateUtils.getYear(begin);
            return "FY " + year + "-" + String.format(Locale.ENGLISH, "%02d", (year + 1) % 100);
        }
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(begin);
    }

    /** The first moment of the period of the given type that holds the date (null is now). */
    public static Date getPeriodStart(String periodType, Date date) {
        if ("day".equalsIgnoreCase(periodType)) {
            return DateUtils.startOfDay(date);
        } else if ("week".equalsIgnoreCase(periodType)) {
            // a week begins the day after startOfWeek's day (Monday), as the spend summary's weekly view counts it
            return DateUtils.addDays(DateUtils.startOfWeek(DateUtils.addDays(date, -1)), 1);
        } else if ("year".equalsIgnoreCase(periodType)) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.startOfMonth(date));
            if (c.get(Calendar.MONTH) < YEAR_START_MONTH) {
                c.add(Calendar.YEAR, -1);
            }
            c.set(Calendar.MONTH, YEAR_START_MONTH);
            return c.getTime();
        }
        return DateUtils.startOfMonth(date);
    }

    /** The last moment of the period of the given type that holds the date (null is now). */
    public static Date getPeriodEnd(String periodType, Date date) {
        if ("day".equalsIgnoreCase(periodType)) {
            return DateUtils.endOfDay(date);
        } else if ("week".equalsIgnoreCase(periodType)) {
            return DateUtils.endOfDay(DateUtils.addDays(getPeriodStart(periodType, date), 6));
        } else if ("year".equalsIgnoreCase(periodType)) {
            return DateUtils.endOfMonth(DateUtils.addMonths(getPeriodStart(periodType, date), 11));
        }
        return DateUtils.endOfMonth(date);
    }
}
