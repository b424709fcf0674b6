package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Feedback the user sent from the app; uploaded by the sync.
 */
@DatabaseTable(tableName = "user_feedback")
@BackedUp
public class UserFeedback extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "feedback_type")
    private String feedbackType;
    @DatabaseField(columnName = "feedback_comments", width = 2048)
    private String feedbackComments;
    @DatabaseField(columnName = "star_rating")
    private float starRating;
    @DatabaseField(columnName = "date")
    private Date date;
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
    @DatabaseField(columnName = "synced")
    private boolean synced;

    public UserFeedback() {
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

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getFeedbackComments() {
        return feedbackComments;
    }

    public void setFeedbackComments(String feedbackComments) {
        this.feedbackComments = feedbackComments;
    }

    public float getStarRating() {
        return starRating;
    }

    public void setStarRating(float starRating) {
        this.starRating = starRating;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String toString() {
        return "UserFeedback{" +
                "id=" + id +
                ", userId=" + userId +
                ", feedbackType=" + feedbackType +
                ", feedbackComments=" + feedbackComments +
                ", starRating=" + starRating +
                ", date=" + date +
                ", appName=" + appName +
                ", appVersion=" + appVersion +
                ", deviceModel=" + deviceModel +
                ", deviceManufacturer=" + deviceManufacturer +
                ", deviceSdk=" + deviceSdk +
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
        UserFeedback that = (UserFeedback) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
