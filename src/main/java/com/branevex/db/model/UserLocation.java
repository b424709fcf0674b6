package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A place the device was at a time; transactions take the nearest one. Uploaded by the sync.
 */
@DatabaseTable(tableName = "user_location")
@BackedUp
public class UserLocation extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "latitude")
    private float latitude;
    @DatabaseField(columnName = "longitude")
    private float longitude;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "synced")
    private boolean synced;

    public UserLocation() {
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

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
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
        return "UserLocation{" +
                "id=" + id +
                ", userId=" + userId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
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
        UserLocation that = (UserLocation) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
