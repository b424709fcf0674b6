/*
 * Holds a contact together with its SplitGroupMember entry, the amount assigned to it and a
 * dealtWith flag, as a plain in-memory holder with no ORMLite or parcel mapping. The fields are
 * package-private, so code in the same package can read them without the accessors. No equals or
 * hashCode is defined, so instances compare by identity.
 */
package com.branevex.db.model;

public class CustomSplitGroupMember {

    Contact contact;
    SplitGroupMember splitGroupMember;
    double splitAmount;
    boolean dealtWith;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public boolean isDealtWith() {
        return dealtWith;
    }

    public void setDealtWith(boolean dealtWith) {
        this.dealtWith = dealtWith;
    }

    public SplitGroupMember getSplitGroupMember() {
        return splitGroupMember;
    }

    public void setSplitGroupMember(SplitGroupMember splitGroupMember) {
        this.splitGroupMember = splitGroupMember;
    }
}
