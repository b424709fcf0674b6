/*
 * Describes a merchant that is stored as an Ormlite row in the merchant table, mapped to JSON
 * through Gson names, and passed between components as a Parcelable. The local integer key and the
 * text merchantId are separate fields, and their JSON names are crossed, as the field comments
 * show. Equality and hashing look only at merchantId, name, categoryId and subCategoryId. The
 * database id, description, flags and dates are ignored. writeToParcel and the package-private
 * parcel constructor share one fixed order of eleven values, which MerchantCreator relies on to
 * rebuild instances.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "merchant")
@BackedUp
public class Merchant extends BaseObject implements Parcelable, Serializable {

  public static final Creator<Merchant> CREATOR = new MerchantCreator();
  @SerializedName("merchantId")
  @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
  private int id;
  /**
   * JSON key id fills this text column merchant_id, the reverse of the field above.
   */
  @SerializedName("id")
  @DatabaseField(columnName = "merchant_id")
  private String merchantId;
  @DatabaseField
  private String name;
  @DatabaseField
  private String description;
  @DatabaseField(columnName = "category_id")
  private String categoryId;
  @DatabaseField(columnName = "subcategory_id")
  private String subCategoryId;
  @DatabaseField(canBeNull = false)
  private boolean verified = false;
  @DatabaseField(canBeNull = false, columnName = "user_created")
  private boolean userCreated = false;
  @DatabaseField
  boolean synced = false;
  /**
   * Both dates start at construction time, so a new instance meets the non-null column constraint
   * without being set explicitly.
   */
  @DatabaseField(canBeNull = false, columnName = "date_created")
  Date dateCreated = new Date();
  @DatabaseField(canBeNull = false, columnName = "date_modified")
  Date dateModified = new Date();

  public Merchant() {
  }

  /**
   * Reads fields in the exact order writeToParcel writes them. Booleans arrive as the strings true
   * or false and are parsed back. A date read as 0 becomes null, for example a null dateModified
   * is written as 0 and comes back null, while 1000 becomes new Date(1000).
   */
  Merchant(Parcel in) {
    id = in.readInt();
    merchantId = in.readString();
    name = in.readString();
    description = in.readString();
    categoryId = in.readString();
    subCategoryId = in.readString();
    verified = Boolean.parseBoolean(in.readString());
    userCreated = Boolean.parseBoolean(in.readString());
    synced = Boolean.parseBoolean(in.readString());
    long created = in.readLong();
    dateCreated = created > 0 ? new Date(created) : null;
    long mod = in.readLong();
    dateModified = mod > 0 ? new Date(mod) : null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof Merchant)) {
      return false;
    }

    Merchant merchant = (Merchant) obj;

    if (categoryId != null ? !categoryId.equals(merchant.categoryId) : merchant.categoryId != null) {
      return false;
    }

    if (merchantId != null ? !merchantId.equals(merchant.merchantId) : merchant.merchantId != null) {
      return false;
    }

    if (name != null ? !name.equals(merchant.name) : merchant.name != null) {
      return false;
    }

    if (subCategoryId != null ? !subCategoryId.equals(merchant.subCategoryId) : merchant.subCategoryId != null) {
      return false;
    }

    return true;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public Date getDateCreated() {
    return dateCreated;
  }

  public Date getDateModified() {
    return dateModified;
  }

  public String getDescription() {
    return description;
  }

  public int getId() {
    return id;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getName() {
    return name;
  }

  public String getSubCategoryId() {
    return subCategoryId;
  }

  /**
   * Combines the same four fields as equals, using the 31 multiplier. For example, if only name is
   * "a" (hash 97), the result is 97, then 3007, then 93217.
   */
  @Override
  public int hashCode() {

    int result = 0;

    result = merchantId != null ? merchantId.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
    result = 31 * result + (subCategoryId != null ? subCategoryId.hashCode() : 0);

    return result;
  }

  public boolean isSynced() {
    return synced;
  }

  public boolean isUserCreated() {
    return userCreated;
  }

  public boolean isVerified() {
    return verified;
  }

  public void setCategoryId(String key) {
    this.categoryId = key;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public void setDateModified(Date dateModified) {
    this.dateModified = dateModified;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSubCategoryId(String subCategoryId) {
    this.subCategoryId = subCategoryId;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public void setUserCreated(boolean userCreated) {
    this.userCreated = userCreated;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  @Override
  public String toString() {
    return "Merchant{" +
        "id=" + id +
        ", merchantId='" + merchantId + '\'' +
        ", name='" + name + '\'' +
        ", description='" + description + '\'' +
        ", category='" + categoryId + '\'' +
        ", subCategory='" + subCategoryId + '\'' +
        ", verified=" + verified +
        ", userCreated=" + userCreated +
        ", synced=" + synced +
        ", dateCreated=" + dateCreated +
        ", dateModified=" + dateModified +
        '}';
  }

  /**
   * The eleven values must keep this order and these types, or the parcel constructor will read
   * fields into the wrong slots.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    //write these out in tight pack order.
    dest.writeInt(id);
    dest.writeString(merchantId);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(categoryId);
    dest.writeString(subCategoryId);
    dest.writeString(Boolean.toString(verified));
    dest.writeString(Boolean.toString(userCreated));
    dest.writeString(Boolean.toString(synced));
    // A null date is written as 0, which the parcel constructor turns back into null.
    dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
    dest.writeLong(dateModified != null ? dateModified.getTime() : 0);

  }
}
