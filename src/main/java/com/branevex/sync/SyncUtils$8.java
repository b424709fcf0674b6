/*
 * Merges a downloaded list of message templates into the local table and fills three lists the
 * caller owns: templates that are new or whose matching rule changed, templates flagged for
 * reprocessing, and the distinct addresses of the new ones. Each template is looked up by id
 * first. A stored template and an unknown template take separate branches, and both branches write
 * the template back with createOrUpdate. The result is always null, so the Callable is run only
 * for these side effects.
 */
package com.branevex.sync;

import com.branevex.db.MsgTemplateDao;
import com.branevex.db.model.MsgTemplate;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$8
  implements Callable<Void>
{
  /**
   * Filled here with the addresses of new templates; the contains check below keeps each address
   * in it at most once.
   */
  final List addressList;
  final int appVersion;
  final List messageTemplates;
  final MsgTemplateDao mtDao;
  final List newMsgTemplates;
  final List reprocessMsgTemplates;

  SyncUtils$8(List messageTemplates, MsgTemplateDao mtDao, List newMsgTemplates, List addressList, List reprocessMsgTemplates, int appVersion)
  {
    this.messageTemplates = messageTemplates;
    this.mtDao = mtDao;
    this.newMsgTemplates = newMsgTemplates;
    this.addressList = addressList;
    this.reprocessMsgTemplates = reprocessMsgTemplates;
    this.appVersion = appVersion;
  }

  @Override
  public final Void call()
    throws Exception
  {
    Iterator iterator = this.messageTemplates.iterator();
    while (iterator.hasNext())
    {
      MsgTemplate template = (MsgTemplate)iterator.next();
      MsgTemplate storedTemplate = (MsgTemplate)this.mtDao.queryForId(template.getId());
      if (storedTemplate != null)
      {
        Date dateReprocessSet = template.getDateReprocessSet();
        Date dateLastReprocessed = template.getDateLastReprocessed();
        boolean reprocess;
        // The dates come from the incoming template, not the stored row: reprocess when a
        // reprocess date is set and either nothing has been reprocessed yet or the set date is
        // after the last one; a null set date never triggers it.
        if ((dateReprocessSet != null) && ((dateLastReprocessed == null) || (DateUtils.isAfter(dateReprocessSet, dateLastReprocessed))))
          reprocess = true;
        else
          reprocess = false;
        // a changed address or pattern makes the stored template count as new
        if ((!storedTemplate.getAddress().equalsIgnoreCase(template.getAddress())) || (!storedTemplate.getPattern().equalsIgnoreCase(template.getPattern())))
        {
          this.newMsgTemplates.add(template);
          if (!this.addressList.contains(template.getAddress()))
            this.addressList.add(template.getAddress());
        }
        if (reprocess)
        {
          this.reprocessMsgTemplates.add(template);
          // Stamping the handled date before the save below records in the row that this reprocess
          // request was acted on.
          template.setDateLastReprocessed(dateReprocessSet);
        }
        this.mtDao.createOrUpdate(template, false);
        continue;
      }
      // A template not yet stored counts as new only if this app version can use it; for example,
      // minimum 12 with appVersion 10 is saved but not reported. Stored templates skip this check.
      if (template.getMinAppVersion() <= this.appVersion)
      {
        this.newMsgTemplates.add(template);
        if (!this.addressList.contains(template.getAddress()))
          this.addressList.add(template.getAddress());
      }
      this.mtDao.createOrUpdate(template, false);
    }
    return null;
  }
}
