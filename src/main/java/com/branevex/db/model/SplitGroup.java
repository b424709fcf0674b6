/*
 * Models a split group in three forms: an ORMLite row in the split_group table, JSON through Gson,
 * and an Android Parcel, and it is also Java-serializable. Persisted fields map to columns, and
 * some use different JSON names. The Parcel constructor and writeToParcel move the same fourteen
 * fields in one fixed order, and SplitGroupCreator calls that constructor. equals and hashCode
 * rest only on the id and the group name, and the ContactType methods expose the name and picture
 * URI.
 */
package com.branevex.db.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "split_group")
@BackedUp
public class SplitGroup extends BaseObject implements Parcelable, ContactType, Serializable {

    /**
     * Primary key of the table; the column is split_group_id but Gson reads and writes it under
     * the JSON name id.
     */
    @DatabaseField(
            id = true,
            columnName = "split_group_id"
    )
    @SerializedName(value = "id")
    private String splitGroupId;

    @DatabaseField(
            columnName = "group_name"
    )
    private String groupName;

    @DatabaseField(
            columnName = "group_picture_uri"
    )
    private String groupPictureUri;

    @DatabaseField(
            columnName = "adhoc"
    )
    private boolean adhoc;

    @DatabaseField(
            columnName = "created_by"
    )
    private String createdBy;

    @DatabaseField(
            columnName = "modified_by"
    )
    private String modifiedBy;

    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private boolean synced;

    /**
     * Gson maps this to clientDateCreated, and dateModified below to clientDateModified, while the
     * database columns keep the date_ prefix.
     */
    @DatabaseField(
            columnName = "date_created"
    )
    @SerializedName(value = "clientDateCreated")
    private long dateCreated;

    @DatabaseField(
            columnName = "date_modified"
    )
    @SerializedName(value = "clientDateModified")
    private long dateModified;

    @DatabaseField(
            columnName = "dont_sync"
    )
    private boolean dontSync;

    @DatabaseField(
            columnName = "group_profile_pic_present"
    )
    private boolean groupProfilePicPresent;

    @DatabaseField(
            columnName = "last_reminder_date"
    )
    private long lastReminderDate;

    @DatabaseField(
            columnName = "pending_amount"
    )
    private double pendingAmount;

    /**
     * No-argument constructor leaving every field at its Java default; ORMLite builds rows this
     * way before filling the columns.
     */
    public SplitGroup() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must change the same way in the other, or every later value is read from the
     * wrong position. Booleans travel as ints, and any nonzero value means true.
     */
    SplitGroup(Parcel in) {
        splitGroupId = in.readString();
        groupName = in.readString();
        groupPictureUri = in.readString();
        adhoc = in.readInt() != 0;
        createdBy = in.readString();
        modifiedBy = in.readString();
        deleted = in.readInt() != 0;
        synced = in.readInt() != 0;
        dateCreated = in.readLong();
        dateModified = in.readLong();
        dontSync = in.readInt() != 0;
        groupProfilePicPresent = in.readInt() != 0;
        lastReminderDate = in.readLong();
        pendingAmount = in.readDouble();
    }

    /**
     * Parcelable requires this static CREATOR field; unparceling goes through it to the
     * package-private constructor above.
     */
    public static final Creator<SplitGroup> CREATOR = new SplitGroupCreator();

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPictureUri() {
        return groupPictureUri;
    }

    public long getLastReminderDate() {
        return lastReminderDate;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }


    public double getPendingAmount() {
        return pendingAmount;
    }

    public boolean isAdhoc() {
        return adhoc;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDontSync() {
        return dontSync;
    }

    public boolean isGroupProfilePicPresent() {
        return groupProfilePicPresent;
    }


    public boolean isSynced() {
        return synced;
    }

    public void setAdhoc(boolean adhoc) {
        this.adhoc = adhoc;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPictureUri(String groupPictureUri) {
        this.groupPictureUri = groupPictureUri;
    }

    public void setGroupProfilePicPresent(boolean groupProfilePicPresent) {
        this.groupProfilePicPresent = groupProfilePicPresent;
    }

    public void setLastReminderDate(long lastReminderDate) {
        this.lastReminderDate = lastReminderDate;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setPendingAmount(double pendingAmount) {
        this.pendingAmount = pendingAmount;
    }


    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Writes 1 or 0 for each boolean, which the Parcel constructor turns back into a boolean with
     * a nonzero test.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(splitGroupId);
        dest.writeString(groupName);
        dest.writeString(groupPictureUri);
        dest.writeInt(adhoc ? 1 : 0);
        dest.writeString(createdBy);
        dest.writeString(modifiedBy);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeInt(dontSync ? 1 : 0);
        dest.writeInt(groupProfilePicPresent ? 1 : 0);
        dest.writeLong(lastReminderDate);
        dest.writeDouble(pendingAmount);
    }

    @Override
    public int hashCode() {
        // Mixes only the id and name, the same fields equals compares, so equal groups hash alike;
        // a null field is skipped. Example: id "a" (hash 97) and name "b" (hash 98) give 97 * 31 +
        // 98 = 3105, while a null id and name "b" give 98. Changing either field through its
        // setter changes the hash of a group already held in a hash-based collection.
        int result = 0;
        if (splitGroupId != null) {
            result = result + (splitGroupId.hashCode());
        }
        if (groupName != null) {
            result = result * 31 + groupName.hashCode();
        }
        return result;
    }

    /**
     * splitGroupId and groupName must both match, and a null field matches only null. This keeps
     * equals symmetric and consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }else if (obj instanceof SplitGroup) {
            SplitGroup m = (SplitGroup) obj;
            if (splitGroupId == null ? m.getSplitGroupId() != null : !splitGroupId.equals(m.getSplitGroupId())) {
                return false;
            }

            if (groupName == null ? m.getGroupName() != null : !groupName.equals(m.getGroupName())){
                return false;
            }

            return true;
        } else {
            return false;
        }

    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Lists every persisted field in declaration order; string fields are wrapped in single
        // quotes, so a null prints as 'null'.
        sb.append("SplitGroup{");
        sb.append("splitGroupId='").append(splitGroupId).append('\'');
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", groupPictureUri='").append(groupPictureUri).append('\'');
        sb.append(", adhoc=").append(adhoc);
        sb.append(", createdBy='").append(createdBy).append('\'');
        sb.append(", modifiedBy='").append(modifiedBy).append('\'');
        sb.append(", deleted=").append(deleted);
        sb.append(", synced=").append(synced);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", dontSync=").append(dontSync);
        sb.append(", groupProfilePicPresent=").append(groupProfilePicPresent);
        sb.append(", lastReminderDate=").append(lastReminderDate);
        sb.append(", pendingAmount=").append(pendingAmount);
        sb.append('}');
        return sb.toString();
    }

    /**
     * ContactType view of the group: the group picture URI here and the group name below serve as
     * the contact's picture and name.
     */
    @Override
    public String getProfilePictureUri() {
        return groupPictureUri;
    }

    @Override
    public Bitmap getProfileBitmap() {
        // A group keeps no bitmap, so this always returns null and the picture is only reachable
        // through getProfilePictureUri.
        return null;
    }

    @Override
    public String getName() {
        return groupName;
    }
}
