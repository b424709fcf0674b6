package com.branevex.db.model;

import java.io.Serializable;

/**
 * One backup of a user's data as the server lists it: where to download it and the backup format
 * version (0: AppData, 1: AppDataV2).
 */
public class UserBackup extends BaseObject implements Serializable {

    private String link;
    private int version;
    private long dateCreated;
    private String deviceModel;
    private String deviceManufacturer;

    public UserBackup() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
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

    @Override
    public String toString() {
        return "UserBackup{" +
                "link=" + link +
                ", version=" + version +
                ", dateCreated=" + dateCreated +
                ", deviceModel=" + deviceModel +
                ", deviceManufacturer=" + deviceManufacturer +
                '}';
    }

    @Override
    public int hashCode() {
        return link != null ? link.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserBackup that = (UserBackup) o;
        return link != null ? link.equals(that.link) : that.link == null;
    }
}
