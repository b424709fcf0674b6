/*
 * Holds one referral campaign as an ORMLite row of the referral_campaign table and carries it
 * between Android components as a Parcelable. Identity rests only on id: it is the table's primary
 * key, and equals and hashCode compare nothing else. writeToParcel must emit fields in exactly the
 * order the Parcel constructor reads them, so a new field has to go in at the same position in
 * both methods. ReferralCampaignCreator, exposed through CREATOR, calls that constructor when
 * Android rebuilds the object.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields without a columnName use ORMLite's default column name, which is the field name itself.
 */
@DatabaseTable(tableName = "referral_campaign")
public class ReferralCampaign extends BaseObject implements Parcelable, Serializable {

    /**
     * Declared double not null with a database default of 0, which matches the Java default of a
     * freshly built object.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "double not null default 0")
    private double amount;

    @DatabaseField(columnName = "app_version_code")
    private String appVersionCode;

    /**
     * canBeNull=false makes this column NOT NULL, so inserting a campaign whose identifier is
     * still null fails in the database.
     */
    @DatabaseField(canBeNull = false)
    private String campaignIdentifier;

    @DatabaseField(columnName = "campaign_image_url")
    private String campaignImageUrl;

    /**
     * Both date columns are NOT NULL; the no-argument constructor fills them with the current time
     * so a new object can be inserted without setting them.
     */
    @DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated;

    @DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified;

    /**
     * Starts false both in Java and in the column default, so a new campaign stays disabled until
     * setEnabled(true) is called.
     */
    @DatabaseField(columnDefinition = "boolean not null default false")
    private boolean enabled = false;

    /**
     * Marked id=true rather than generatedId, so ORMLite does not create the value and it must be
     * assigned with setId before insert; equals, hashCode and writeToParcel all depend on it.
     */
    @DatabaseField(id = true)
    private Long id;

    /**
     * Column default 0, the same value a Java-constructed object starts with.
     */
    @DatabaseField(columnName =  "max_referral_count", columnDefinition = "int default 0")
    private int maxReferralCount;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(columnName = "referrer_msg")
    private String referrerMsg;

    @DatabaseField(columnName = "referral_msg")
    private String referralMsg;

    @DatabaseField(columnName = "notification_image_url")
    private String notificationImageUrl;

    @DatabaseField(columnName = "notification_bg_image_url")
    private String notificationBgImageUrl;

    @DatabaseField(columnName = "notification_header")
    private String notificationHeader;

    @DatabaseField(columnName = "notification_sub_text")
    private String notificationSubText;

    /**
     * The column default is -1, but an object built in Java starts at 0 until the setter is
     * called; refereeBenefitAmount below behaves the same way.
     */
    @DatabaseField(columnName = "referrer_benefit_amount", columnDefinition = "int default -1")
    private int referrerBenefitAmount;

    @DatabaseField(columnName = "referee_benefit_amount", columnDefinition = "int default -1")
    private int refereeBenefitAmount;

    @DatabaseField(columnName = "validity_message")
    private String validityMessage;

    @DatabaseField(columnName = "share_message")
    private String shareMessage;

    @DatabaseField(columnName = "email_subject")
    private String emailSubject;

    @DatabaseField(columnName = "email_message")
    private String emailMessage;

    @DatabaseField(columnName = "twitter_message")
    private String twitterMessage;

    @DatabaseField(columnName = "redeem_message")
    private String redeemMessage;

    @DatabaseField(columnName = "summary_message")
    private String summaryMessage;

    /**
     * ORMLite builds objects through a no-argument constructor; both dates are stamped with the
     * construction time and are replaced by the stored values when a row is loaded.
     */
    public ReferralCampaign() {
        dateCreated = new Date();
        dateModified = new Date();
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once. Otherwise only another ReferralCampaign with an
        // equal id matches, and two campaigns whose ids are both null count as equal. A null
        // argument or any other type gives false.
        if (this != o) {
            if (o instanceof ReferralCampaign) {
                ReferralCampaign other = (ReferralCampaign)o;
                // Long.equals compares values, so two distinct Long objects holding 42 still
                // match.
                if (id != null ? !id.equals(other.id) : other.id != null) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public double getAmount() {
        return amount;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getCampaignIdentifier() {
        return campaignIdentifier;
    }

    public String getCampaignImageUrl() {
        return campaignImageUrl;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public Long getId() {
        return id;
    }

    public int getMaxReferralCount() {
        return maxReferralCount;
    }

    public String getName() {
        return name;
    }

    public String getNotificationBgImageUrl() {
        return notificationBgImageUrl;
    }

    public String getNotificationHeader() {
        return notificationHeader;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getNotificationSubText() {
        return notificationSubText;
    }

    public String getRedeemMessage() {
        return redeemMessage;
    }

    public int getRefereeBenefitAmount() {
        return refereeBenefitAmount;
    }

    public String getReferralMsg() {
            return referralMsg;
        }

    public int getReferrerBenefitAmount() {
        return referrerBenefitAmount;
    }

    public String getReferrerMsg() {
        return referrerMsg;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getSummaryMessage() {
        return summaryMessage;
    }

    public String getTwitterMessage() {
        return twitterMessage;
    }

    public String getValidityMessage() {
        return validityMessage;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every campaign with a null id
        // hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setCampaignIdentifier(String campaignIdentifier) {
        this.campaignIdentifier = campaignIdentifier;
    }

    public void setCampaignImageUrl(String campaignImageUrl) {
        this.campaignImageUrl = campaignImageUrl;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMaxReferralCount(int maxReferralCount) {
        this.maxReferralCount = maxReferralCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationBgImageUrl(String notificationBgImageUrl) {
        this.notificationBgImageUrl = notificationBgImageUrl;
    }

    public void setNotificationHeader(String notificationHeader) {
        this.notificationHeader = notificationHeader;
    }

    public void setNotificationImageUrl(String notificationImageUrl) {
        this.notificationImageUrl = notificationImageUrl;
    }

    public void setNotificationSubText(String notificationSubText) {
        this.notificationSubText = notificationSubText;
    }

    public void setRedeemMessage(String redeemMessage) {
        this.redeemMessage = redeemMessage;
    }

    public void setRefereeBenefitAmount(int refereeBenefitAmount) {
        this.refereeBenefitAmount = refereeBenefitAmount;
    }

    public void setReferralMsg(String referralMsg) {
        this.referralMsg = referralMsg;
    }

    public void setReferrerBenefitAmount(int referrerBenefitAmount) {
        this.referrerBenefitAmount = referrerBenefitAmount;
    }

    public void setReferrerMsg(String referrerMsg) {
        this.referrerMsg = referrerMsg;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setSummaryMessage(String summaryMessage) {
        this.summaryMessage = summaryMessage;
    }

    public void setTwitterMessage(String twitterMessage) {
        this.twitterMessage = twitterMessage;
    }

    public void setValidityMessage(String validityMessage) {
        this.validityMessage = validityMessage;
    }

    @Override
    public String toString() {
        // Lists every persisted field for logging; strings are wrapped in single quotes, so a null
        // string prints as 'null'.
        final StringBuilder sb = new StringBuilder("ReferralCampaign{");
        sb.append("id=").append(id);
        sb.append(", campaignIdentifier='").append(campaignIdentifier).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", enabled=").append(enabled);
        sb.append(", referrerMsg='").append(referrerMsg).append('\'');
        sb.append(", referralMsg='").append(referralMsg).append('\'');
        sb.append(", campaignImageUrl='").append(campaignImageUrl).append('\'');
        sb.append(", notificationImageUrl='").append(notificationImageUrl).append('\'');
        sb.append(", notificationBgImageUrl='").append(notificationBgImageUrl).append('\'');
        sb.append(", notificationHeader='").append(notificationHeader).append('\'');
        sb.append(", notificationSubText='").append(notificationSubText).append('\'');
        sb.append(", appVersionCode='").append(appVersionCode).append('\'');
        sb.append(", amount=").append(amount);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", maxReferralCount=").append(maxReferralCount);
        sb.append(", referrerBenefitAmount=").append(referrerBenefitAmount);
        sb.append(", refereeBenefitAmount=").append(refereeBenefitAmount);
        sb.append(", validityMessage='").append(validityMessage).append('\'');
        sb.append(", shareMessage='").append(shareMessage).append('\'');
        sb.append(", emailSubject='").append(emailSubject).append('\'');
        sb.append(", emailMessage='").append(emailMessage).append('\'');
        sb.append(", twitterMessage='").append(twitterMessage).append('\'');
        sb.append(", redeemMessage='").append(redeemMessage).append('\'');
        sb.append(", summaryMessage='").append(summaryMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    // Fields are read in the same order writeToParcel writes them
    ReferralCampaign(Parcel parcel) {
        // Placeholder dates only; the timestamps read further down replace them.
        this.dateCreated = new Date();
        this.dateModified = new Date();
        // readLong yields a primitive, so a campaign rebuilt from a parcel never has a null id.
        this.id = parcel.readLong();
        this.campaignIdentifier = parcel.readString();
        this.name = parcel.readString();
        // enabled travels as the text "true" or "false". Boolean.valueOf returns true only for
        // "true", ignoring case, so a null or any other string reads as false.
        this.enabled = Boolean.valueOf(parcel.readString());
        this.referrerMsg = parcel.readString();
        this.referralMsg = parcel.readString();
        this.campaignImageUrl = parcel.readString();
        this.appVersionCode = parcel.readString();
        this.amount = parcel.readDouble();
        long created = parcel.readLong();
        // A time of 0, which writeToParcel writes for a null date, reads back as null; any time at
        // or before the epoch also becomes null. For example, created = 0 gives dateCreated =
        // null.
        this.dateCreated = created > 0L ? new Date(created) : null;
        long modified = parcel.readLong();
        this.dateModified = modified > 0L ? new Date(modified) : null;
        this.notificationImageUrl = parcel.readString();
        this.notificationBgImageUrl = parcel.readString();
        this.notificationHeader = parcel.readString();
        this.notificationSubText = parcel.readString();
        this.maxReferralCount = parcel.readInt();
        this.referrerBenefitAmount = parcel.readInt();
        this.refereeBenefitAmount = parcel.readInt();
        this.validityMessage = parcel.readString();
        this.shareMessage = parcel.readString();
        this.emailSubject = parcel.readString();
        this.emailMessage = parcel.readString();
        this.twitterMessage = parcel.readString();
        this.redeemMessage = parcel.readString();
        this.summaryMessage = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // id is unboxed here, so parceling a campaign whose id is null throws
        // NullPointerException; assign the id first.
        parcel.writeLong(this.id);
        parcel.writeString(this.campaignIdentifier);
        parcel.writeString(this.name);
        // The boolean is written as text so that the Boolean.valueOf read in the constructor can
        // parse it.
        parcel.writeString(Boolean.toString(this.enabled));
        parcel.writeString(this.referrerMsg);
        parcel.writeString(this.referralMsg);
        parcel.writeString(this.campaignImageUrl);
        parcel.writeString(this.appVersionCode);
        parcel.writeDouble(this.amount);
        // A null date is encoded as 0, which the constructor turns back into null.
        parcel.writeLong(this.dateCreated != null ? this.dateCreated.getTime() : 0L);
        parcel.writeLong(this.dateModified != null ? this.dateModified.getTime() : 0L);
        parcel.writeString(this.notificationImageUrl);
        parcel.writeString(this.notificationBgImageUrl);
        parcel.writeString(this.notificationHeader);
        parcel.writeString(this.notificationSubText);
        // These three ints are read back purely by position: maxReferralCount, then the referrer
        // benefit, then the referee benefit. Reordering them here without the constructor would
        // silently swap their values.
        parcel.writeInt(this.maxReferralCount);
        parcel.writeInt(this.referrerBenefitAmount);
        parcel.writeInt(this.refereeBenefitAmount);
        parcel.writeString(this.validityMessage);
        parcel.writeString(this.shareMessage);
        parcel.writeString(this.emailSubject);
        parcel.writeString(this.emailMessage);
        parcel.writeString(this.twitterMessage);
        parcel.writeString(this.redeemMessage);
        parcel.writeString(this.summaryMessage);
    }

    /**
     * Android's Parcelable machinery finds this static field by the name CREATOR and uses it to
     * rebuild instances.
     */
    public static final Creator<ReferralCampaign> CREATOR = new ReferralCampaignCreator();
}
