/*
 * Recomputes billing-cycle bounds for each user biller that is not user-created and has a next due
 * date: the cycle end is the due date less 21 days, and the cycle start is one day after that end
 * moved back by the bill cycle. Each such biller is then updated; any exception is logged and
 * stops the remaining billers.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBiller;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * sets the cycle end & start date fields in the UserBiller
 *
 */
public class PatcherV36 extends BasePatcher {

    public static final String TAG = "PatcherV36";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            List<UserBiller> userBillerList = userBillerDao.queryForAll();
            for (UserBiller userBiller : userBillerList) {
                Date nextDueDate = userBiller.getNextDueDate();
                if (!userBiller.isUserCreated() && nextDueDate != null ) {
                    Calendar now = Calendar.getInstance();
                    now.setTime(nextDueDate);;

                    // The calendar is moved in place, so the start below is derived from this end;
                    // e.g. due 25 March gives 4 March, stored as zero-based month 2 and day 4.
                    now.add(Calendar.DAY_OF_YEAR, -21);
                    userBiller.setCycleEndMonth(now.get(Calendar.MONTH));
                    userBiller.setCycleEndDay(now.get(Calendar.DATE));

                    if (UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName().
                            equalsIgnoreCase(userBiller.getBillCycle())) {
                        // For an annual cycle, 4 March goes back a year and forward a day, giving
                        // a start of 5 March.
                        now.add(Calendar.YEAR, -1);
                        now.add(Calendar.DAY_OF_YEAR,1);
                        userBiller.setCycleStartMonth(now.get(Calendar.MONTH));
                        userBiller.setCycleStartDay(now.get(Calendar.DATE));
                    } else if (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().
                            equalsIgnoreCase(userBiller.getBillCycle())) {
                        now.add(Calendar.MONTH, -3);
                        now.add(Calendar.DAY_OF_YEAR,1);
                        userBiller.setCycleStartMonth(now.get(Calendar.MONTH)%3);
                        userBiller.setCycleStartDay(now.get(Calendar.DATE));
                    } else {
                        // Every cycle other than annual or quarterly is treated as monthly: 4
                        // March becomes 4 February, then 5 February, stored as month 1 and day 5.
                        now.add(Calendar.MONTH, -1);
                        now.add(Calendar.DAY_OF_YEAR,1);
                        userBiller.setCycleStartMonth(now.get(Calendar.MONTH));
                        userBiller.setCycleStartDay(now.get(Calendar.DATE));
                    }
                    userBillerDao.update(userBiller);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV34", e);
        }
    }
}
