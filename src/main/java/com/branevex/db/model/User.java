package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * The app user: account details, verification and referral state, device and install attribution.
 * errorCode, existingUser, existingUserLastPingDate, latestBackup, pinSet and privateKeyOnCreate
 * are only filled in server replies and are not stored.
 */
@DatabaseTable(tableName = "user")
public class User extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "username")
    private String username;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "other_email_ids")
    private String otherEmailIds;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;
    @DatabaseField(columnName = "first_name")
    private String firstName;
    @DatabaseField(columnName = "last_name")
    private String lastName;
    @DatabaseField(columnName = "device_id")
    private String deviceId;
    @DatabaseField(columnName = "imei_number")
    private String imeiNumber;
    @DatabaseField(columnName = "registration_id")
    private String registrationId;
    @DatabaseField(columnName = "private_key")
    private String privateKey;
    @DatabaseField(columnName = "verified")
    private boolean verified;
    @DatabaseField(columnName = "mobile_verified")
    private boolean mobileVerified;
    @DatabaseField(columnName = "verification_code", width = 6)
    private String verificationCode;
    @DatabaseField(columnName = "verification_pending")
    private boolean verificationPending;
    @DatabaseField(columnName = "verification_code_time")
    private long verificationCodeTime;
    @DatabaseField(columnName = "crdr_txn")
    private Integer crdrTxn;
    @DatabaseField(columnName = "referred_by_code", width = 20)
    private String referredByCode;
    @DatabaseField(columnName = "referral_code", width = 20)
    private String referralCode;
    @DatabaseField(columnName = "referral_enabled")
    private boolean referralEnabled;
    @DatabaseField(columnName = "referral_enabled_date")
    private Date referralEnabledDate;
    @DatabaseField(columnName = "address_line")
    private String addressLine;
    @DatabaseField(columnName = "city", width = 50)
    private String city;
    @DatabaseField(columnName = "province", width = 100)
    private String province;
    @DatabaseField(columnName = "country", width = 100)
    private String country;
    @DatabaseField(columnName = "postal_code", width = 15)
    private String postalCode;
    @DatabaseField(columnName = "app_name")
    private String appName;
    @DatabaseField(columnName = "app_version")
    private int appVersion;
    @DatabaseField(columnName = "device_model")
    private String deviceModel;
    @DatabaseField(columnName = "device_manufacturer")
    private String deviceManufacturer;
    @DatabaseField(columnName = "device_sdk")
    private String deviceSdk;
    @DatabaseField(columnName = "utm_source")
    private String source;
    @DatabaseField(columnName = "utm_medium")
    private String medium;
    @DatabaseField(columnName = "utm_term")
    private String term;
    @DatabaseField(columnName = "utm_content")
    private String content;
    @DatabaseField(columnName = "utm_campaign")
    private String campaign;
    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();
    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();
    @DatabaseField(columnName = "synced")
    private boolean synced;
    private String privateKeyOnCreate;
    private int errorCode;
    private boolean existingUser;
    private Date existingUserLastPingDate;
    private UserBackup latestBackup;
    private boolean pinSet;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOtherEmailIds() {
        return otherEmailIds;
    }

    public void setOtherEmailIds(String otherEmailIds) {
        this.otherEmailIds = otherEmailIds;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public boolean isVerificationPending() {
        return verificationPending;
    }

    public void setVerificationPending(boolean verificationPending) {
        this.verificationPending = verificationPending;
    }

    public long getVerificationCodeTime() {
        return verificationCodeTime;
    }

    public void setVerificationCodeTime(long verificationCodeTime) {
        this.verificationCodeTime = verificationCodeTime;
    }

    public Integer getCrdrTxn() {
        return crdrTxn;
    }

    public void setCrdrTxn(Integer crdrTxn) {
        this.crdrTxn = crdrTxn;
    }

    public String getReferredByCode() {
        return referredByCode;
    }

    public void setReferredByCode(String referredByCode) {
        this.referredByCode = referredByCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public void setReferralEnabled(boolean referralEnabled) {
        this.referralEnabled = referralEnabled;
    }

    public Date getReferralEnabledDate() {
        return referralEnabledDate;
    }

    public void setReferralEnabledDate(Date referralEnabledDate) {
        this.referralEnabledDate = referralEnabledDate;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceSdk() {
        return deviceSdk;
    }

    public void setDeviceSdk(String deviceSdk) {
        this.deviceSdk = deviceSdk;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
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

    public String getPrivateKeyOnCreate() {
        return privateKeyOnCreate;
    }

    public void setPrivateKeyOnCreate(String privateKeyOnCreate) {
        this.privateKeyOnCreate = privateKeyOnCreate;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isExistingUser() {
        return existingUser;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    /** Whether the account has a PIN (server replies only). */
    public boolean isPinSet() {
        return pinSet;
    }

    public void setPinSet(boolean pinSet) {
        this.pinSet = pinSet;
    }

    public Date getExistingUserLastPingDate() {
        return existingUserLastPingDate;
    }

    public void setExistingUserLastPingDate(Date existingUserLastPingDate) {
        this.existingUserLastPingDate = existingUserLastPingDate;
    }

    public UserBackup getLatestBackup() {
        return latestBackup;
    }

    public void setLatestBackup(UserBackup latestBackup) {
        this.latestBackup = latestBackup;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", username=" + username +
                ", password=" + password +
                ", email=" + email +
                ", otherEmailIds=" + otherEmailIds +
                ", phoneNumber=" + phoneNumber +
                ", firstName=" + firstName +
                ", lastName=" + lastName +
                ", deviceId=" + deviceId +
                ", imeiNumber=" + imeiNumber +
                ", registrationId=" + registrationId +
                ", privateKey=" + privateKey +
                ", verified=" + verified +
                ", mobileVerified=" + mobileVerified +
                ", verificationCode=" + verificationCode +
                ", verificationPending=" + verificationPending +
                ", verificationCodeTime=" + verificationCodeTime +
                ", crdrTxn=" + crdrTxn +
                ", referredByCode=" + referredByCode +
                ", referralCode=" + referralCode +
                ", referralEnabled=" + referralEnabled +
                ", referralEnabledDate=" + referralEnabledDate +
                ", addressLine=" + addressLine +
                ", city=" + city +
                ", province=" + province +
                ", country=" + country +
                ", postalCode=" + postalCode +
                ", appName=" + appName +
                ", appVersion=" + appVersion +
                ", deviceModel=" + deviceModel +
                ", deviceManufacturer=" + deviceManufacturer +
                ", deviceSdk=" + deviceSdk +
                ", source=" + source +
                ", medium=" + medium +
                ", term=" + term +
                ", content=" + content +
                ", campaign=" + campaign +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", synced=" + synced +
                ", privateKeyOnCreate=" + privateKeyOnCreate +
                ", errorCode=" + errorCode +
                ", existingUser=" + existingUser +
                ", existingUserLastPingDate=" + existingUserLastPingDate +
                ", latestBackup=" + latestBackup +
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
        User that = (User) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
