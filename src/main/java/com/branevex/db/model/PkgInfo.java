/*
 * Stores a package record in the pkg_info table through ORMLite, keyed by an id that Gson reads
 * and writes under the JSON name pkgName. Alongside the user, device, name and version fields it
 * keeps a synced flag and two timestamps. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. equals and hashCode depend on the id alone.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "pkg_info")
public class PkgInfo extends BaseObject implements Parcelable, Serializable{

	@DatabaseField(id = true)
	@SerializedName("pkgName")
	private String id;
	
	@DatabaseField(columnName = "user_id")
	private String userId;
	
	@DatabaseField(columnName = "device_id")
	private String deviceId;
	
	@DatabaseField(columnName = "imei_number")
	private String imeiNumber;
	
	/**
	 * The app and version names start as empty strings, but the setters and the Parcel constructor
	 * can still store null.
	 */
	@DatabaseField(columnName = "app_name")
	private String appName = "";
	
	@DatabaseField(columnName = "version_name")
	private String versionName = "";

	/**
	 * columnDefinition sets a database-level default of 0, which matches the Java default here.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "int not null default 0", columnName = "version_code")
	private int versionCode = 0;
	
	@DatabaseField(canBeNull = false, columnName = "date_created")
	Date dateCreated = new Date();
	
	@DatabaseField(canBeNull = false, columnName = "date_modified")
	Date dateModified = new Date();

	/**
	 * With no columnName, ORMLite names the column after the field. New objects start unsynced.
	 */
	@DatabaseField
	boolean synced = false;

	public PkgInfo() {}

	public String getAppName() {
		return appName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getId() {
		return id;
	}

	public String getImeiNumber() {
		return imeiNumber;
	}

	public String getUserId() {
		return userId;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isSynced(){return synced;}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImeiNumber(String imeiNumber) {
		this.imeiNumber = imeiNumber;
	}

	public void setSynced(boolean synced){this.synced = synced;}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, in line with equals, so records that share an id hash alike whatever
		// their other fields hold.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof lets a subclass object equal a PkgInfo that has the same id.
		if (!(o instanceof PkgInfo)) return false;

		PkgInfo pkgInfo = (PkgInfo) o;

		if (id != null ? !id.equals(pkgInfo.id) : pkgInfo.id != null) return false;

		return true;
	}

	@Override
	public String toString() {
		return "PkgInfo{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", deviceId='" + deviceId + '\'' +
				", imeiNumber='" + imeiNumber + '\'' +
				", appName='" + appName + '\'' +
				", versionName='" + versionName + '\'' +
				", versionCode=" + versionCode +
				", dateCreated=" + dateCreated +
				", dateModified=" + dateModified +
				", synced=" + synced +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeString(deviceId);
		dest.writeString(imeiNumber);
		dest.writeString(appName);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
		dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
		// The flag is sent as the text true or false. The constructor reads it back with
		// Boolean.parseBoolean, which turns anything other than a case-insensitive true into
		// false.
		dest.writeString(Boolean.toString(synced));
	}
	
	PkgInfo(Parcel parcel) {
		// Values must be read in the exact order writeToParcel writes them, or every later field
		// shifts.
		this.id = parcel.readString();
		this.userId = parcel.readString();
		this.deviceId = parcel.readString();
		this.imeiNumber = parcel.readString();
		this.appName = parcel.readString();
		this.versionName = parcel.readString();
		this.versionCode = parcel.readInt();
		final long dateCreated = parcel.readLong();
		// A written 0 stands for a null date and is restored as null.
		this.dateCreated = (dateCreated > 0) ? new Date(dateCreated) : null;

		final long dateModified = parcel.readLong();
		this.dateModified = (dateModified > 0) ? new Date(dateModified) : null;
		synced = Boolean.parseBoolean(parcel.readString());
	}
	
	/**
	 * Android finds this static field by the name CREATOR when unparceling.
	 */
	public static final Parcelable.Creator<PkgInfo> CREATOR
		= new PkgInfoCreator();
}
