/*
 * Orders users by last ping date, most recent first; users without a date, and null users, go
 * last.
 */
package com.branevex.activities;

import com.branevex.db.model.User;

import java.util.Comparator;

// Note: This comparator imposes orderings that are inconsistent with equals.
class UserLastPingComparator implements Comparator<User> {

    final LauncherActivity activity;

    UserLastPingComparator(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(final User lhs, final User rhs) {

        if (lhs != null && lhs.getExistingUserLastPingDate() != null) {
            if (rhs != null && rhs.getExistingUserLastPingDate() != null) {
                return rhs.getExistingUserLastPingDate().compareTo(
                        lhs.getExistingUserLastPingDate());
            }
            return -1;
        }
        if (rhs != null && rhs.getExistingUserLastPingDate() != null) {
            return 1;
        }
        return 0;
    }
}
