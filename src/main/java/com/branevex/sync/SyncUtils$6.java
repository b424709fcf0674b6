/*
 * Marks every user account in the list as synced and writes each back with update(…, false). The
 * write sits in the loop's update clause, so it follows each flag change; an empty list does
 * nothing.
 */
package com.branevex.sync;

import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$6
    implements Callable<Void>
{

    final List uaList;
    final UserAccountDao uaDao;

    SyncUtils$6(List list, UserAccountDao useraccountdao)
    {
        uaList = list;
        uaDao = useraccountdao;
    }

    @Override
    public Void call()
        throws Exception
    {
        UserAccount useraccount;
        for(Iterator iterator = uaList.iterator(); iterator.hasNext(); uaDao.update(useraccount, false))
        {
            useraccount = (UserAccount)iterator.next();
            useraccount.setSynced(true);
        }

        return null;
    }
}
