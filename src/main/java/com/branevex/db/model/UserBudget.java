/*
 * Holds a user's monthly budget figures, which ORMLite stores in the user_budget table and Gson
 * maps to a JSON id key. It is a plain data holder: three amounts, an annual-adjustment flag and a
 * sync flag, read and written directly through getters and setters. Its equals, hashCode and
 * toString all use every stored field except synced. It declares Parcelable, and describeContents
 * reports no file descriptors.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = "user_budget")
public class UserBudget extends BaseObject implements Parcelable, Serializable {
    /**
     * The id is generated on insert unless it is already set, and Gson maps it to the JSON key
     * budgetId.
     */
    @SerializedName(value = "budgetId")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @DatabaseField(columnName = "user_id")
    String userId;

    @DatabaseField(canBeNull = false, columnDefinition = "double default 0", columnName = "monthly_amount")
    double monthlyAmount = 0;

    @DatabaseField(canBeNull = false, columnDefinition = "double default 0", columnName = "current_monthly_amount")
    double currentMonthAmount = 0;

    @DatabaseField(canBeNull = false, columnDefinition = "double default 0", columnName = "monthly_padding")
    double monthlyPadding = 0;

    /**
     * Starts true in Java, unlike the other fields, which default to 0 or false.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "double default 0", columnName = "adjust_for_annual")
    boolean adjustForAnnual = true;

    /**
     * Defaults to false, and equals, hashCode and toString all ignore it.
     */
    @DatabaseField
    boolean synced = false;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
     * matches hashCode's use of doubleToLongBits.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBudget)) return false;

        UserBudget that = (UserBudget) o;

        if (adjustForAnnual != that.adjustForAnnual) return false;
        if (Double.compare(that.currentMonthAmount, currentMonthAmount) != 0) return false;
        if (id != that.id) return false;
        if (Double.compare(that.monthlyAmount, monthlyAmount) != 0) return false;
        if (Double.compare(that.monthlyPadding, monthlyPadding) != 0) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    public double getCurrentMonthAmount() {
        return currentMonthAmount;
    }

    public int getId() {
        return id;
    }

    public double getMonthlyAmount() {
        return monthlyAmount;
    }

    public double getMonthlyPadding() {
        return monthlyPadding;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        long temp;
        // Each double is folded from 64 to 32 bits by XORing its high and low halves; for 1.0,
        // whose bits are 0x3FF0000000000000, the term added is 0x3FF00000.
        temp = Double.doubleToLongBits(monthlyAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(currentMonthAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(monthlyPadding);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (adjustForAnnual ? 1 : 0);
        return result;
    }

    public boolean isAdjustForAnnual() {
        return adjustForAnnual;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setAdjustForAnnual(boolean adjustForAnnual) {
        this.adjustForAnnual = adjustForAnnual;
    }

    public void setCurrentMonthAmount(double currentMonthAmount) {
        this.currentMonthAmount = currentMonthAmount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonthlyAmount(double monthlyAmount) {
        this.monthlyAmount = monthlyAmount;
    }

    public void setMonthlyPadding(double monthlyPadding) {
        this.monthlyPadding = monthlyPadding;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserBudget{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", monthlyAmount=" + monthlyAmount +
                ", currentMonthAmount=" + currentMonthAmount +
                ", monthlyPadding=" + monthlyPadding +
                ", adjustForAnnual=" + adjustForAnnual +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
