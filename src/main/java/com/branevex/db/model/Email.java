/*
 * Represents an email address as a row in the email table, keyed by the address itself, with a
 * synced flag beside it. An instance can be built empty, from a plain string, from a contacts
 * cursor row, or from a parcel. Equality and hashing use the address alone. Only the address
 * travels through a parcel, written by writeToParcel and read back by the private constructor in
 * the same single-string order.
 */
package com.branevex.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Simple class to store emails from phone book.
 */
@DatabaseTable(tableName = "email")
public class Email extends BaseObject implements Parcelable, Serializable {

  public static final Creator<Email> CREATOR = new EmailCreator();
  /**
   * The address is the primary key column email_address, so row identity matches equals and
   * hashCode.
   */
  @DatabaseField(canBeNull = false, id = true, columnName = "email_address")
  private String email;
  @DatabaseField
  boolean synced = false;

  public Email() {

  }

  public Email(String email) {
    this.email = email;
  }

  public Email(Cursor cursor) {
    // "data1" holds the address in a contacts email data row
    email = cursor.getString(cursor.getColumnIndex("data1"));

  }

  /**
   * Reads exactly the one string that writeToParcel writes, so the two must change together.
   */
  private Email(Parcel in) {
    email = in.readString();

  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Only the addresses are compared, so two instances that differ only in synced are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Email)) {
      return false;
    }

    Email email1 = (Email) o;

    if (!email.equals(email1.getEmail())) {
      return false;
    }

    return true;
  }

  public String getEmail() {
    return email;
  }

  /**
   * Hashes the same single field that equals compares, which keeps the two consistent in hashed
   * collections.
   */
  @Override
  public int hashCode() {
    return email.hashCode();
  }

  public boolean isSynced() {
    return synced;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  @Override
  public String toString() {
    return "Email{" +
        "email='" + email + '\'' +
        ", synced=" + synced +
        '}';
  }

  /**
   * Writes the address only, the one value the private parcel constructor reads back.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(email);
  }
}
