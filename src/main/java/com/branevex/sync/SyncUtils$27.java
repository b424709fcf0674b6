/*
 * Upserts each ReferralCampaign from the captured list via ReferralCampaignDao.createOrUpdate,
 * returning null once the list is exhausted.
 */
package com.branevex.sync;

import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.model.ReferralCampaign;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$27
	implements Callable<Void>
{

	SyncUtils$27(List list, ReferralCampaignDao referralcampaigndao)
	{
		finalReferralCampaigns = list;
		referralCampaignDao = referralcampaigndao;
	}

	public final Void call()
		throws Exception
	{
		ReferralCampaign referralcampaign;
		// Duplicate entries in the list are each passed to createOrUpdate in turn, so the later
		// occurrence is the one written last.
		for(Iterator iterator = finalReferralCampaigns.iterator(); iterator.hasNext(); referralCampaignDao.createOrUpdate(referralcampaign))
			referralcampaign = (ReferralCampaign)iterator.next();

		return null;
	}

	final List finalReferralCampaigns;
	final ReferralCampaignDao referralCampaignDao;
}
