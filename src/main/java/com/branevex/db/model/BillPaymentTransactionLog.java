package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A step of a bill payment made from the app; uploaded by the sync.
 */
@DatabaseTable(tableName = "bill_payment_transaction_log")
@BackedUp
public class BillPaymentTransactionLog extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "biller_id")
    private String billerId;
    @DatabaseField(columnName = "user_biller_id")
    private int userBillerId;
    @DatabaseField(columnName = "order_id")
    private String orderId;
    @DatabaseField(columnName = "amount")
    private double amount;
    @DatabaseField(columnName = "status")
    private String status;
    @DatabaseField(columnName = "message", width = 1024)
    private String message;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "synced")
    private boolean synced;

    public BillPaymentTransactionLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public int getUserBillerId() {
        return userBillerId;
    }

    public void setUserBillerId(int userBillerId) {
        this.userBillerId = userBillerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String toString() {
        return "BillPaymentTransactionLog{" +
                "id=" + id +
                ", userId=" + userId +
                ", billerId=" + billerId +
                ", userBillerId=" + userBillerId +
                ", orderId=" + orderId +
                ", amount=" + amount +
                ", status=" + status +
                ", message=" + message +
                ", date=" + date +
                ", synced=" + synced +
                '}';
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BillPaymentTransactionLog that = (BillPaymentTransactionLog) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
