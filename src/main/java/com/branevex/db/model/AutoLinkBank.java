package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bank account whose new transactions are linked automatically, and whether that is on.
 */
@DatabaseTable(tableName = "auto_link_bank")
public class AutoLinkBank extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "bank_name")
    private String bankName;
    @DatabaseField(columnName = "account_id")
    private String accountId;
    @DatabaseField(columnName = "auto_link_enabled")
    private boolean autoLinkEnabled = true;

    public AutoLinkBank() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isAutoLinkEnabled() {
        return autoLinkEnabled;
    }

    public void setAutoLinkEnabled(boolean autoLinkEnabled) {
        this.autoLinkEnabled = autoLinkEnabled;
    }

    @Override
    public String toString() {
        return "AutoLinkBank{" +
                "id=" + id +
                ", bankName=" + bankName +
                ", accountId=" + accountId +
                ", autoLinkEnabled=" + autoLinkEnabled +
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
        AutoLinkBank that = (AutoLinkBank) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
