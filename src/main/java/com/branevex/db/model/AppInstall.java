package com.branevex.db.model;

import java.io.Serializable;

/**
 * What the app sends the server about this install: device ids, app and device details, and the
 * install referrer's utm fields.
 */
public class AppInstall extends BaseObject implements Serializable {

    private String imeiNumber;
    private String deviceId;
    private String emailIds;
    private String appName;
    private int appVersion;
    private String deviceModel;
    private String deviceManufacturer;
    private String deviceSdk;
    private boolean duplicate;
    private String source;
    private String medium;
    private String term;
    private String content;
    private String campaign;

    public AppInstall() {
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(String emailIds) {
        this.emailIds = emailIds;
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

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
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

    @Override
    public String toString() {
        return "AppInstall{" +
                "imeiNumber=" + imeiNumber +
                ", deviceId=" + deviceId +
                ", emailIds=" + emailIds +
                ", appName=" + appName +
                ", appVersion=" + appVersion +
                ", deviceModel=" + deviceModel +
                ", deviceManufacturer=" + deviceManufacturer +
                ", deviceSdk=" + deviceSdk +
                ", duplicate=" + duplicate +
                ", source=" + source +
                ", medium=" + medium +
                ", term=" + term +
                ", content=" + content +
                ", campaign=" + campaign +
                '}';
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppInstall that = (AppInstall) o;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }
}
