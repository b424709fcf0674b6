/*
 * Marks every feedback record in the list as synced and writes each back with update(…, false).
 * The update sits in the for-loop's update clause, so it runs right after each record's flag is
 * set; an empty list writes nothing.
 */
package com.branevex.sync;

import com.branevex.db.UserFeedbackDao;
import com.branevex.db.model.UserFeedback;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$4
    implements Callable<Void>
{

    final List finalFeedbackList;
    final UserFeedbackDao feedbackDao;

    SyncUtils$4(List list, UserFeedbackDao userfeedbackdao)
    {
        finalFeedbackList = list;
        feedbackDao = userfeedbackdao;
    }

    @Override
    public Void call()
        throws Exception
    {
        UserFeedback userfeedback;
        for(Iterator iterator = finalFeedbackList.iterator(); iterator.hasNext(); feedbackDao.update(userfeedback, false))
        {
            userfeedback = (UserFeedback)iterator.next();
            userfeedback.setSynced(true);
        }

        return null;
    }
}
