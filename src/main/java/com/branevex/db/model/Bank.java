/*
 * Holds one bank record that is stored as a row of the bank table, read from JSON, and passed
 * between Android components as a Parcelable or Serializable. Only fields with a DatabaseField
 * annotation become columns, so address, the header and popular flags and the SMS template map
 * live only in memory. Templates are attached through addSmsTemplate, keyed by their type, and
 * looked up later with getSmsTemplate. writeToParcel and the private Parcel constructor must visit
 * fields in the same order, and equals and hashCode both rest on name, type and category alone.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The class-level DatabaseTable names the table, and each DatabaseField below supplies one column
 * name.
 */
@DatabaseTable(tableName = "bank")
@BackedUp
public class Bank extends BaseObject implements Parcelable, Serializable {

    /**
     * String values for the type field; nothing in this class checks type against them, so any
     * string can be stored there.
     */
    public static final String TYPE_MUTUAL_FUNDS = "mutual-funds";
    public static final String TYPE_BANK = "bank";
    public static final String TYPE_CREDIT_CARDS = "credit-cards";
    @DatabaseField(columnName = "bank_code")
    String bankCode;
    @DatabaseField(columnName = "type")
    String type;
    @DatabaseField(columnName = "balance_enquiry_number")
    String balanceEnquiryNumber;
    /**
     * Gson reads and writes this field under the JSON key crMissCallContactNumber instead of the
     * field name, while the table column stays cc_bal_enquiry_number.
     */
    @SerializedName("crMissCallContactNumber")
    @DatabaseField(columnName = "cc_bal_enquiry_number")
    String ccBalEnquiryNumber;
    @DatabaseField(columnName = "primary_sms_contact_short")
    String primarySmsContactShort;
    @DatabaseField(columnName = "secondary_sms_contact_short")
    String secondarySmsContactShort;
    @DatabaseField(columnName = "website")
    String website;
    @DatabaseField(columnName = "province")
    String province;
    @DatabaseField(columnName = "cc_primary_sms_contact")
    String ccPrimarySmsContact;
    @DatabaseField(columnName = "payment_portal")
    String paymentPortal;
    @DatabaseField(columnName = "country")
    String country;
    @DatabaseField(columnName = "cc_primary_sms_contact_short")
    String ccPrimarySmsContactShort;
    @DatabaseField(columnName = "city")
    String city;
    @DatabaseField(columnName = "logo")
    String logo;
    @DatabaseField(columnName = "normalized_name")
    String normalizedName;
    @DatabaseField(columnName = "alt_contact_number")
    String altContactNumber;
    @DatabaseField(columnName = "primary_sms_contact")
    String primarySmsContact;
    @DatabaseField(columnName = "secondary_sms_contact")
    String secondarySmsContact;
    @DatabaseField(columnName = "postal_code")
    String postalCode;
    @DatabaseField(columnName = "description")
    String description;
    @DatabaseField(columnName = "category")
    String category;
    /**
     * The only string column declared not null, so storing a bank whose name is null is rejected
     * by the database layer.
     */
    @DatabaseField(columnName = "name", canBeNull = false)
    String name;
    @DatabaseField(columnName = "aliases")
    String aliases;
    @DatabaseField(columnName = "address1")
    String address1;
    @DatabaseField(columnName = "primary_contact_number")
    String primaryContactNumber;
    /**
     * The column default and the field initializer are both 40, so rows added without this column
     * and newly built objects hold the same value.
     */
    @DatabaseField(columnName = "min_version_number", columnDefinition = "int not null default 40", canBeNull = false)
    int minVersionNumber = 40;
    /**
     * No DatabaseField, so never stored, and not written to a Parcel either; every new Bank starts
     * with an empty Address.
     */
    Address address = new Address();
    /**
     * Display flags set by callers through setIsHeader and setIsPopular; they are neither
     * persisted nor parcelled, so they reset to false on any reload.
     */
    boolean isHeader = false, isPopular = false;
    @DatabaseField(columnName = "deprecated", columnDefinition = "boolean not null default false", canBeNull = false)
    boolean deprecated = false;
    /**
     * Null until the first addSmsTemplate call creates it, and getSmsTemplate checks for null
     * before any lookup. It is not persisted and not parcelled, so a Bank rebuilt from a Parcel
     * carries no templates.
     */
    Map<String, BankSmsTemplate> smsTemplateMap = null;
    /**
     * Primary key of the bank table; it is a plain id field rather than a generated one, so the
     * caller must set it before the row is stored.
     */
    @DatabaseField(id = true)
    String id;
    /**
     * Both dates default to the moment the object is built, which meets the not-null constraints
     * for new rows; the Parcel constructor can still replace them with null.
     */
    @DatabaseField(columnName = "date_created", canBeNull = false)
    Date dateCreated = new Date();
    @DatabaseField(columnName = "date_modified", canBeNull = false)
    Date dateModified = new Date();

    /**
     * Sets only the name; every other field keeps its initializer, including the two dates stamped
     * with construction time.
     */
    public Bank(String name) {
        this.name = name;
    }

    public Bank() {
    }

    @Override
    public String toString() {
        // Includes address and smsTemplateMap, so it also calls toString on the Address and on
        // every key and template held in the map.
        return "Bank{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", category='" + category + '\'' +
                ", aliases='" + aliases + '\'' +
                ", normalizedName='" + normalizedName + '\'' +
                ", address1='" + address1 + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", website='" + website + '\'' +
                ", primaryContactNumber='" + primaryContactNumber + '\'' +
                ", altContactNumber='" + altContactNumber + '\'' +
                ", logo='" + logo + '\'' +
                ", paymentPortal='" + paymentPortal + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", primarySmsContact='" + primarySmsContact + '\'' +
                ", secondarySmsContact='" + secondarySmsContact + '\'' +
                ", primarySmsContactShort='" + primarySmsContactShort + '\'' +
                ", secondarySmsContactShort='" + secondarySmsContactShort + '\'' +
                ", balanceEnquiryNumber='" + balanceEnquiryNumber + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", deprecated=" + deprecated +
                ", minVersionNumber=" + minVersionNumber +
                ", ccBalEnquiryNumber='" + ccBalEnquiryNumber + '\'' +
                ", ccPrimarySmsContact='" + ccPrimarySmsContact + '\'' +
                ", ccPrimarySmsContactShort='" + ccPrimarySmsContactShort + '\'' +
                ", address=" + address +
                ", smsTemplateMap=" + smsTemplateMap +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    public String getPrimaryContactNumber() {
        return primaryContactNumber;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isPopular() {
        return isPopular;
    }

    public void setIsPopular(boolean isPopular) {
        this.isPopular = isPopular;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getLogo() {
        return logo;
    }

    public String getType() {
        return type;
    }

    public String getPaymentPortal() {
        return paymentPortal;
    }

    public Address getAddress() {
        return address;
    }

    public int getMinVersionNumber() {
        return minVersionNumber;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getAltContactNumber() {
        return altContactNumber;
    }

    public String getPrimarySmsContact() {
        return primarySmsContact;
    }

    public String getSecondarySmsContact() {
        return secondarySmsContact;
    }

    public String getCategory() {
        return category;
    }

    public String getAliases() {
        return aliases;
    }

    public String getPrimarySmsContactShort() {
        return primarySmsContactShort;
    }

    public String getSecondarySmsContactShort() {
        return secondarySmsContactShort;
    }

    public String getBalanceEnquiryNumber() {
        return balanceEnquiryNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public String getCcBalEnquiryNumber() {
        return ccBalEnquiryNumber;
    }

    public String getCcPrimarySmsContact() {
        return ccPrimarySmsContact;
    }

    public String getCcPrimarySmsContactShort() {
        return ccPrimarySmsContactShort;
    }

    /**
     * Returns null both when no template was ever added and when none matches; type is compared
     * with the keys that addSmsTemplate took from each template's getType.
     */
    public BankSmsTemplate getSmsTemplate(String type) {
        return smsTemplateMap != null ? smsTemplateMap.get(type) : null;
    }

    /**
     * Field initializers run first, then each value is read in exactly the order writeToParcel
     * wrote it; changing the order in one method without the other shifts every later field.
     * address, isHeader, isPopular and smsTemplateMap are not read, so they keep an empty Address,
     * false, false and null.
     */
    private Bank(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        category = in.readString();
        aliases = in.readString();
        address1 = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        postalCode = in.readString();
        website = in.readString();
        primaryContactNumber = in.readString();
        altContactNumber = in.readString();
        logo = in.readString();
        paymentPortal = in.readString();
        long tmpDateCreated = in.readLong();
        // A stored 0 means the writer had a null date, so it becomes null here; a written 1000
        // becomes new Date(1000), but a real date at or before the epoch also comes back as null
        // because only positive values are kept.
        dateCreated = tmpDateCreated > 0 ? new Date(tmpDateCreated) : null;
        long tmpDateModified = in.readLong();
        dateModified = tmpDateModified > 0 ? new Date(tmpDateModified) : null;
        primarySmsContact = in.readString();
        secondarySmsContact = in.readString();
        primarySmsContactShort = in.readString();
        secondarySmsContactShort = in.readString();
        bankCode = in.readString();
        balanceEnquiryNumber = in.readString();
        // The flag travels as the text true or false; parseBoolean returns true only for true in
        // any letter case, so null or any other string reads as false.
        deprecated = Boolean.parseBoolean(in.readString());
        minVersionNumber = in.readInt();
        ccBalEnquiryNumber = in.readString();
        ccPrimarySmsContact = in.readString();
        ccPrimarySmsContactShort = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(category);
        dest.writeString(aliases);
        dest.writeString(address1);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeString(website);
        dest.writeString(primaryContactNumber);
        dest.writeString(altContactNumber);
        dest.writeString(logo);
        dest.writeString(paymentPortal);
        // writeLong takes a primitive, so a null date is sent as 0, which the Parcel constructor
        // turns back into null.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
        dest.writeString(primarySmsContact);
        dest.writeString(secondarySmsContact);
        dest.writeString(primarySmsContactShort);
        dest.writeString(secondarySmsContactShort);
        dest.writeString(bankCode);
        dest.writeString(balanceEnquiryNumber);
        // Written as a string so that the Parcel constructor can read it with readString and
        // parseBoolean; the two sides must change together.
        dest.writeString(Boolean.toString(deprecated));
        dest.writeInt(minVersionNumber);
        dest.writeString(ccBalEnquiryNumber);
        dest.writeString(ccPrimarySmsContact);
        dest.writeString(ccPrimarySmsContactShort);
    }

    /**
     * Android reads this static CREATOR field to rebuild Bank instances and arrays from a Parcel.
     */
    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bank)) return false;
        Bank anotherBank = (Bank) o;
        // Banks are equal when category, name and type each match, with two nulls counting as a
        // match; id, dates and contact fields are ignored, so rows with different ids can compare
        // equal.
        if (category != null ? !category.equals(anotherBank.category) : anotherBank.category != null) return false;
        if (name != null ? !name.equals(anotherBank.name) : anotherBank.name != null) return false;
        if (type != null ? !type.equals(anotherBank.type) : anotherBank.type != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal banks share a hash; with all
        // three null the result is 0, and with only name set to a string whose hash is h it is 31
        // times 31 times h, that is 961h.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    @Override
    public Bank clone() {
        // Builds a new Bank through the setters and copies id, name, isHeader, isPopular, type,
        // balanceEnquiryNumber, primaryContactNumber, the four primary and secondary SMS contact
        // fields and ccBalEnquiryNumber. Every other field, including description, category,
        // address and both dates, takes the defaults of the no-argument constructor, so the copy
        // equals the source only when the source's category is null.
        Bank mBank = new Bank();
        mBank.setId(this.id);
        mBank.setName(this.name);
        mBank.setIsHeader(this.isHeader);
        mBank.setIsPopular(this.isPopular);
        mBank.setBalanceEnquiryNumber(this.balanceEnquiryNumber);
        mBank.setType(this.type);
        mBank.setPrimaryContactNumber(this.primaryContactNumber);
        mBank.setPrimarySmsContact(this.primarySmsContact);
        mBank.setPrimarySmsContactShort(this.primarySmsContactShort);
        mBank.setSecondarySmsContact(this.secondarySmsContact);
        mBank.setSecondarySmsContactShort(this.secondarySmsContactShort);
        mBank.setCcBalEnquiryNumber(this.ccBalEnquiryNumber);
        return mBank;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    public void setPaymentPortal(String paymentPortal) {
        this.paymentPortal = paymentPortal;
    }

    public void setMinVersionNumber(int minVersionNumber) {
        this.minVersionNumber = minVersionNumber;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setAltContactNumber(String altContactNumber) {
        this.altContactNumber = altContactNumber;
    }

    public void setPrimaryContactNumber(String primaryContactNumber) {
        this.primaryContactNumber = primaryContactNumber;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setPrimarySmsContact(String primarySmsContact) {
        this.primarySmsContact = primarySmsContact;
    }

    public void setSecondarySmsContact(String secondarySmsContact) {
        this.secondarySmsContact = secondarySmsContact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public void setPrimarySmsContactShort(String primarySmsContactShort) {
        this.primarySmsContactShort = primarySmsContactShort;
    }

    public void setSecondarySmsContactShort(String secondarySmsContactShort) {
        this.secondarySmsContactShort = secondarySmsContactShort;
    }

    public void setBalanceEnquiryNumber(String balanceEnquiryNumber) {
        this.balanceEnquiryNumber = balanceEnquiryNumber;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts null, which writeToParcel sends as 0, while the not-null date_created column rejects
     * a null value when the row is stored.
     */
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setCcBalEnquiryNumber(String ccBalEnquiryNumber) {
        this.ccBalEnquiryNumber = ccBalEnquiryNumber;
    }

    public void setCcPrimarySmsContact(String ccPrimarySmsContact) {
        this.ccPrimarySmsContact = ccPrimarySmsContact;
    }

    public void setCcPrimarySmsContactShort(String ccPrimarySmsContactShort) {
        this.ccPrimarySmsContactShort = ccPrimarySmsContactShort;
    }

    /**
     * Keys the template by its getType value, so adding a second template of the same type
     * replaces the first. The map is created on the first call, and a null argument throws
     * NullPointerException at getType.
     */
    public void addSmsTemplate(final BankSmsTemplate bankSmsTemplate) {
        if (null == this.smsTemplateMap) this.smsTemplateMap = new HashMap<String, BankSmsTemplate>();
        this.smsTemplateMap.put(bankSmsTemplate.getType(), bankSmsTemplate);
    }
}
