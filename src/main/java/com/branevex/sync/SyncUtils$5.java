/*
 * Marks every user location in the list as synced and writes each back with update(…, false). The
 * write sits in the loop's update clause, so it follows each flag change; an empty list does
 * nothing.
 */
package com.branevex.sync;

import com.branevex.db.UserLocationDao;
import com.branevex.db.model.UserLocation;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$5
    implements Callable<Void>
{

    final List ulList;
    final UserLocationDao ulDao;

    SyncUtils$5(List list, UserLocationDao userlocationdao)
    {
        ulList = list;
        ulDao = userlocationdao;
    }

    @Override
    public Void call()
        throws Exception
    {
        UserLocation userlocation;
        for(Iterator iterator = ulList.iterator(); iterator.hasNext(); ulDao.update(userlocation, false))
        {
            userlocation = (UserLocation)iterator.next();
            userlocation.setSynced(true);
        }

        return null;
    }
}
