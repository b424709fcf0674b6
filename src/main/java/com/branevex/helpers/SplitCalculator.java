package com.branevex.helpers;

import com.branevex.db.model.SplitGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The shares of a split: the user's own member, the other members and the amount split between
 * them, divided equally or as each member's share was entered. A split picked from a stored group
 * carries the group id; members taken off an existing split are kept to be marked as removed.
 */
public class SplitCalculator {

    private SplitGroupMember meMember;
    private final List<SplitGroupMember> otherMembers = new ArrayList<SplitGroupMember>();
    private final List<SplitGroupMember> removedMembers = new ArrayList<SplitGroupMember>();
    private double currentAmount;
    private boolean dividedEqually = true;
    private String splitGroupId;
    private boolean splitSaved;

    public SplitCalculator(SplitGroupMember meMember, double amount) {
        this.meMember = meMember;
        if (meMember != null) {
            meMember.setPaidForSplit(true);
        }
        this.currentAmount = amount;
        recalculate();
    }

    public SplitGroupMember getMeMember() {
        return meMember;
    }

    public void setMeMember(SplitGroupMember meMember) {
        this.meMember = meMember;
        recalculate();
    }

    public List<SplitGroupMember> getOtherMembers() {
        return otherMembers;
    }

    public List<SplitGroupMember> getRemovedMembers() {
        return removedMembers;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public boolean isDividedEqually() {
        return dividedEqually;
    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public boolean isSplitSaved() {
        return splitSaved;
    }

    public void setSplitSaved(boolean splitSaved) {
        this.splitSaved = splitSaved;
    }

    /** True when a member with this phone number takes part (the user included). */
    public boolean hasMember(String phoneNumber) {
        if (meMember != null && phoneNumber != null && phoneNumber.equals(meMember.getPhoneNumber())) {
            return true;
        }
        for (SplitGroupMember member : otherMembers) {
            if (phoneNumber != null && phoneNumber.equals(member.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    public void addMember(SplitGroupMember member) {
        otherMembers.add(member);
        removedMembers.remove(member);
        recalculate();
    }

    public void removeMember(SplitGroupMember member) {
        if (otherMembers.remove(member)) {
            if (member.getSplitGroupMemberId() != null) {
                member.setDeletedFromTransaction(true);
                removedMembers.add(member);
            }
            recalculate();
        }
    }

    /** Clears the split: no other member and no group. */
    public void clear() {
        for (SplitGroupMember member : new ArrayList<SplitGroupMember>(otherMembers)) {
            removeMember(member);
        }
        splitGroupId = null;
        splitSaved = false;
    }

    public void setDividedEqually(boolean dividedEqually) {
        this.dividedEqually = dividedEqually;
        recalculate();
    }

    /** A share entered by hand: the split is no longer equal. */
    public void setMemberAmount(SplitGroupMember member, double amount) {
        dividedEqually = false;
        member.setSplitAmount(amount);
    }

    public double getTotalOfShares() {
        double total = meMember != null ? meMember.getSplitAmount() : 0;
        for (SplitGroupMember member : otherMembers) {
            total += member.getSplitAmount();
        }
        return total;
    }

    /** True when the shares add up to the amount within one unit. */
    public boolean isBalanced() {
        return Math.abs(currentAmount - getTotalOfShares()) <= 1;
    }

    /**
     * A new amount is divided again when the split is equal. An unequal split keeps its shares,
     * and once they no longer add up to the amount this throws, so the screen can ask the user to
     * adjust them.
     */
    public void setAmount(double amount) {
        this.currentAmount = amount;
        if (dividedEqually) {
            recalculate();
        } else if (!otherMembers.isEmpty() && !isBalanced()) {
            throw new IllegalStateException("The unequal split does not add up to " + amount);
        }
    }

    /** Equal shares rounded to paise; the user's share takes the remainder. */
    private void recalculate() {
        if (!dividedEqually || meMember == null) {
            return;
        }
        int count = otherMembers.size() + 1;
        double share = Math.floor(currentAmount * 100 / count) / 100;
        for (SplitGroupMember member : otherMembers) {
            member.setSplitAmount(share);
        }
        meMember.setSplitAmount(Math.round((currentAmount - share * (count - 1)) * 100) / 100.0);
    }
}
