/*
 * Describes one SMS command template for a bank, stored in the bank_sms_template table and linked
 * to its bank through bankId. Bank keeps these in a map keyed by type, so the type constants serve
 * as lookup keys there. The eight persisted fields are the same eight that are parcelled, while
 * smsCommand and smsCommandPatterns are transient and filled at runtime through setSmsCommand and
 * addToSmsCommandPattern. Identity is the pair of bankId and type, which is also the pair covered
 * by the shared index.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "bank_sms_template")
@BackedUp
public class BankSmsTemplate extends BaseObject implements Parcelable, Serializable {

    /**
     * The Creator lives in a separate package-private class that calls the package-private Parcel
     * constructor.
     */
    public static final Creator<BankSmsTemplate> CREATOR = new BankSmsTemplateCreator();
    /**
     * Values for type; a template whose type is never set keeps BALANCE and is filed under that
     * key in a Bank's template map.
     */
    public static final String REGDATE = "REGDATE";
    public static final String REGISTRATION = "REGISTRATION";
    public static final String CHEQUEBOOK = "CHEQUEBOOK";
    public static final String CHEQUESTATUS = "CHEQUESTATUS";
    public static final String SUSPEND = "SUSPEND";
    public static final String ACTSMSBANKING = "ACTSMSBANKING";
    public static final String MINI = "MINI";
    public static final String BALANCE = "BALANCE";
    public static final String CC_BALANCE = "CC_BALANCE";
    @DatabaseField(id = true)
    String id;
    @DatabaseField(canBeNull = false, columnDefinition = "boolean not null default false", columnName = "enabled")
    boolean enabled = false;
    @DatabaseField(canBeNull = false, columnDefinition = "boolean not null default false", columnName = "restricted")
    boolean restricted = false;
    /**
     * type and bank_id share the index name bst_bank_type_idx, so ORMLite builds one composite
     * index over both columns, the same pair that equals and hashCode use.
     */
    @DatabaseField(columnName = "type", indexName = "bst_bank_type_idx")
    private String type = BALANCE;
    @DatabaseField(columnName = "message_syntax")
    private String messageSyntax;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "comments")
    private String comments;
    @DatabaseField(columnName = "bank_id", indexName = "bst_bank_type_idx")
    private String bankId;
    /**
     * transient keeps these out of Java serialization and out of Gson by default; with no
     * DatabaseField they are not stored, and they are not parcelled, so a copy made by any of
     * those paths has them null.
     */
    private transient String smsCommand;
    private transient List<SmsCommandPattern> smsCommandPatterns;

    public BankSmsTemplate() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the two booleans arrive as
     * strings, and parseBoolean turns anything other than true into false.
     */
    BankSmsTemplate(Parcel in) {
        id = in.readString();
        type = in.readString();
        messageSyntax = in.readString();
        description = in.readString();
        comments = in.readString();
        bankId = in.readString();
        enabled = Boolean.parseBoolean(in.readString());
        restricted = Boolean.parseBoolean(in.readString());
    }

    @Override
    public String toString() {
        return "BankSmsTemplate{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", messageSyntax='" + messageSyntax + '\'' +
                ", description='" + description + '\'' +
                ", comments='" + comments + '\'' +
                ", bankId='" + bankId + '\'' +
                ", enabled='" + enabled + '\'' +
                ", restricted='" + restricted + '\'' +
                '}';
    }

    public String getSmsCommand() {
        return smsCommand;
    }

    public String getType() {
        return type;
    }

    public String getMessageSyntax() {
        return messageSyntax;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getBankId() {
        return bankId;
    }

    public String getComments() {
        return comments;
    }

    public List<SmsCommandPattern> getSmsCommandPatterns() {
        return smsCommandPatterns;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(messageSyntax);
        dest.writeString(description);
        dest.writeString(comments);
        dest.writeString(bankId);
        // Booleans go out as strings to match the parseBoolean reads in the Parcel constructor.
        dest.writeString(Boolean.toString(enabled));
        dest.writeString(Boolean.toString(restricted));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Templates are equal when bankId and type match, nulls counting as equal; id, syntax and
        // flags are ignored, so a new template for the same bank and type equals the stored one.
        if (this == o) return true;
        if (!(o instanceof BankSmsTemplate)) return false;
        BankSmsTemplate that = (BankSmsTemplate) o;
        if (bankId != null ? !bankId.equals(that.bankId) : that.bankId != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines type first, then bankId; a type hash t with a null bankId gives 31t, and two
        // nulls give 0.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (bankId != null ? bankId.hashCode() : 0);
        return result;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setSmsCommandPatterns(List<SmsCommandPattern> smsCommandPatterns) {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setSmsCommand(String smsCommand) {
        this.smsCommand = smsCommand;
    }

    public void setMessageSyntax(String messageSyntax) {
        this.messageSyntax = messageSyntax;
    }

    /**
     * Null patterns are dropped; the list is created on the first non-null add, keeps insertion
     * order and allows duplicates.
     */
    public void addToSmsCommandPattern(SmsCommandPattern smsCommandPattern) {
        if (null != smsCommandPattern) {
            if (null == smsCommandPatterns) smsCommandPatterns = new ArrayList<SmsCommandPattern>();
            smsCommandPatterns.add(smsCommandPattern);
        }
    }
}
