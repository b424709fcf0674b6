/*
 * Models one member of a split group in three forms: an ORMLite row in split_group_member, JSON
 * through Gson, and an Android Parcel, and it is also Java-serializable. The row is linked to its
 * group through splitGroupId. The Parcel constructor and writeToParcel move the persisted fields
 * in one fixed order, and copyFrom copies the same set between objects. Five more fields have no
 * column and are neither parcelled nor copied. equals and hashCode use the member id, the group id
 * and the phone number.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "split_group_member")
@BackedUp
public class SplitGroupMember extends BaseObject implements Parcelable, Serializable {


    @DatabaseField(
            id = true,
            columnName = "split_group_member_id"
    )
    @SerializedName(value = "id")
    private String splitGroupMemberId;

    /**
     * Holds the id of the owning group; SplitGroup stores its key under the same column name,
     * split_group_id.
     */
    @DatabaseField(
            columnName = "split_group_id"
    )
    private String splitGroupId;

    @DatabaseField(
            columnName = "phone_number"
    )
    private String phoneNumber;

    @DatabaseField(
            columnName = "name"
    )
    private String name;

    @DatabaseField(
            columnName = "emails"
    )
    private String emails;

    /**
     * Gson maps this to the JSON name profilePicture; it has no getter or setter, and the Parcel
     * methods and copyFrom leave it out, so among the methods here only toString reads it.
     */
    @DatabaseField(
            columnName = "remote_profile_picture"
    )
    @SerializedName(value = "profilePicture")
    private String remoteProfilePicture;

    @DatabaseField(
            columnName = "local_profile_picture"
    )
    private String localProfilePicture;

    /**
     * Starts true, so a member built with the no-argument constructor counts as active until
     * setIsActive(false); the Parcel constructor overwrites it with the parcelled value.
     */
    @DatabaseField(
            columnName = "is_active"
    )
    private boolean isActive = true;

    @DatabaseField(
            columnName = "added_by"
    )
    private String addedBy;

    @DatabaseField(
            columnName = "removed_by"
    )
    private String removedBy;

    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private boolean synced;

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

    /**
     * This field and the flags below carry no DatabaseField, so ORMLite neither stores nor loads
     * them. After unparceling they are 0 and false, and copyFrom leaves the target's values as
     * they were.
     */
    double splitAmount;

    boolean dealtWith;

    boolean deletedFromTransaction;

    private boolean newMember;

    // whether the member has paid for the split
    boolean paidForSplit;

    public SplitGroupMember() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one must be mirrored in
     * the other or later values shift position; a nonzero int means true.
     */
    SplitGroupMember(Parcel in) {
        splitGroupMemberId = in.readString();
        splitGroupId = in.readString();
        phoneNumber = in.readString();
        name = in.readString();
        emails = in.readString();
        localProfilePicture = in.readString();
        isActive = in.readInt() != 0;
        addedBy = in.readString();
        removedBy = in.readString();
        deleted = in.readInt() != 0;
        synced = in.readInt() != 0;
        dateCreated = in.readLong();
        dateModified = in.readLong();
        dontSync = in.readInt() != 0;
    }

    public static final Creator<SplitGroupMember> CREATOR = new SplitGroupMemberCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getEmails() {
        return emails;
    }

    /**
     * Returns the text before the first space. "Ann Lee" gives "Ann", a name with no space comes
     * back whole, and a null name gives "". A name with a leading space, such as " Ann", gives ""
     * because the space sits at index 0.
     */
    public String getFirstName(){
        String firstName = "";
        if (this.name != null) {
            int spaceIndex = this.name.indexOf(" ");
            if (spaceIndex == -1) {
                return this.name;
            }
            firstName = this.name.substring(0, spaceIndex);
        }
        return firstName;
    }

    /**
     * Returns the same field as isActive(); copyFrom reads the value through this getter.
     */
    public boolean getIsActive() {
        return this.isActive;
    }

    public String getLocalProfilePicture() {
        return localProfilePicture;
    }

    public String getName() {
        // A non-empty name whose lowercase, trimmed form ends in "last" is cut to its first word,
        // so "Ann Last" gives "Ann". "Alast" has no space, so getFirstName returns it unchanged.
        // Any other name is returned as stored.
        if(StringUtils.isNotEmpty(this.name) && this.name.toLowerCase().trim().endsWith("last")) {
            return getFirstName();
        }
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemovedBy() {
        return removedBy;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public String getSplitGroupMemberId() {
        return splitGroupMemberId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isDealtWith() {
        return dealtWith;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeletedFromTransaction() {
        return deletedFromTransaction;
    }

    public boolean isDontSync() {
        return dontSync;
    }

    public boolean isNewMember() {
        return newMember;
    }

    public boolean isPaidForSplit() {
        return paidForSplit;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDealtWith(boolean dealtWith) {
        this.dealtWith = dealtWith;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedFromTransaction(boolean deletedFromTransaction) {
        this.deletedFromTransaction = deletedFromTransaction;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setLocalProfilePicture(String localProfilePicture) {
        this.localProfilePicture = localProfilePicture;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewMember(boolean newMember) {
        this.newMember = newMember;
    }

    public void setPaidForSplit(boolean paidForSplit) {
        this.paidForSplit = paidForSplit;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRemovedBy(String removedBy) {
        this.removedBy = removedBy;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public void setSplitGroupMemberId(String splitGroupMemberId) {
        this.splitGroupMemberId = splitGroupMemberId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Writes 1 or 0 for each boolean and skips the same fields the Parcel constructor skips.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(splitGroupMemberId);
        dest.writeString(splitGroupId);
        dest.writeString(phoneNumber);
        dest.writeString(name);
        dest.writeString(emails);
        dest.writeString(localProfilePicture);
        dest.writeInt(isActive ? 1 : 0);
        dest.writeString(addedBy);
        dest.writeString(removedBy);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeInt(dontSync ? 1 : 0);
    }

    @Override
    public int hashCode() {
        // Combines the three fields equals compares, so equal members hash alike, and skips any
        // that are null. Example: member id "a" (97), a null group id and phone "b" (98) give 97 *
        // 31 + 98 = 3105. Changing any of these through a setter changes the hash of a member
        // already in a hash-based collection.
        int result = 0;
        if (splitGroupMemberId != null) {
            result = result + (splitGroupMemberId.hashCode());
        }
        if (splitGroupId != null) {
            result = result * 31 + splitGroupId.hashCode();
        }
        if (phoneNumber != null) {
            result = result * 31 + phoneNumber.hashCode();
        }
        return result;
    }

    /**
     * Equal when member id, group id and phone number all match, a null matching only a null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }else if (obj instanceof SplitGroupMember) {
            SplitGroupMember m = (SplitGroupMember) obj;
            if (splitGroupMemberId == null ? m.getSplitGroupMemberId() != null : !splitGroupMemberId.equals(m.getSplitGroupMemberId())) {
                return false;
            }

            if (splitGroupId == null ? m.getSplitGroupId() != null : !splitGroupId.equals(m.getSplitGroupId())){
                return false;
            }

            if (phoneNumber == null ? m.getPhoneNumber() != null : !phoneNumber.equals(m.getPhoneNumber())) {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }


    @Override
    public String toString() {
        // Prints every field, the in-memory ones included, except paidForSplit.
        final StringBuilder sb = new StringBuilder();
        sb.append("SplitGroupMember{");
        sb.append("splitGroupMemberId='").append(splitGroupMemberId).append('\'');
        sb.append(", splitGroupId='").append(splitGroupId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", phoneNumber='").append(phoneNumber).append('\'');
        sb.append(", emails='").append(emails).append('\'');
        sb.append(", remoteProfilePicture='").append(remoteProfilePicture).append('\'');
        sb.append(", localProfilePicture='").append(localProfilePicture).append('\'');
        sb.append(", isActive=").append(isActive);
        sb.append(", addedBy='").append(addedBy).append('\'');
        sb.append(", removedBy='").append(removedBy).append('\'');
        sb.append(", deleted=").append(deleted);
        sb.append(", synced=").append(synced);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", dontSync=").append(dontSync);
        sb.append(", splitAmount=").append(splitAmount);
        sb.append(", dealtWith=").append(dealtWith);
        sb.append(", deletedFromTransaction=").append(deletedFromTransaction);
        sb.append(", newMember=").append(newMember);
        sb.append('}');
        return sb.toString();
    }


    /**
     * Overwrites this member's persisted fields with those of src and leaves remoteProfilePicture
     * and the in-memory fields untouched; src must not be null. The name comes through getName(),
     * not the raw field, so a source named "Ann Last" gives this member the name "Ann".
     */
    public void copyFrom(SplitGroupMember src) {
        splitGroupMemberId = src.getSplitGroupMemberId();
        splitGroupId = src.getSplitGroupId();
        phoneNumber = src.getPhoneNumber();
        name = src.getName();
        emails = src.getEmails();
        localProfilePicture =  src.getLocalProfilePicture();
        isActive = src.getIsActive();
        addedBy = src.getAddedBy();
        removedBy = src.getRemovedBy();
        deleted = src.isDeleted();
        synced = src.isSynced();
        dateCreated = src.getDateCreated();
        dateModified = src.getDateModified();
        dontSync = src.isDontSync();
    }
}
