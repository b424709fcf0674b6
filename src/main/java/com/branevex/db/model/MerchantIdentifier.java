/*
 * Links an identifier string to a merchant through merchantId, stored as an Ormlite row in
 * merchant_identifier under a string primary key. A Merchant object can be attached, but it is not
 * persisted and not parcelled, so callers must set it after loading or unparcelling. Equality and
 * hashing use merchantId and identifier only. The parcel form is four strings, with synced written
 * as text.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "merchant_identifier")
@BackedUp
public class MerchantIdentifier extends BaseObject implements Parcelable, Serializable {

  public static final Creator<MerchantIdentifier> CREATOR = new MerchantIdentifierCreator();
  /**
   * This is a plain id rather than a generated one, so the key must be assigned before insert.
   */
  @DatabaseField(id = true)
  private String id;
  /**
   * The link to a merchant is kept as this text value, and it must be non-null in the database.
   */
  @DatabaseField(canBeNull = false, columnName = "merchant_id")
  private String merchantId;
  /**
   * Has no DatabaseField annotation and is not written to the parcel, so it is only as current as
   * the last setMerchant call.
   */
  private Merchant merchant;
  @DatabaseField
  private String identifier;
  @DatabaseField
  boolean synced = false;

  public MerchantIdentifier() {
  }

  /**
   * Reads the four strings in writeToParcel order and parses synced from its text form.
   */
  MerchantIdentifier(Parcel in) {
    id = in.readString();
    merchantId = in.readString();
    identifier = in.readString();
    synced = Boolean.parseBoolean(in.readString());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The id is excluded, so two rows with different keys but the same merchantId and identifier are
   * equal.
   */
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MerchantIdentifier)) {
      return false;
    }

    MerchantIdentifier merchantIdentifier = (MerchantIdentifier) obj;

    if (identifier != null ? !identifier.equals(merchantIdentifier.identifier) : merchantIdentifier.identifier != null) {
      return false;
    }
    if (merchantId != null ? !merchantId.equals(merchantIdentifier.merchantId) : merchantIdentifier.merchantId != null) {
      return false;
    }

    return true;
  }

  public String getId() {
    return id;
  }

  public String getIdentifier() {
    return identifier;
  }

  public Merchant getMerchant() {
    return merchant;
  }

  public String getMerchantId() {
    return merchantId;
  }

  /**
   * Hashes merchantId and then identifier with the 31 multiplier, matching the fields used by
   * equals.
   */
  @Override
  public int hashCode() {

    int result = merchantId != null ? merchantId.hashCode() : 0;
    result = 31 * result + (identifier != null ? identifier.hashCode() : 0);

    return result;
  }

  public boolean isSynced() {
    return synced;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setMerchant(Merchant merchant) {
    this.merchant = merchant;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  @Override
  public String toString() {
    return "MerchantIdentifier{" +
        "id='" + id + '\'' +
        ", merchantId='" + merchantId + '\'' +
        ", identifier='" + identifier + '\'' +
        ", synced='" + synced + '\'' +
        '}';
  }

  /**
   * Writes four strings in the order the parcel constructor reads them. merchant is left out.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    //write these out in tight pack order.
    dest.writeString(id);
    dest.writeString(merchantId);
    dest.writeString(identifier);
    dest.writeString(Boolean.toString(synced));
  }
}
