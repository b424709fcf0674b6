package com.branevex.sync;

/**
 * Holds per-entity counts for one sync pass. No rule ties the fields together, and each getter
 * returns only what was last set.
 */
public class SyncUtils$SyncStats
{
  private int accountCount;
  private int addressCount;
  private int alertCount;
  private int appPropertyCount;
  private int bankCount;
  private int billPaymentTxnLogCount;
  private int billerCount;
  private int billerTypeCount;
  private int categoryCount = 0;
  private int couponsCount;
  private int feedbackCount;
  /**
   * This field is not set in the constructor. It starts at zero through the Java default for int.
   */
  private int fileSyncCount;
  private int locationCount;
  private int merchantCount;
  private int paymentTemplateCount;
  private int pkgCount;
  private int referralCampaignCount;
  private int templateCount;
  private int txnCount;
  private int userBillCount;
  private int userBillerCount;
  private int userCount;
  private int userNotificationCount;
  private int userReferrerCount;
  private int userWalletCount;
  private int userWalletTxnCount;
  private int walletTypeCount;

  /**
   * Every counter starts at zero.
   */
  public SyncUtils$SyncStats()
  {
    this.billerCount = 0;
    this.billerTypeCount = 0;
    this.userBillCount = 0;
    this.userBillerCount = 0;
    this.userNotificationCount = 0;
    this.bankCount = 0;
    this.merchantCount = 0;
    this.templateCount = 0;
    this.txnCount = 0;
    this.accountCount = 0;
    this.locationCount = 0;
    this.addressCount = 0;
    this.alertCount = 0;
    this.feedbackCount = 0;
    this.pkgCount = 0;
    this.paymentTemplateCount = 0;
    this.billPaymentTxnLogCount = 0;
    this.walletTypeCount = 0;
    this.userWalletCount = 0;
    this.userWalletTxnCount = 0;
    this.couponsCount = 0;
    this.appPropertyCount = 0;
    this.referralCampaignCount = 0;
    this.userReferrerCount = 0;
    this.userCount = 0;
  }

  public int getAccountCount()
  {
    return this.accountCount;
  }

  public int getAddressCount()
  {
    return this.addressCount;
  }

  public int getAlertCount()
  {
    return this.alertCount;
  }

  public int getAppPropertyCount()
  {
    return this.appPropertyCount;
  }

  public int getBankCount()
  {
    return this.bankCount;
  }

  public int getBillPaymentTxnLogCount()
  {
    return this.billPaymentTxnLogCount;
  }

  public int getBillerCount()
  {
    return this.billerCount;
  }

  public int getBillerTypeCount()
  {
    return this.billerTypeCount;
  }

  public int getCategoryCount()
  {
    return this.categoryCount;
  }

  public int getCouponsCount()
  {
    return this.couponsCount;
  }

  public int getFeedbackCount()
  {
    return this.feedbackCount;
  }

  public int getFileSyncCount()
  {
    return this.fileSyncCount;
  }

  public int getLocationCount()
  {
    return this.locationCount;
  }

  public int getMerchantCount()
  {
    return this.merchantCount;
  }

  public int getPaymentTemplateCount()
  {
    return this.paymentTemplateCount;
  }

  public int getPkgCount()
  {
    return this.pkgCount;
  }

  public int getReferralCampaignCount()
  {
    return this.referralCampaignCount;
  }

  public int getTemplateCount()
  {
    return this.templateCount;
  }

  public int getTxnCount()
  {
    return this.txnCount;
  }

  public int getUserBillCount()
  {
    return this.userBillCount;
  }

  public int getUserBillerCount()
  {
    return this.userBillerCount;
  }

  public int getUserCount()
  {
    return this.userCount;
  }

  public int getUserNotificationCount()
  {
    return this.userNotificationCount;
  }

  public int getUserReferrerCount()
  {
    return this.userReferrerCount;
  }

  public int getUserWalletCount()
  {
    return this.userWalletCount;
  }

  public int getUserWalletTxnCount()
  {
    return this.userWalletTxnCount;
  }

  public int getWalletTypeCount()
  {
    return this.walletTypeCount;
  }

  /**
   * Setters overwrite the count rather than add to it, so a caller tallying across batches must
   * sum before setting. There is no range check, and negative values are stored as given.
   */
  public void setAccountCount(int accountCount)
  {
    this.accountCount = accountCount;
  }

  public void setAddressCount(int addressCount)
  {
    this.addressCount = addressCount;
  }

  public void setAlertCount(int alertCount)
  {
    this.alertCount = alertCount;
  }

  public void setAppPropertyCount(int appPropertyCount)
  {
    this.appPropertyCount = appPropertyCount;
  }

  public void setBankCount(int bankCount)
  {
    this.bankCount = bankCount;
  }

  public void setBillPaymentTxnLogCount(int billPaymentTxnLogCount)
  {
    this.billPaymentTxnLogCount = billPaymentTxnLogCount;
  }

  public void setBillerCount(int billerCount)
  {
    this.billerCount = billerCount;
  }

  public void setBillerTypeCount(int billerTypeCount)
  {
    this.billerTypeCount = billerTypeCount;
  }

  public void setCategoryCount(int categoryCount)
  {
    this.categoryCount = categoryCount;
  }

  public void setCouponsCount(int couponsCount)
  {
    this.couponsCount = couponsCount;
  }

  public void setFeedbackCount(int feedbackCount)
  {
    this.feedbackCount = feedbackCount;
  }

  public void setFileSyncCount(int fileSyncCount)
  {
    this.fileSyncCount = fileSyncCount;
  }

  public void setLocationCount(int locationCount)
  {
    this.locationCount = locationCount;
  }

  public void setMerchantCount(int merchantCount)
  {
    this.merchantCount = merchantCount;
  }

  public void setPaymentTemplateCount(int paymentTemplateCount)
  {
    this.paymentTemplateCount = paymentTemplateCount;
  }

  public void setPkgCount(int pkgCount)
  {
    this.pkgCount = pkgCount;
  }

  public void setReferralCampaignCount(int referralCampaignCount)
  {
    this.referralCampaignCount = referralCampaignCount;
  }

  public void setTemplateCount(int templateCount)
  {
    this.templateCount = templateCount;
  }

  public void setTxnCount(int txnCount)
  {
    this.txnCount = txnCount;
  }

  public void setUserBillCount(int userBillCount)
  {
    this.userBillCount = userBillCount;
  }

  public void setUserBillerCount(int userBillerCount)
  {
    this.userBillerCount = userBillerCount;
  }

  public void setUserCount(int userCount)
  {
    this.userCount = userCount;
  }

  public void setUserNotificationCount(int userNotificationCount)
  {
    this.userNotificationCount = userNotificationCount;
  }

  public void setUserReferrerCount(int userReferrerCount)
  {
    this.userReferrerCount = userReferrerCount;
  }

  public void setUserWalletCount(int userWalletCount)
  {
    this.userWalletCount = userWalletCount;
  }

  public void setUserWalletTxnCount(int userWalletTxnCount)
  {
    this.userWalletTxnCount = userWalletTxnCount;
  }

  public void setWalletTypeCount(int walletTypeCount)
  {
    this.walletTypeCount = walletTypeCount;
  }
}
