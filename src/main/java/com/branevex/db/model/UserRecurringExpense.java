/*
 * Holds a user's recurring expense, such as rent or a maid's wage, as an ORMLite row in
 * user_recurring_expense. It also passes through Android parcels and Java serialization. Frequency
 * and dueOnDay are integer codes, and getCurrentDueDate combines them with DateUtils to work out
 * the due date inside the period that contains today. The display getters turn the same codes into
 * labels. The Parcel constructor and writeToParcel must keep one shared field order, which does
 * not follow the order in which the fields are declared.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * This object has detail about a recurring expense such as 'rent' that a user has.
 */
@DatabaseTable(tableName = "user_recurring_expense")
@BackedUp
public class UserRecurringExpense extends BaseObject implements Parcelable, Serializable {

    public static final String TYPE_DEFAULT_CABLE = "cable";
    public static final String TYPE_DEFAULT_MAID = "maid";
    public static final String TYPE_DEFAULT_RENT = "rent";
    public static final String TYPE_DEFAULT_COOK = "cook";
    public static final String TYPE_DEFAULT_NANNY = "nanny";
    public static final String TYPE_DEFAULT_MILK = "milk";
    public static final String TYPE_DEFAULT_NEWSPAPER = "newspaper";
    public static final String TYPE_DEFAULT_MAINTENANCE = "maintenance";
    public static final String TYPE_DEFAULT_DRIVER = "driver";

    /**
     * Used for any expense whose kind is not one of the default type strings above.
     */
    public static final String TYPE_CUSTOM = "custom";                // capture all except default types

    /**
     * Frequency codes. Any value other than these four is treated as monthly by getCurrentDueDate
     * and by getFrequencyDisplay.
     */
    public static final int FREQUENCY_WEEKLY = 1;
    public static final int FREQUENCY_MONTHLY = 2;
    public static final int FREQUENCY_QUARTERLY = 3;
    public static final int FREQUENCY_YEARLY = 4;

    // indicates due on end of period
    public static final int DUE_ON_END_OF_PERIOD = -1;

    // indicates due on beginning of period
    public static final int DUE_ON_BEG_OF_PERIOD = 0;

    // indicates due on mid of period
    public static final int DUE_ON_MID_OF_PERIOD = 1;

    /**
     * Android uses this to rebuild instances from a Parcel through the package-private Parcel
     * constructor.
     */
    public static final Creator<UserRecurringExpense> CREATOR = new Creator<UserRecurringExpense>() {
        @Override
        public UserRecurringExpense createFromParcel(Parcel source) {
            return new UserRecurringExpense(source);
        }

        @Override
        public UserRecurringExpense[] newArray(int size) {
            return new UserRecurringExpense[size];
        }
    };

    /**
     * Database-generated key. allowGeneratedIdInsert lets a row that already has an id keep it.
     * JSON names this field recurringExpenseId.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    @SerializedName(value = "recurringExpenseId")
    int id;

    @DatabaseField(columnName = "user_id")
    String userId;

    // majorly indicates whether this category is default (such as maid, cook etc) or custom
    @DatabaseField
    String type;

    @DatabaseField
    String category;

    @DatabaseField(columnName = "sub_category")
    String subCategory;

    @DatabaseField(columnName = "payment_type")
    String paymentType;

    @DatabaseField(columnName = "receiver_name")
    String receiverName;

    /**
     * Not-null column with a database default of 0, matching the field's initial value.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "double default 0")
    double amount = 0;

    // indicates weekly, monthly, quarterly or yearly
    @DatabaseField(canBeNull = false, columnDefinition = "int default 2")
    int frequency = FREQUENCY_MONTHLY;

    // position within the period: -1 end, 0 beginning, 1 middle
    @DatabaseField(canBeNull = false, columnDefinition = "int default -1")
    int dueOnDay = DUE_ON_END_OF_PERIOD;

    /**
     * This and the other date fields start at construction time. They become null only after
     * unparceling a stored time of 0 or less.
     */
    @DatabaseField(columnName = "last_processed_due_date")
    Date lastProcessedDueDate = new Date();


    // Due date / next payment date
    @DatabaseField(columnName = "due_date")
    Date dueDate = new Date();

    /**
     * Like the other dates, this is compared by neither equals nor hashCode.
     */
    @DatabaseField(columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    Date dateModified = new Date();

    @DatabaseField
    boolean synced = false;

    /**
     * A runtime flag with no database column. writeToParcel does not write it, so an unparceled
     * copy has it false, but Java serialization does keep it.
     */
    boolean save;

    public UserRecurringExpense(){

    }

    /**
     * Convenience constructor for building an expense from user input. userId, subCategory and
     * paymentType stay null, and every date starts at now.
     */
    public UserRecurringExpense(String receiverName, String category, double amount, int frequency, int dueOnDay, String type) {
        this.receiverName = receiverName;
        this.category = category;
        this.amount = amount;
        this.frequency = frequency;
        this.dueOnDay = dueOnDay;
        this.type = type;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Frequency comes right after
     * subCategory, not where it is declared, and the two methods must change together.
     */
    UserRecurringExpense(Parcel source) {
        id = source.readInt();
        userId = source.readString();
        type = source.readString();
        category = source.readString();
        subCategory = source.readString();
        frequency = source.readInt();
        paymentType = source.readString();
        receiverName = source.readString();
        amount = source.readDouble();
        dueOnDay = source.readInt();

        // A time of 0 or below is read back as null, mirroring how writeToParcel writes a null
        // date as 0.
        long cDate = source.readLong();
        lastProcessedDueDate = cDate > 0 ? new Date(cDate) : null;

        cDate = source.readLong();
        dueDate = cDate > 0 ? new Date(cDate) : null;

        cDate = source.readLong();
        dateCreated = cDate > 0 ? new Date(cDate) : null;

        cDate = source.readLong();
        dateModified = cDate > 0 ? new Date(cDate) : null;

        // Booleans travel as strings, and anything other than "true" parses to false.
        synced = Boolean.parseBoolean(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality covers the descriptive fields, meaning user, type, category, subcategory, payment
     * type, receiver, amount, frequency and due position. It ignores id, every date, synced and
     * save. instanceof lets subclasses compare equal to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserRecurringExpense)) return false;

        UserRecurringExpense that = (UserRecurringExpense) o;

        // Double.compare treats two NaN amounts as equal and tells 0.0 apart from -0.0, which
        // keeps equals consistent with the bit-based hash below.
        if (Double.compare(that.amount, amount) != 0) return false;
        if (dueOnDay != that.dueOnDay) return false;
        if (frequency != that.frequency) return false;
        if (category != null ? !category.equals(that.category) : that.category != null) return false;
        if (paymentType != null ? !paymentType.equals(that.paymentType) : that.paymentType != null) return false;
        if (receiverName != null ? !receiverName.equals(that.receiverName) : that.receiverName != null) return false;
        if (subCategory != null ? !subCategory.equals(that.subCategory) : that.subCategory != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    public double getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Computes the due date for the period containing the current moment. It ignores the stored
     * dueDate and lastProcessedDueDate, so the result moves as time passes. Example: monthly with
     * dueOnDay 1 returns 15 days after DateUtils.startOfMonth for the present month.
     */
    public Date getCurrentDueDate() {
        Date currentDate = new Date();

        // Any frequency other than weekly, quarterly or yearly falls to the monthly branch. In
        // every branch, any dueOnDay other than 0 or 1 takes the end-of-period case.
        switch (frequency) {
            case UserRecurringExpense.FREQUENCY_WEEKLY:
                switch(dueOnDay){
                    case UserRecurringExpense.DUE_ON_BEG_OF_PERIOD:
                        return DateUtils.startOfWeek(currentDate);
                    case UserRecurringExpense.DUE_ON_MID_OF_PERIOD:
                        // For a weekly expense, the middle is taken as two days after
                        // DateUtils.startOfWeek.
                        return DateUtils.addDays(DateUtils.startOfWeek(currentDate), 2);
                    default:
                        return DateUtils.endOfWeek(currentDate);
                }
            case UserRecurringExpense.FREQUENCY_QUARTERLY:
                switch(dueOnDay){
                    case UserRecurringExpense.DUE_ON_BEG_OF_PERIOD:
                        return DateUtils.getStartOfQuarter(currentDate);
                    case UserRecurringExpense.DUE_ON_MID_OF_PERIOD:
                        // For a quarterly expense, the middle is one month and then 15 days after
                        // the quarter's start. For a quarter starting on the 1st, that is the 16th
                        // of its second month.
                        return DateUtils.addDays(DateUtils.addMonths(DateUtils.getStartOfQuarter(currentDate), 1), 15);
                    default:
                        return DateUtils.getEndOfQuarter(currentDate);
                }
            case UserRecurringExpense.FREQUENCY_YEARLY:
                switch(dueOnDay){
                    case UserRecurringExpense.DUE_ON_BEG_OF_PERIOD:
                        return DateUtils.getStartOfYear(currentDate);
                    case UserRecurringExpense.DUE_ON_MID_OF_PERIOD:
                        // For a yearly expense, the middle is six months after
                        // DateUtils.getStartOfYear.
                        return DateUtils.addMonths(DateUtils.getStartOfYear(currentDate), 6);
                    default:
                        return DateUtils.getEndOfYear(currentDate);
                }
            default: // monthly recurring txn
                switch(dueOnDay){
                    case UserRecurringExpense.DUE_ON_BEG_OF_PERIOD:
                        return DateUtils.startOfMonth(currentDate);
                    case UserRecurringExpense.DUE_ON_MID_OF_PERIOD:
                        return DateUtils.addDays(DateUtils.startOfMonth(currentDate), 15);
                    default:
                        return DateUtils.endOfMonth(currentDate);
                }
        }
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public int getDueOnDay() {
        return dueOnDay;
    }

    /**
     * Maps the dueOnDay code to a lowercase word for display.
     */
    public String getDueOnDayDisplay() {
        switch (dueOnDay) {
            case UserRecurringExpense.DUE_ON_BEG_OF_PERIOD:
                return "beginning";
            case UserRecurringExpense.DUE_ON_MID_OF_PERIOD:
                return "middle";
            case UserRecurringExpense.DUE_ON_END_OF_PERIOD:
                return "end";
            // An unknown code is shown as "middle", while getCurrentDueDate sends the same value
            // to the end of the period.
            default:
                return "middle";
        }
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Maps the frequency code to a capitalized label. Unknown codes read "Monthly", matching how
     * they are scheduled.
     */
    public String getFrequencyDisplay() {
        switch (frequency) {
            case UserRecurringExpense.FREQUENCY_WEEKLY:
                return "Weekly";
            case UserRecurringExpense.FREQUENCY_QUARTERLY:
                return "Quarterly";
            case UserRecurringExpense.FREQUENCY_YEARLY:
                return "Yearly";
            case UserRecurringExpense.FREQUENCY_MONTHLY:
            default:
                return "Monthly";
        }
    }

    public int getId() {
        return id;
    }

    public Date getLastProcessedDueDate() {
        return lastProcessedDueDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Hashes the same fields that equals compares, so equal expenses always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (subCategory != null ? subCategory.hashCode() : 0);
        result = 31 * result + frequency;
        result = 31 * result + (paymentType != null ? paymentType.hashCode() : 0);
        result = 31 * result + (receiverName != null ? receiverName.hashCode() : 0);
        // The double is folded into an int by XOR-ing the high and low 32 bits of its raw bit
        // pattern.
        long temp = Double.doubleToLongBits(amount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + dueOnDay;
        return result;
    }

    public boolean isSave() {
        return save;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueOnDay(int dueOnDay) {
        this.dueOnDay = dueOnDay;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastProcessedDueDate(Date lastProcessedDueDate) {
        this.lastProcessedDueDate = lastProcessedDueDate;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserRecurringExpense{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", category='" + category + '\'' +
                ", subCategory='" + subCategory + '\'' +
                ", frequency=" + frequency +
                ", paymentType='" + paymentType + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", amount=" + amount +
                ", dueOnDay=" + dueOnDay +
                ", lastProcessedDueDate=" + lastProcessedDueDate +
                ", dueDate=" + dueDate +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", synced=" + synced +
                '}';
    }

    /**
     * Defines the parcel layout that the Parcel constructor reads back. The save flag is not
     * written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(type);
        dest.writeString(category);
        dest.writeString(subCategory);
        dest.writeInt(frequency);
        dest.writeString(paymentType);
        dest.writeString(receiverName);
        dest.writeDouble(amount);
        dest.writeInt(dueOnDay);
        // A null date is written as 0 so that each date always fills one long slot, keeping the
        // fields that follow aligned.
        dest.writeLong(lastProcessedDueDate != null ? lastProcessedDueDate.getTime() : 0);
        dest.writeLong(dueDate != null ? dueDate.getTime() : 0);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
        dest.writeString(Boolean.toString(synced));
    }
}
