package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A payment card the user saved. UserCardDao stores every text field encrypted, the id included;
 * the cvv is never stored.
 */
@DatabaseTable(tableName = "user_card")
public class UserCard extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "owner_name")
    private String ownerName;
    @DatabaseField(columnName = "expiry_month")
    private String expiryMonth;
    @DatabaseField(columnName = "expiry_year")
    private String expiryYear;
    @DatabaseField(columnName = "card_type")
    private String cardType;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "bank_name")
    private String bankName;
    @DatabaseField(columnName = "account_id")
    private String accountId;
    @DatabaseField(columnName = "account_type")
    private String accountType;
    @DatabaseField(columnName = "card_mode")
    private int cardMode;
    private String cvv;

    public UserCard() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getCardMode() {
        return cardMode;
    }

    public void setCardMode(int cardMode) {
        this.cardMode = cardMode;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    @Override
    public String toString() {
        return "UserCard{" +
                "id=" + id +
                ", ownerName=" + (ownerName != null ? "***" : null) +
                ", expiryMonth=" + (expiryMonth != null ? "**" : null) +
                ", expiryYear=" + (expiryYear != null ? "**" : null) +
                ", cardType=" + cardType +
                ", nickname=" + nickname +
                ", bankName=" + bankName +
                ", accountId=" + accountId +
                ", accountType=" + accountType +
                ", cardMode=" + cardMode +
                ", cvv=" + (cvv != null ? "***" : null) +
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
        UserCard that = (UserCard) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
