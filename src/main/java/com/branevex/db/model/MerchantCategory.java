/*
 * Stores a mapping from a vendor and merchant name to a category id as an Ormlite row in
 * merchant_category, with separate indexes on vendor and merchant_name for lookups. Equality and
 * hashing use vendor, merchantName and categoryId, not the generated id or the dates. The parcel
 * form is six values in a fixed order, written by writeToParcel and read by the package-private
 * constructor that MerchantCategoryCreator calls.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "merchant_category")
@BackedUp
public class MerchantCategory extends BaseObject implements Parcelable, Serializable {

  public static final Creator<MerchantCategory> CREATOR = new MerchantCategoryCreator();
  /**
   * The database generates this key on insert unless an id is already set, which
   * allowGeneratedIdInsert permits.
   */
  @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
  private int id;
  /**
   * Each lookup column gets its own named index, mc_vendor_idx here and mc_merchant_name_idx
   * below.
   */
  @DatabaseField(columnName = "vendor", indexName = "mc_vendor_idx")
  private String vendor;
  @DatabaseField(columnName = "merchant_name", indexName = "mc_merchant_name_idx")
  private String merchantName;
  @DatabaseField(columnName = "category_id")
  private String categoryId;
  /**
   * Dates default to construction time so the non-null columns are filled for new rows.
   */
  @DatabaseField(canBeNull = false, columnName = "date_created")
  Date dateCreated = new Date();
  @DatabaseField(canBeNull = false, columnName = "date_modified")
  Date dateModified = new Date();

  public MerchantCategory() {

  }

  /**
   * Order must mirror writeToParcel: id, vendor, merchantName, categoryId, created, modified.
   */
  MerchantCategory(Parcel in) {
    id = in.readInt();
    vendor = in.readString();
    merchantName = in.readString();
    categoryId = in.readString();
    long created = in.readLong();
    // A stored 0 stands for a null date written by writeToParcel, so it is turned back into null.
    dateCreated = created > 0 ? new Date(created) : null;
    long mod = in.readLong();
    dateModified = mod > 0 ? new Date(mod) : null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Null-safe on each of the three compared fields, and two nulls match. id and dates are ignored,
   * so a stored mapping equals a fresh one with the same three values.
   */
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MerchantCategory)) {
      return false;
    }

    MerchantCategory that = (MerchantCategory) obj;

    if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null) {
      return false;
    }
    if (merchantName != null ? !merchantName.equals(that.merchantName) : that.merchantName != null) {
      return false;
    }
    if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) {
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

  public int getId() {
    return id;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public String getVendor() {
    return vendor;
  }

  /**
   * Uses the same three fields as equals. For example, if only vendor is "a" (hash 97), the steps
   * give 97, 3007, then 93217.
   */
  @Override
  public int hashCode() {

    int result = vendor != null ? vendor.hashCode() : 0;
    result = 31 * result + (merchantName != null ? merchantName.hashCode() : 0);
    result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);

    return result;
  }

  public void setCategoryId(String category) {
    this.categoryId = category;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public void setDateModified(Date dateModified) {
    this.dateModified = dateModified;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  @Override
  public String toString() {
    return "MerchantCategory{" +
        "id=" + id +
        ", vendor='" + vendor + '\'' +
        ", merchantName='" + merchantName + '\'' +
        ", categoryId='" + categoryId + '\'' +
        ", dateCreated=" + dateCreated +
        ", dateModified=" + dateModified +
        '}';
  }

  /**
   * Six values in the order the parcel constructor reads them, with null dates written as 0.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    //write these out in tight pack order.
    dest.writeInt(id);
    dest.writeString(vendor);
    dest.writeString(merchantName);
    dest.writeString(categoryId);
    dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
    dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
  }

}
