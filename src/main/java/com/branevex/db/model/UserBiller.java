/*
 * Stores one user's link to a biller as an ORMLite row in table user_biller, passes it between
 * Android components as a Parcelable, and derives billing-cycle and due dates from its stored
 * cycle settings. The billCycle string picks the period: each date method compares it, ignoring
 * case, against the BILLER_CYCLE display names, and for a name that matches no branch the month
 * and year shifts are skipped. getBillingCycleStartDate builds a starting point from
 * getNextBillingStartDate or getNextDueDate. It then uses the paired getBillingCycleMatchEndDate
 * and getBillingCycleMatchStartDate to settle on the cycle around a payment date. writeToParcel
 * and the Parcel constructor must move the fields in exactly the same order.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Two instances are equal when their biller key, both account ids, biller id and user id match,
 * whatever their id or other fields hold; see equals and hashCode.
 */
@BackedUp
@DatabaseTable(tableName = "user_biller")
public class UserBiller extends BaseObject implements Parcelable, Serializable{

    /**
     * Default for systemLabel, used both by the Java field initializer and by the column
     * definition's SQL default.
     */
    public static final String SYSTEM_LABEL_PERSONAL = "personal";
    public static final String SYSTEM_LABEL_BUSINESS = "business";

    /**
     * Gson maps this to the JSON key userBillerId; with allowGeneratedIdInsert ORMLite keeps an id
     * already set on the object, while an id left at 0 is generated by the database.
     */
    @SerializedName("userBillerId")
    @DatabaseField(allowGeneratedIdInsert=true, generatedId = true)
    int id;

    /**
     * Declared NOT NULL in the schema; also the first input of hashCode and part of equals.
     */
    @DatabaseField(columnName = "user_id", canBeNull = false)
    String userId;

    @DatabaseField(columnName = "biller_id")
    String billerId;

    @DatabaseField(columnName = "biller_name")
    String billerName;

    @DatabaseField(columnName = "nickname")
    String nickname;

    @DatabaseField(columnName = "biller_type_id")
    int billerTypeId;

    /**
     * Checked by equals but not fed into hashCode.
     */
    @DatabaseField(columnName = "biller_key")
    String billerKey;

    @DatabaseField(columnName = "biller_account_id")
    private String billerAccountId;

    @DatabaseField(columnName = "biller_alt_account_id")
    private String billerAltAccountId;

    @DatabaseField(columnName = "biller_account_id1")
    private String billerAccountId1;

    @DatabaseField(columnName = "biller_account_id2")
    private String billerAccountId2;

    @DatabaseField(columnName = "account_id")
    private String accountId;

    /**
     * The column defaults to 'Monthly', but a freshly constructed object holds null here until
     * set; with null every cycle comparison in this class fails, while getBillerCycleByName treats
     * it as MONTHLY.
     */
    @DatabaseField(columnName = "bill_cycle", canBeNull = false, columnDefinition = "varchar(16) not null default 'Monthly'")
    String billCycle;

    /**
     * Month used with cycleStartDay by getNextBillingStartDate: for the quarterly, bi-monthly and
     * half-yearly cycles it is an offset inside the period (0 = first month), and for the annual
     * cycle a Calendar month number where 0 is January.
     */
    @DatabaseField(columnName = "cycle_start_month", canBeNull = false, columnDefinition = "int not null default 0")
    private int cycleStartMonth = 0;

    @DatabaseField(columnName = "cycle_end_month", canBeNull = false, columnDefinition = "int not null default 0")
    private int cycleEndMonth = 0;

    /**
     * A value above 0 makes getBillingCycleStartDate start from getNextBillingStartDate; the
     * default 0 makes it derive the start from the due date instead. For the weekly cycle
     * getNextBillDate compares it with Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday).
     */
    @DatabaseField(columnName = "cycle_start_day", canBeNull = false, columnDefinition = "int not null default 0")
    private int cycleStartDay = 0;

    @DatabaseField(columnName = "cycle_end_day", canBeNull = false, columnDefinition = "int not null default 0")
    private int cycleEndDay = 0;

    /**
     * Same encoding as cycleStartMonth, read by both getNextDueDate overloads.
     */
    @DatabaseField(columnName = "due_month", canBeNull = false, columnDefinition = "int not null default 0")
    private int dueMonth = 0;

    /**
     * Day of month for the due date, or a Calendar.DAY_OF_WEEK value in getNextBillDate's weekly
     * branch; the lenient default Calendar rolls a day past the month's end into the next month.
     */
    @DatabaseField(columnName = "due_day", canBeNull = false, columnDefinition = "int not null default 0")
    private int dueDay = 0;

    @DatabaseField(columnName = "amount_due", canBeNull = false, columnDefinition = "double not null default 0")
    private double amountDue = 0.00;

    /**
     * Defaults to SYSTEM_LABEL_PERSONAL in both the field and the column; nothing in this class
     * restricts it to the two constants.
     */
    @DatabaseField(columnName = "system_label", canBeNull = false, columnDefinition = "varchar(32) not null default 'personal'")
    String systemLabel = SYSTEM_LABEL_PERSONAL;

    @DatabaseField(columnName = "user_created", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean userCreated = false;

    @DatabaseField(columnName = "auto_paid", canBeNull = false, columnDefinition = "boolean not null default false")
    private boolean autoPaid;

    @DatabaseField(columnName = "auto_paying_account_id")
    private String autoPayingUserAccountId;

    /**
     * Starts true; it is parceled last, after both dates.
     */
    @DatabaseField(columnName = "auto_gen_bill", canBeNull = false, columnDefinition = "boolean not null default true")
    private boolean autoGenerateBill = true;

    @DatabaseField(columnName = "active", canBeNull = false, columnDefinition = "boolean not null default true")
    private boolean active = true;

    /**
     * No column name is given, so ORMLite uses the field name.
     */
    @DatabaseField
    boolean synced = false;

    /**
     * Stamped with the construction time; writeToParcel sends null as 0, and the Parcel
     * constructor turns any non-positive time back into null.
     */
    @DatabaseField(columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    Date dateModified = new Date();


    /**
     * No-argument constructor that ORMLite needs to build the rows it reads; the field
     * initializers supply the defaults.
     */
    public UserBiller() {
        super();
    }

    /**
     * Rebuilds an instance for CREATOR. Reads must follow writeToParcel's order exactly; the cycle
     * fields go start month, start day, end month, end day, which differs from their declaration
     * order.
     */
    UserBiller(Parcel parcel) {
        id = parcel.readInt();
        userId = parcel.readString();
        billerId = parcel.readString();
        billerName = parcel.readString();
        nickname = parcel.readString();
        billerTypeId = parcel.readInt();
        billerKey = parcel.readString();
        billerAccountId = parcel.readString();
        billerAltAccountId = parcel.readString();
        billerAccountId1 = parcel.readString();
        billerAccountId2 = parcel.readString();
        accountId = parcel.readString();
        billCycle = parcel.readString();
        cycleStartMonth = parcel.readInt();
        cycleStartDay = parcel.readInt();
        cycleEndMonth = parcel.readInt();
        cycleEndDay = parcel.readInt();
        dueMonth = parcel.readInt();
        dueDay = parcel.readInt();
        amountDue = parcel.readDouble();
        systemLabel = parcel.readString();
        // Booleans travel as strings; Boolean.parseBoolean yields true only for "true" ignoring
        // case, so a null string reads as false.
        userCreated = Boolean.parseBoolean(parcel.readString());
        autoPaid = Boolean.parseBoolean(parcel.readString());
        autoPayingUserAccountId = parcel.readString();
        active = Boolean.parseBoolean(parcel.readString());
        synced = Boolean.parseBoolean(parcel.readString());

        // A stored time of 0 stands for a missing date
        long dateCreatedLong = parcel.readLong();
        // Any value not above 0, including a real date before the epoch, comes back as null.
        dateCreated = dateCreatedLong > 0 ? new Date(dateCreatedLong) : null;

        long dateModifiedLong = parcel.readLong();
        dateModified = dateModifiedLong > 0 ? new Date(dateModifiedLong) : null;

        // Read last because writeToParcel writes it last.
        autoGenerateBill = Boolean.parseBoolean(parcel.readString());
    }

    /**
     * Android finds this public static field by name to recreate instances from a Parcel.
     */
    public static final Creator<UserBiller> CREATOR = new Creator<UserBiller>() {
        @Override
        public UserBiller createFromParcel(Parcel source) {
            return new UserBiller(source);
        }

        @Override
        public UserBiller[] newArray(int size) {
            return new UserBiller[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be appended here and read at the same position in the Parcel
        // constructor; a mismatch shifts every later value.
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(billerId);
        dest.writeString(billerName);
        dest.writeString(nickname);
        dest.writeInt(billerTypeId);
        dest.writeString(billerKey);
        dest.writeString(billerAccountId);
        dest.writeString(billerAltAccountId);
        dest.writeString(billerAccountId1);
        dest.writeString(billerAccountId2);
        dest.writeString(accountId);
        dest.writeString(billCycle);
        dest.writeInt(cycleStartMonth);
        dest.writeInt(cycleStartDay);
        dest.writeInt(cycleEndMonth);
        dest.writeInt(cycleEndDay);
        dest.writeInt(dueMonth);
        dest.writeInt(dueDay);
        dest.writeDouble(amountDue);
        dest.writeString(systemLabel);
        dest.writeString(Boolean.toString(userCreated));
        dest.writeString(Boolean.toString(autoPaid));
        dest.writeString(autoPayingUserAccountId);
        dest.writeString(Boolean.toString(active));
        dest.writeString(Boolean.toString(synced));
        // A null date is written as 0, which the Parcel constructor reads back as null.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
        dest.writeString(Boolean.toString(autoGenerateBill));
    }

    /**
     * Returns the start of the billing cycle that contains paymentDate, or null for a null
     * paymentDate. A starting point is built first and stepped back by whole cycles. It is then
     * turned into an end that is stepped forward, and the final end is mapped back to its start at
     * the start of the day. Example, monthly cycle, cycleStartDay 0, next due date Mar 15 in a
     * non-leap year, payment Jan 30: the starting point is Jan 23, the end Feb 22, and the result
     * Jan 23.
     */
    public Date getBillingCycleStartDate(Date paymentDate) {
        if(paymentDate != null) {

            Calendar calendar = Calendar.getInstance();
            Date startDate = null;
            // With an explicit cycle start day, the starting point is the next matching start date
            // from getNextBillingStartDate.
            if(cycleStartDay > 0) {
                startDate = getNextBillingStartDate();
            } else {
                // Otherwise the starting point sits 20 days before the next due date (21 back, 1
                // forward) and one cycle earlier: Mar 15 in a non-leap year becomes Feb 23, then
                // Jan 23 for a monthly cycle. Weekly and unmatched cycles get no period shift.
                calendar.setTime(getNextDueDate());
                calendar.add(Calendar.DAY_OF_YEAR, -21);
                calendar.add(Calendar.DAY_OF_YEAR, 1);

                if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -3);
                } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -2);
                } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -6);
                } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.YEAR, -1);
                } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -1);
                }
                startDate = calendar.getTime();
            }

            // Step back whole cycles until the start is not after the payment date
            while(DateUtils.isBefore(paymentDate, startDate)) {
                // Weekly or an unmatched cycle reaches the else-break below, so the loop ends with
                // the start unchanged instead of repeating forever on the same value.
                calendar.setTime(startDate);
                if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -3);
                } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -2);
                } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -6);
                } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.YEAR, -1);
                } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, -1);
                } else {
                    break;
                }
                startDate = calendar.getTime();
            }

            // Step forward whole cycles until the end is not before the payment date
            Date endDate = getBillingCycleMatchEndDate(startDate);
            // Each pass moves the end one period later; in the monthly example with a Mar 1
            // payment the end moves from Feb 22 to Mar 22, so the method returns Feb 23. Weekly
            // and unmatched cycles break at once.
            while(DateUtils.isAfter(paymentDate, endDate)) {
                calendar.setTime(endDate);
                if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, 3);
                } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, 2);
                } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, 6);
                } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.YEAR, 1);
                } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                    calendar.add(Calendar.MONTH, 1);
                } else {
                    break;
                }
                endDate = calendar.getTime();
            }
            // Recomputing the start from the end keeps the result aligned with
            // getBillingCycleMatchEndDate and at the start of the day.
            return getBillingCycleMatchStartDate(endDate);
        }

        return null;
    }

    /**
     * Inverse of getBillingCycleMatchEndDate: the day after the end, one period earlier, at the
     * start of the day. Example, monthly: an end of Feb 22 gives Jan 23. For weekly or unmatched
     * cycles only the one-day step applies. Null in gives null.
     */
    public Date getBillingCycleMatchStartDate(Date cycleEndDate) {
        if(cycleEndDate != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cycleEndDate);
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            if(BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, -3);
            } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, -2);
            } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, -6);
            } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.YEAR, -1);
            } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, -1);
            }

            return DateUtils.startOfDay(calendar.getTime());
        }

        return null;
    }

    /**
     * Last day of the cycle that starts on cycleStartDate, at the end of the day, or null for
     * null. The day is stepped back before the period is added, so the end falls on the day before
     * the next start: monthly, Jan 23 gives Feb 22; quarterly, Jan 23 gives Apr 22.
     */
    public Date getBillingCycleMatchEndDate(Date cycleStartDate) {
        if(cycleStartDate != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cycleStartDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            if(BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, 3);
            } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, 2);
            } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, 6);
            } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.YEAR, 1);
            } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                calendar.add(Calendar.MONTH, 1);
            }

            return DateUtils.endOfDay(calendar.getTime());
        }

        return null;
    }


    /**
     * Next start date from cycleStartDay and cycleStartMonth, following getNextBillDate's rules
     * for the current billCycle.
     */
    public Date getNextBillingStartDate() {
        return getNextBillDate(cycleStartDay, cycleStartMonth);
    }

    /**
     * Next due date from dueDay and dueMonth, counted from the day getNextBillDate starts from
     * rather than from a payment.
     */
    public Date getNextDueDate() {
        return getNextBillDate(dueDay, dueMonth);
    }

    /**
     * For the monthly, bi-monthly, quarterly, half-yearly and annual cycles, returns the next due
     * date on or after paymentDate, at the end of the day. A null paymentDate falls back to
     * getNextDueDate(). Weekly and unmatched cycles keep the payment's month with the day replaced
     * by dueDay.
     */
    public Date getNextDueDate(Date paymentDate) {
        Date dueDate = getNextDueDate();
        if(paymentDate != null) {
            int currentMonth, currentDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(paymentDate);
            currentMonth = calendar.get(Calendar.MONTH);
            currentDate = calendar.get(Calendar.DATE);

            // The day is set first, and the month arithmetic below runs on top of it.
            calendar.set(Calendar.DATE, dueDay);

            if(BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                // dueMonth is an offset inside the quarter, compared with the payment month's
                // offset. Example: payment May 20 (month 4, offset 1) with dueMonth 2 and dueDay
                // 10 adds 1 month, giving Jun 10. With dueMonth 1 the day has already passed, so 3
                // months are added, giving Aug 10.
                int quaterFactor = currentMonth % 3;
                int monthsToAdd = 0;
                if (dueMonth > quaterFactor) {
                    monthsToAdd = dueMonth - quaterFactor;
                } else if (dueMonth < quaterFactor) {
                    monthsToAdd = 3 + dueMonth - quaterFactor;
                } else if(dueDay >= currentDate) {
                    monthsToAdd = 0;
                } else {
                    monthsToAdd = 3;
                }

                calendar.add(Calendar.MONTH, monthsToAdd);
            } else if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                // Same scheme with two-month periods: the offset is the month number modulo 2.
                int biMonthFactor = currentMonth % 2;
                int monthsToAdd = 0;
                if (dueMonth > biMonthFactor) {
                    monthsToAdd = dueMonth - biMonthFactor;
                } else if (dueMonth < biMonthFactor) {
                    monthsToAdd = 2 + dueMonth - biMonthFactor;
                } else if(dueDay >= currentDate) {
                    monthsToAdd = 0;
                } else {
                    monthsToAdd = 2;
                }

                calendar.add(Calendar.MONTH, monthsToAdd);
            } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                // Same scheme with six-month periods; for example, payment Aug 5 (month 7, offset
                // 1) with dueMonth 0 adds 6 + 0 - 1 = 5 months, reaching January of the next year.
                int halfYearFactor = currentMonth % 6;
                int monthsToAdd = 0;
                if (dueMonth > halfYearFactor) {
                    monthsToAdd = dueMonth - halfYearFactor;
                } else if (dueMonth < halfYearFactor) {
                    monthsToAdd = 6 + dueMonth - halfYearFactor;
                } else if(dueDay >= currentDate) {
                    monthsToAdd = 0;
                } else {
                    monthsToAdd = 6;
                }

                calendar.add(Calendar.MONTH, monthsToAdd);
            } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                // Here dueMonth is a Calendar month (0 = January); a date already passed this year
                // moves to the next year.
                calendar.set(Calendar.MONTH, dueMonth);

                if(dueMonth < currentMonth) {
                    calendar.add(Calendar.YEAR, 1);
                } else if(dueMonth == currentMonth) {
                    if(dueDay < currentDate) {
                        calendar.add(Calendar.YEAR, 1);
                    }
                }
            } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                // A due day earlier than the payment day moves to next month; the same day stays
                // in this month.
                if(dueDay < currentDate) {
                    calendar.add(Calendar.MONTH, 1);
                }
            }
            dueDate = DateUtils.endOfDay(calendar.getTime());
        }

        return dueDate;
    }

    // Next date on or after today that falls on the given day (and month within the cycle)
    private Date getNextBillDate(int day, int month) {
        // The calendar starts from DateUtils.startOfDay(null). The branches change only year,
        // month and day, so the result keeps that time of day, and an unmatched billCycle returns
        // it unchanged.
        int currentYear, currentDayOfWeek, currentMonth, currentDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.startOfDay(null));
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        currentDate = calendar.get(Calendar.DATE);

        // day is a Calendar.DAY_OF_WEEK value. Example: Thursday (5) with day 2 (Monday) adds 7 +
        // 2 - 5 = 4 days, and the same weekday adds 0.
        if (BILLER_CYCLE.WEEKLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            int daysToAdd = 0;
            if (currentDayOfWeek > day) {
                daysToAdd = 7 + day - currentDayOfWeek;
            } else if (currentDayOfWeek < day) {
                daysToAdd = day - currentDayOfWeek;
            }
            calendar.add(Calendar.DAY_OF_YEAR, daysToAdd);
        } else if(BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            // A day already passed moves to next month, wrapping December to January of the next
            // year: Dec 20 with day 5 gives Jan 5.
            if(currentDate > day) {
                if(currentMonth == Calendar.DECEMBER) {
                    currentYear += 1;
                    currentMonth = Calendar.JANUARY;
                } else {
                    currentMonth += 1;
                }
            }
            calendar.set(Calendar.YEAR, currentYear);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.DATE, day);
        } else if(BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)
                || BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)
                || BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            // month is an offset inside a 3-, 2- or 6-month period. Example, quarterly on Nov 10
            // (month 10, offset 1) with month 0 and day 5: 3 + 0 - 1 = 2 months gives month 12,
            // which wraps to January 5 of the next year.
            int periodFactor = 3;
            if(BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                periodFactor = 2;
            } else if(BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)) {
                periodFactor = 6;
            }

            int monthMod = currentMonth % periodFactor;
            int monthsToAdd = 0;
            if (month > monthMod) {
                monthsToAdd = month - monthMod;
            } else if (month < monthMod) {
                monthsToAdd = periodFactor + month - monthMod;
            } else if(day >= currentDate) {
                monthsToAdd = 0;
            } else {
                monthsToAdd = periodFactor;
            }

            currentMonth += monthsToAdd;
            if(currentMonth >= 12) {
                currentYear += 1;
                currentMonth = currentMonth - 12;
            }

            calendar.set(Calendar.YEAR, currentYear);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.DATE, day);
        } else if(BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            // month is a Calendar month here; a date earlier in the year, or earlier in this
            // month, moves to next year.
            if(currentMonth > month ||
                    (currentMonth == month && currentDate > day)) {
                calendar.set(Calendar.YEAR, currentYear + 1);
            } else {
                calendar.set(Calendar.YEAR, currentYear);
            }
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
        }

        return calendar.getTime();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getBillerName() {
        return billerName;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Prefers a non-empty nickname, otherwise billerName, which may itself be null.
     */
    public String getDisplayName() {
        return StringUtils.isNotEmpty(nickname) ? nickname : billerName;
    }

    public int getBillerTypeId() {
        return billerTypeId;
    }

    public void setBillerTypeId(int billerTypeId) {
        this.billerTypeId = billerTypeId;
    }

    public String getBillerKey() {
        return billerKey;
    }

    public void setBillerKey(String billerKey) {
        this.billerKey = billerKey;
    }

    public String getBillerAccountId() {
        return billerAccountId;
    }

    public void setBillerAccountId(String billerAccountId) {
        this.billerAccountId = billerAccountId;
    }

    public String getBillerAltAccountId() {
        return billerAltAccountId;
    }

    public void setBillerAltAccountId(String billerAltAccountId) {
        this.billerAltAccountId = billerAltAccountId;
    }

    public String getBillerAccountId1() {
        return billerAccountId1;
    }

    public void setBillerAccountId1(String billerAccountId1) {
        this.billerAccountId1 = billerAccountId1;
    }

    public String getBillerAccountId2() {
        return billerAccountId2;
    }

    public void setBillerAccountId2(String billerAccountId2) {
        this.billerAccountId2 = billerAccountId2;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBillCycle() {
        return billCycle;
    }

    /**
     * The cycle math recognizes only the BILLER_CYCLE display names, matched ignoring case.
     */
    public void setBillCycle(String billCycle) {
        this.billCycle = billCycle;
    }

    public int getCycleStartMonth() {
        return cycleStartMonth;
    }

    public void setCycleStartMonth(int cycleStartMonth) {
        this.cycleStartMonth = cycleStartMonth;
    }

    public int getCycleEndMonth() {
        return cycleEndMonth;
    }

    public void setCycleEndMonth(int cycleEndMonth) {
        this.cycleEndMonth = cycleEndMonth;
    }

    public int getCycleStartDay() {
        return cycleStartDay;
    }

    public void setCycleStartDay(int cycleStartDay) {
        this.cycleStartDay = cycleStartDay;
    }

    public int getCycleEndDay() {
        return cycleEndDay;
    }

    public void setCycleEndDay(int cycleEndDay) {
        this.cycleEndDay = cycleEndDay;
    }


    public int getDueDay() {
        return dueDay;
    }

    public void setDueDay(int dueDay) {
        this.dueDay = dueDay;
    }

    public int getDueMonth() {
        return dueMonth;
    }

    public void setDueMonth(int dueMonth) {
        this.dueMonth = dueMonth;
    }

    public double getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(double amountDue) {
        this.amountDue = amountDue;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public void setUserCreated(boolean userCreated) {
        this.userCreated = userCreated;
    }

    public boolean isAutoPaid() {
        return autoPaid;
    }

    public void setAutoPaid(boolean autoPaid) {
        this.autoPaid = autoPaid;
    }

    public String getAutoPayingUserAccountId() {
        return autoPayingUserAccountId;
    }

    public void setAutoPayingUserAccountId(String autoPayingUserAccountId) {
        this.autoPayingUserAccountId = autoPayingUserAccountId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isAutoGenerateBill() {
        return autoGenerateBill;
    }

    public void setAutoGenerateBill(boolean autoGenerateBill) {
        this.autoGenerateBill = autoGenerateBill;
    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj){
            return true;
        } else if(!(obj instanceof UserBiller)) {
            return false;
        } else {
            UserBiller other = (UserBiller) obj;
            // Compares billerKey, billerAccountId, billerAltAccountId, billerId and userId with
            // null-aware checks; id, names, dates and cycle settings play no part, so two rows
            // with different ids can be equal.
            if(billerKey != null ? !billerKey.equals(other.billerKey) : other.billerKey != null) {
                return false;
            } else if(billerAccountId != null ? !billerAccountId.equals(other.billerAccountId) : other.billerAccountId != null) {
                return false;
            }  else if(billerAltAccountId != null ? !billerAltAccountId.equals(other.billerAltAccountId) : other.billerAltAccountId != null) {
                return false;
            }  else if(billerId != null ? !billerId.equals(other.billerId) : other.billerId != null) {
                return false;
            }  else if(userId != null ? !userId.equals(other.userId) : other.userId != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines userId, billerId, billerAccountId and billerAltAccountId with the usual 31
        // multiplier; equals checks each of these, so equal instances always get equal hashes.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (billerId != null ? billerId.hashCode() : 0);
        result = 31 * result + (billerAccountId != null ? billerAccountId.hashCode() : 0);
        result = 31 * result + (billerAltAccountId != null ? billerAltAccountId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every persisted field; a null string prints as null inside the quotes.
        final StringBuffer sb = new StringBuffer("UserBiller{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", billerId='").append(billerId).append('\'');
        sb.append(", billerName='").append(billerName).append('\'');
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", billerTypeId=").append(billerTypeId);
        sb.append(", billerKey='").append(billerKey).append('\'');
        sb.append(", billerAccountId='").append(billerAccountId).append('\'');
        sb.append(", billerAltAccountId='").append(billerAltAccountId).append('\'');
        sb.append(", billerAccountId1='").append(billerAccountId1).append('\'');
        sb.append(", billerAccountId2='").append(billerAccountId2).append('\'');
        sb.append(", accountId='").append(accountId).append('\'');
        sb.append(", billCycle='").append(billCycle).append('\'');
        sb.append(", cycleStartMonth=").append(cycleStartMonth);
        sb.append(", cycleEndMonth=").append(cycleEndMonth);
        sb.append(", cycleStartDay=").append(cycleStartDay);
        sb.append(", cycleEndDay=").append(cycleEndDay);
        sb.append(", dueMonth=").append(dueMonth);
        sb.append(", dueDay=").append(dueDay);
        sb.append(", amountDue=").append(amountDue);
        sb.append(", systemLabel='").append(systemLabel).append('\'');
        sb.append(", userCreated=").append(userCreated);
        sb.append(", autoPaid=").append(autoPaid);
        sb.append(", autoGenerateBill=").append(autoGenerateBill);
        sb.append(", autoPayingUserAccountId='").append(autoPayingUserAccountId).append('\'');
        sb.append(", active=").append(active);
        sb.append(", synced=").append(synced);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns a per-cycle tolerance. getBillerCycleByName never returns null and maps unknown
     * names to MONTHLY, so the switch always hits a case and such names get 10; the trailing
     * return 0 only satisfies the compiler.
     */
    public int getDueDateTolerance() {
        BILLER_CYCLE billerCycle = BILLER_CYCLE.getBillerCycleByName(billCycle);
        switch (billerCycle) {
            case WEEKLY:
                return 2;
            case MONTHLY:
                return 10;
            case BI_MONTHLY:
                return 20;
            case QUARTERLY:
                return 30;
            case HALF_YEARLY:
                return 60;
            case ANNUALLY:
                return 90;
        }

        return 0;
    }

    /**
     * Cycle kinds; billCycle stores their display names, and every comparison in this class
     * ignores case.
     */
    public enum BILLER_CYCLE {
        WEEKLY("Weekly"),
        MONTHLY("Monthly"),
        BI_MONTHLY("Bi-Monthly"),
        QUARTERLY("Quarterly"),
        HALF_YEARLY("Half-Yearly"),
        ANNUALLY("Annually");

        private String displayName;

        private BILLER_CYCLE(String displayName) {
            this.displayName = displayName;
        }

        public final String getDisplayName() {
            return displayName;
        }

        // Falls back to MONTHLY for empty or unknown names
        public static BILLER_CYCLE getBillerCycleByName(String name) {
            if(StringUtils.isNotEmpty(name)) {
                // Matching ignores case, so "monthly" or "MONTHLY" selects MONTHLY, just as the
                // equalsIgnoreCase checks in the date methods do.
                if(name.equalsIgnoreCase(WEEKLY.displayName)) {
                    return WEEKLY;
                } else if(name.equalsIgnoreCase(MONTHLY.displayName)) {
                    return MONTHLY;
                } else if(name.equalsIgnoreCase(BI_MONTHLY.displayName)) {
                    return BI_MONTHLY;
                } else if(name.equalsIgnoreCase(QUARTERLY.displayName)) {
                    return QUARTERLY;
                } else if(name.equalsIgnoreCase(HALF_YEARLY.displayName)) {
                    return HALF_YEARLY;
                } else if(name.equalsIgnoreCase(ANNUALLY.displayName)) {
                    return ANNUALLY;
                }
            }
            return MONTHLY;
        }
    }
}
