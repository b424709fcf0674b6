/*
 * Turns a model class, its fully qualified name, or a table config into the matching DAO object
 * for one ConnectionSource. Typed static getters pass the model class to the nested DaoManager.
 * DaoManager looks in a static cache and, on a miss, calls the singleton's
 * createDao(ConnectionSource, Class, boolean), whose chain of simple-name tests constructs the
 * entity's own DAO subclass. The boolean that the getters and createDao call isPostGIS arrives in
 * DaoManager as applyViewFilter, so it splits the cache and decides whether the new DAO is also
 * registered with the ORM. No call order is needed: the first getter call for a connection source
 * and class builds the DAO, and later calls get the cached object, while the two instance
 * createDao methods build a fresh DAO every time.
 */
package com.j256.ormlite.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.AutoLinkBankDao;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillPaymentTransactionLogDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.CloudFileDao;
import com.branevex.db.ContactDao;
import com.branevex.db.ContactEmailDao;
import com.branevex.db.ContactPhoneDao;
import com.branevex.db.CouponsDao;
import com.branevex.db.EmailDao;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.PhoneDao;
import com.branevex.db.PkgInfoDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.SettlementDataDao;
import com.branevex.db.SettlementTransactionDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserCardDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserFeedbackDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserReferrerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.UserWalletDao;
import com.branevex.db.UserWalletTxnDao;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.BraneVexDaoImpl;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.Email;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.Phone;
import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SettlementData;
import com.branevex.db.model.SettlementTransaction;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserReferrer;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWallet;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.db.model.WalletType;

/**
 * Maps model classes to their DAO classes in three ways: static getters that go through
 * DaoManager, getPojoClass for a fully qualified class name, and two instance createDao methods
 * that build the DAO directly. All three lists name the same entities. An entity added to one list
 * and left out of another gets null from getPojoClass, or the generic BraneVexDaoImpl from
 * createDao.
 */
public class DaoFactory {

	/**
	 * Single shared instance; the nested DaoManager reaches the non-static createDao methods
	 * through getInstance, so every cached DAO is built by this object.
	 */
	static DaoFactory instance = new DaoFactory();

	/**
	 * Private, so code outside this class cannot construct another factory; the object holds no
	 * fields, and the instance exists only to carry the instance createDao methods.
	 */
	private DaoFactory() {
	}

	/**
	 * Every getter follows this pattern: the model class goes to the nested DaoManager with the
	 * view filter off. Repeated calls with the same connection source return one cached DAO, and
	 * that DAO is also the one registered with the ORM. A failed construction surfaces as
	 * IllegalStateException, not SQLException.
	 */
	public static AppPropertyDao getAppPropertyDao(
			ConnectionSource connectionSource) {
		// The cast holds because createDao(ConnectionSource, Class, boolean) maps the simple name
		// "AppProperty" to AppPropertyDao; a class with no branch there would come back as the
		// generic BraneVexDaoImpl, and a cast like this would throw ClassCastException.
		return (AppPropertyDao) DaoManager.createDao(connectionSource,
				AppProperty.class);
	}

	public static AutoLinkBankDao getAutoLinkBankDao(
			ConnectionSource connectionSource) {
		return (AutoLinkBankDao) DaoManager.createDao(connectionSource,
				AutoLinkBank.class);
	}

	public static BankDao getBankDao(ConnectionSource connectionSource) {
		return (BankDao) DaoManager.createDao(connectionSource, Bank.class);
	}

	public static BankSmsTemplateDao getBankSmsTemplateDao(
			ConnectionSource connectionSource) {
		return (BankSmsTemplateDao) DaoManager.createDao(connectionSource,
				BankSmsTemplate.class);
	}

	public static BillPaymentTransactionLogDao getBillPaymentTransactionLogDao(
			ConnectionSource connectionSource) {
		return (BillPaymentTransactionLogDao) DaoManager.createDao(
				connectionSource, BillPaymentTransactionLog.class);
	}

	public static BillerDao getBillerDao(ConnectionSource connectionSource) {
		return (BillerDao) DaoManager.createDao(connectionSource, Biller.class);
	}

	public static BillerTypeDao getBillerTypeDao(
			ConnectionSource connectionSource) {
		return (BillerTypeDao) DaoManager.createDao(connectionSource,
				BillerType.class);
	}

	/**
	 * Worked example: two calls of getCategoryDao with the same source both build the key
	 * "com.branevex.db.model.Category/false"; the first constructs and caches a CategoryDao, and
	 * the second returns that same object.
	 */
	public static CategoryDao getCategoryDao(ConnectionSource connectionSource) {
		return (CategoryDao) DaoManager.createDao(connectionSource,
				Category.class);
	}

	public static CloudFileDao getCloudFileDao(
			ConnectionSource connectionSource) {
		return (CloudFileDao) DaoManager.createDao(connectionSource,
				CloudFile.class);
	}

	/**
	 * A different ConnectionSource gets its own inner map, so calling getContactDao on two sources
	 * yields two separate ContactDao objects, one cached per source.
	 */
	public static ContactDao getContactDao(ConnectionSource connectionSource) {
		return (ContactDao) DaoManager.createDao(connectionSource,
				Contact.class);
	}

	public static ContactEmailDao getContactEmailDao(
			ConnectionSource connectionSource) {
		return (ContactEmailDao) DaoManager.createDao(connectionSource,
				ContactEmail.class);
	}

	public static ContactPhoneDao getContactPhoneDao(
			ConnectionSource connectionSource) {
		return (ContactPhoneDao) DaoManager.createDao(connectionSource,
				ContactPhone.class);
	}

	public static CouponsDao getCouponsDao(ConnectionSource connectionSource) {
		return (CouponsDao) DaoManager.createDao(connectionSource,
				Coupons.class);
	}

	public static EmailDao getEmailDao(ConnectionSource connectionSource) {
		return (EmailDao) DaoManager.createDao(connectionSource, Email.class);
	}

	/**
	 * Returns the singleton that builds DAOs on cache misses; a caller who needs a DAO outside the
	 * cache, such as one built from a DatabaseTableConfig, calls createDao on this object directly
	 * and gets a new DAO each time.
	 */
	public static DaoFactory getInstance() {
		return instance;
	}

	public static MerchantCategoryDao getMerchantCategoryDao(
			ConnectionSource connectionSource) {
		return (MerchantCategoryDao) DaoManager.createDao(connectionSource,
				MerchantCategory.class);
	}

	/**
	 * MerchantCategory and MerchantIdentifier have their own getters; each full class name gives a
	 * distinct cache key, so the three DAOs never share an entry.
	 */
	public static MerchantDao getMerchantDao(ConnectionSource connectionSource) {
		return (MerchantDao) DaoManager.createDao(connectionSource,
				Merchant.class);
	}

	public static MerchantIdentifierDao getMerchantIdentifierDao(
			ConnectionSource connectionSource) {
		return (MerchantIdentifierDao) DaoManager.createDao(connectionSource,
				MerchantIdentifier.class);
	}

	public static MsgTemplateDao getMsgTemplateDao(
			ConnectionSource connectionSource) {
		return (MsgTemplateDao) DaoManager.createDao(connectionSource,
				MsgTemplate.class);
	}

	public static PaymentTemplateDao getPaymentTemplateDao(
			ConnectionSource connectionSource) {
		return (PaymentTemplateDao) DaoManager.createDao(connectionSource,
				PaymentTemplate.class);
	}

	public static PhoneDao getPhoneDao(ConnectionSource connectionSource) {
		return (PhoneDao) DaoManager.createDao(connectionSource, Phone.class);
	}

	public static PkgInfoDao getPkgInfoDao(ConnectionSource connectionSource) {
		return (PkgInfoDao) DaoManager.createDao(connectionSource,
				PkgInfo.class);
	}

	/**
	 * Unlike the createDao methods, which test the simple name, this matches the fully qualified
	 * name, so a bare "Bank" or a same-named class from another package gives null. A null
	 * argument throws NullPointerException at the first equals call, because the test is made on
	 * the argument rather than on the constants. The raw Class result leaves callers to cast it.
	 */
	public static Class getPojoClass(String pojoClassName) {
		// Each branch is an exact equals test, so branch order carries no meaning. For example,
		// "com.branevex.db.model.Merchant" cannot capture "com.branevex.db.model.MerchantCategory".
		if (pojoClassName.equals("com.branevex.db.model.Bank")) {
			return Bank.class;
		} else if (pojoClassName.equals("com.branevex.db.model.BankSmsTemplate")) {
			return BankSmsTemplate.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Biller")) {
			return Biller.class;
		} else if (pojoClassName.equals("com.branevex.db.model.BillerType")) {
			return BillerType.class;
		} else if (pojoClassName
				.equals("com.branevex.db.model.BillPaymentTransactionLog")) {
			return BillPaymentTransactionLog.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Category")) {
			return Category.class;
		} else if (pojoClassName.equals("com.branevex.db.model.CloudFile")) {
			return CloudFile.class;
		} else if (pojoClassName.equals("com.branevex.db.model.MerchantCategory")) {
			return MerchantCategory.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Merchant")) {
			return Merchant.class;
		} else if (pojoClassName.equals("com.branevex.db.model.MerchantIdentifier")) {
			return MerchantIdentifier.class;
		} else if (pojoClassName.equals("com.branevex.db.model.MsgTemplate")) {
			return MsgTemplate.class;
		} else if (pojoClassName.equals("com.branevex.db.model.PaymentTemplate")) {
			return PaymentTemplate.class;
		} else if (pojoClassName.equals("com.branevex.db.model.PkgInfo")) {
			return PkgInfo.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserAccount")) {
			return UserAccount.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserAlert")) {
			return UserAlert.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserBill")) {
			return UserBill.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserBiller")) {
			return UserBiller.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserCard")) {
			return UserCard.class;
		} else if (pojoClassName.equals("com.branevex.db.model.User")) {
			return User.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserFeedback")) {
			return UserFeedback.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserLocation")) {
			return UserLocation.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserNotification")) {
			return UserNotification.class;
		} else if (pojoClassName
				.equals("com.branevex.db.model.UserRecurringExpense")) {
			return UserRecurringExpense.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserTransaction")) {
			return UserTransaction.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Contact")) {
			return Contact.class;
		} else if (pojoClassName.equals("com.branevex.db.model.ContactEmail")) {
			return ContactEmail.class;
		} else if (pojoClassName.equals("com.branevex.db.model.ContactPhone")) {
			return ContactPhone.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Email")) {
			return Email.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Phone")) {
			return Phone.class;
		} else if (pojoClassName.equals("com.branevex.db.model.SettlementData")) {
			return SettlementData.class;
		} else if (pojoClassName
				.equals("com.branevex.db.model.SettlementTransaction")) {
			return SettlementTransaction.class;
		} else if (pojoClassName.equals("com.branevex.db.model.SplitGroup")) {
			return SplitGroup.class;
		} else if (pojoClassName.equals("com.branevex.db.model.SplitGroupMember")) {
			return SplitGroupMember.class;
		} else if (pojoClassName.equals("com.branevex.db.model.SplitTransaction")) {
			return SplitTransaction.class;
		} else if (pojoClassName
				.equals("com.branevex.db.model.SplitTransactionData")) {
			return SplitTransactionData.class;
		} else if (pojoClassName.equals("com.branevex.db.model.WalletType")) {
			return WalletType.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserWallet")) {
			return UserWallet.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserWalletTxn")) {
			return UserWalletTxn.class;
		} else if (pojoClassName.equals("com.branevex.db.model.AppProperty")) {
			return AppProperty.class;
		} else if (pojoClassName.equals("com.branevex.db.model.ReferralCampaign")) {
			return ReferralCampaign.class;
		} else if (pojoClassName.equals("com.branevex.db.model.Coupons")) {
			return Coupons.class;
		} else if (pojoClassName.equals("com.branevex.db.model.UserReferrer")) {
			return UserReferrer.class;
		} else if (pojoClassName.equals("com.branevex.db.model.AutoLinkBank")) {
			return AutoLinkBank.class;
		} else {
			// Any name not listed ends here with null rather than an exception, including one that
			// differs only in letter case or has surrounding spaces, so callers must check the
			// result.
			return null;
		}
	}

	public static ReferralCampaignDao getReferralCampaignDao(
			ConnectionSource connectionSource) {
		return (ReferralCampaignDao) DaoManager.createDao(connectionSource,
				ReferralCampaign.class);
	}

	public static SettlementDataDao getSettlementDataDao(
			ConnectionSource connectionSource) {
		return (SettlementDataDao) DaoManager.createDao(connectionSource,
				SettlementData.class);
	}

	public static SettlementTransactionDao getSettlementTransactionDao(
			ConnectionSource connectionSource) {
		return (SettlementTransactionDao) DaoManager.createDao(
				connectionSource, SettlementTransaction.class);
	}

	public static SplitGroupDao getSplitGroupDao(
			ConnectionSource connectionSource) {
		return (SplitGroupDao) DaoManager.createDao(connectionSource,
				SplitGroup.class);
	}

	public static SplitGroupMemberDao getSplitGroupMemberDao(
			ConnectionSource connectionSource) {
		return (SplitGroupMemberDao) DaoManager.createDao(connectionSource,
				SplitGroupMember.class);
	}

	public static SplitTransactionDao getSplitTransactionDao(
			ConnectionSource connectionSource) {
		return (SplitTransactionDao) DaoManager.createDao(connectionSource,
				SplitTransaction.class);
	}

	public static SplitTransactionDataDao getSplitTransactionDataDao(
			ConnectionSource connectionSource) {
		return (SplitTransactionDataDao) DaoManager.createDao(connectionSource,
				SplitTransactionData.class);
	}

	public static UserAccountDao getUserAccountDao(
			ConnectionSource connectionSource) {
		return (UserAccountDao) DaoManager.createDao(connectionSource,
				UserAccount.class);
	}

	/**
	 * With isPostGIS true, this reaches DaoManager as applyViewFilter true, and the key becomes
	 * "com.branevex.db.model.UserAccount/true". That caches a second UserAccountDao, built with
	 * the flag, alongside the one from the one-argument getter, and the second DAO is not
	 * registered with the ORM. With false, it returns the same object as
	 * getUserAccountDao(connectionSource).
	 */
	public static UserAccountDao getUserAccountDao(
			ConnectionSource connectionSource, boolean isPostGIS) {
		return (UserAccountDao) DaoManager.createDao(connectionSource,
				UserAccount.class, isPostGIS);
	}

	public static UserAlertDao getUserAlertDao(
			ConnectionSource connectionSource) {
		return (UserAlertDao) DaoManager.createDao(connectionSource,
				UserAlert.class);
	}

	public static UserBillDao getUserBillDao(ConnectionSource connectionSource) {
		return (UserBillDao) DaoManager.createDao(connectionSource,
				UserBill.class);
	}

	public static UserBillerDao getUserBillerDao(
			ConnectionSource connectionSource) {
		return (UserBillerDao) DaoManager.createDao(connectionSource,
				UserBiller.class);
	}

	/**
	 * Same split as the UserAccount pair: false shares the object from
	 * getUserBillerDao(connectionSource), while true caches and returns a separate UserBillerDao
	 * constructed with the flag set.
	 */
	public static UserBillerDao getUserBillerDao(
			ConnectionSource connectionSource, boolean isPostGIS) {
		return (UserBillerDao) DaoManager.createDao(connectionSource,
				UserBiller.class, isPostGIS);
	}

	public static UserCardDao getUserCardDao(ConnectionSource connectionSource) {
		return (UserCardDao) DaoManager.createDao(connectionSource,
				UserCard.class);
	}

	/**
	 * The "User" test in createDao is an exact match, so model classes whose names merely start
	 * with User, such as UserBill or UserCard, never reach UserDao.
	 */
	public static UserDao getUserDao(ConnectionSource connectionSource) {
		return (UserDao) DaoManager.createDao(connectionSource, User.class);
	}

	public static UserFeedbackDao getUserFeedbackDao(
			ConnectionSource connectionSource) {
		return (UserFeedbackDao) DaoManager.createDao(connectionSource,
				UserFeedback.class);
	}

	public static UserLocationDao getUserLocationDao(
			ConnectionSource connectionSource) {
		return (UserLocationDao) DaoManager.createDao(connectionSource,
				UserLocation.class);
	}

	public static UserNotificationDao getUserNotificationDao(
			ConnectionSource connectionSource) {
		return (UserNotificationDao) DaoManager.createDao(connectionSource,
				UserNotification.class);
	}

	public static UserRecurringExpenseDao getUserRecurringExpenseDao(
			ConnectionSource connectionSource) {
		return (UserRecurringExpenseDao) DaoManager.createDao(connectionSource,
				UserRecurringExpense.class);
	}

	public static UserReferrerDao getUserReferrerDao(
			ConnectionSource connectionSource) {
		return (UserReferrerDao) DaoManager.createDao(connectionSource,
				UserReferrer.class);
	}

	public static UserTransactionDao getUserTransactionDao(
			ConnectionSource connectionSource) {
		return (UserTransactionDao) DaoManager.createDao(connectionSource,
				UserTransaction.class);
	}

	/**
	 * The third entity with a flagged getter; createDao hands the flag to the UserTransactionDao
	 * constructor, so the true and false cache entries hold DAOs constructed with different flag
	 * values.
	 */
	public static UserTransactionDao getUserTransactionDao(
			ConnectionSource connectionSource, boolean isPostGIS) {
		return (UserTransactionDao) DaoManager.createDao(connectionSource,
				UserTransaction.class, isPostGIS);
	}

	public static UserWalletDao getUserWalletDao(
			ConnectionSource connectionSource) {
		return (UserWalletDao) DaoManager.createDao(connectionSource,
				UserWallet.class);
	}

	public static UserWalletTxnDao getUserWalletTxnDao(
			ConnectionSource connectionSource) {
		return (UserWalletTxnDao) DaoManager.createDao(connectionSource,
				UserWalletTxn.class);
	}

	/**
	 * Each getter passes a class that createDao(ConnectionSource, Class, boolean) lists, so none
	 * of them receives the generic fallback; a getter written for a class without such a branch
	 * would fail its cast on BraneVexDaoImpl.
	 */
	public static WalletTypeDao getWalletTypeDao(
			ConnectionSource connectionSource) {
		return (WalletTypeDao) DaoManager.createDao(connectionSource,
				WalletType.class);
	}

	/**
	 * Builds the DAO for a table config. It picks the entity-specific subclass from the data
	 * class's simple name, or the generic BraneVexDaoImpl if no name matches. A new DAO is
	 * constructed on every call; nothing is cached here. The Dao<T, ID> cast is unchecked because
	 * of erasure. ID is never verified, so a caller asking for the wrong ID type only fails later,
	 * where an id value is used.
	 */
	public <T, ID> Dao<T, ID> createDao(ConnectionSource connectionSource,
			DatabaseTableConfig<T> tableconfig, boolean isPostGIS) throws SQLException {
		// getSimpleName drops the package, so com.branevex.db.model.UserBill gives "UserBill". A
		// data class from any other package with a listed simple name also gets that DAO subclass,
		// with its config cast to the listed entity's type. A null tableconfig throws
		// NullPointerException here, before any DAO is built.
		String tableName = tableconfig.getDataClass().getSimpleName();
		if (tableName.equals("Bank"))
			return (Dao<T, ID>) new BankDao(connectionSource,
					(DatabaseTableConfig<Bank>) tableconfig);
		if (tableName.equals("BankSmsTemplate"))
			return (Dao<T, ID>) new BankSmsTemplateDao(connectionSource,
					(DatabaseTableConfig<BankSmsTemplate>) tableconfig);
		if (tableName.equals("Biller"))
			return (Dao<T, ID>) new BillerDao(connectionSource,
					(DatabaseTableConfig<Biller>) tableconfig);
		if (tableName.equals("BillerType"))
			return (Dao<T, ID>) new BillerTypeDao(connectionSource,
					(DatabaseTableConfig<BillerType>) tableconfig);
		if (tableName.equals("BillPaymentTransactionLog"))
			return (Dao<T, ID>) new BillPaymentTransactionLogDao(
					connectionSource,
					(DatabaseTableConfig<BillPaymentTransactionLog>) tableconfig);
		if (tableName.equals("Category"))
			return (Dao<T, ID>) new CategoryDao(connectionSource,
					(DatabaseTableConfig<Category>) tableconfig);
		if (tableName.equals("CloudFile"))
			return (Dao<T, ID>) new CloudFileDao(connectionSource,
					(DatabaseTableConfig<CloudFile>) tableconfig);
		if (tableName.equals("MerchantCategory"))
			return (Dao<T, ID>) new MerchantCategoryDao(connectionSource,
					(DatabaseTableConfig<MerchantCategory>) tableconfig);
		if (tableName.equals("Merchant"))
			return (Dao<T, ID>) new MerchantDao(connectionSource,
					(DatabaseTableConfig<Merchant>) tableconfig);
		if (tableName.equals("MerchantIdentifier"))
			return (Dao<T, ID>) new MerchantIdentifierDao(connectionSource,
					(DatabaseTableConfig<MerchantIdentifier>) tableconfig);
		if (tableName.equals("MsgTemplate"))
			return (Dao<T, ID>) new MsgTemplateDao(connectionSource,
					(DatabaseTableConfig<MsgTemplate>) tableconfig);
		if (tableName.equals("PaymentTemplate"))
			return (Dao<T, ID>) new PaymentTemplateDao(connectionSource,
					(DatabaseTableConfig<PaymentTemplate>) tableconfig);
		if (tableName.equals("PkgInfo"))
			return (Dao<T, ID>) new PkgInfoDao(connectionSource,
					(DatabaseTableConfig<PkgInfo>) tableconfig);
		// In this chain only UserAccount, UserBiller and UserTransaction take isPostGIS; every
		// other branch ignores it, and so does the generic fallback.
		if (tableName.equals("UserAccount"))
			return (Dao<T, ID>) new UserAccountDao(connectionSource,
					(DatabaseTableConfig<UserAccount>) tableconfig, isPostGIS);
		if (tableName.equals("UserAlert"))
			return (Dao<T, ID>) new UserAlertDao(connectionSource,
					(DatabaseTableConfig<UserAlert>) tableconfig);
		if (tableName.equals("UserBill"))
			return (Dao<T, ID>) new UserBillDao(connectionSource,
					(DatabaseTableConfig<UserBill>) tableconfig);
		if (tableName.equals("UserBiller"))
			return (Dao<T, ID>) new UserBillerDao(connectionSource,
					(DatabaseTableConfig<UserBiller>) tableconfig, isPostGIS);
		if (tableName.equals("UserCard"))
			return (Dao<T, ID>) new UserCardDao(connectionSource,
					(DatabaseTableConfig<UserCard>) tableconfig);
		if (tableName.equals("User"))
			return (Dao<T, ID>) new UserDao(connectionSource,
					(DatabaseTableConfig<User>) tableconfig);
		if (tableName.equals("UserFeedback"))
			return (Dao<T, ID>) new UserFeedbackDao(connectionSource,
					(DatabaseTableConfig<UserFeedback>) tableconfig);
		if (tableName.equals("UserLocation"))
			return (Dao<T, ID>) new UserLocationDao(connectionSource,
					(DatabaseTableConfig<UserLocation>) tableconfig);
		if (tableName.equals("UserNotification"))
			return (Dao<T, ID>) new UserNotificationDao(connectionSource,
					(DatabaseTableConfig<UserNotification>) tableconfig);
		if (tableName.equals("UserRecurringExpense"))
			return (Dao<T, ID>) new UserRecurringExpenseDao(connectionSource,
					(DatabaseTableConfig<UserRecurringExpense>) tableconfig);
		if (tableName.equals("UserTransaction"))
			return (Dao<T, ID>) new UserTransactionDao(connectionSource,
					(DatabaseTableConfig<UserTransaction>) tableconfig,
					isPostGIS);
		if (tableName.equals("Contact"))
			return (Dao<T, ID>) new ContactDao(connectionSource,
					(DatabaseTableConfig<Contact>) tableconfig);
		if (tableName.equals("ContactEmail"))
			return (Dao<T, ID>) new ContactEmailDao(connectionSource,
					(DatabaseTableConfig<ContactEmail>) tableconfig);
		if (tableName.equals("ContactPhone"))
			return (Dao<T, ID>) new ContactPhoneDao(connectionSource,
					(DatabaseTableConfig<ContactPhone>) tableconfig);
		if (tableName.equals("Email"))
			return (Dao<T, ID>) new EmailDao(connectionSource,
					(DatabaseTableConfig<Email>) tableconfig);
		if (tableName.equals("Phone"))
			return (Dao<T, ID>) new PhoneDao(connectionSource,
					(DatabaseTableConfig<Phone>) tableconfig);
		if (tableName.equals("SettlementData"))
			return (Dao<T, ID>) new SettlementDataDao(connectionSource,
					(DatabaseTableConfig<SettlementData>) tableconfig);
		if (tableName.equals("SettlementTransaction"))
			return (Dao<T, ID>) new SettlementTransactionDao(connectionSource,
					(DatabaseTableConfig<SettlementTransaction>) tableconfig);
		if (tableName.equals("SplitGroup"))
			return (Dao<T, ID>) new SplitGroupDao(connectionSource,
					(DatabaseTableConfig<SplitGroup>) tableconfig);
		if (tableName.equals("SplitGroupMember"))
			return (Dao<T, ID>) new SplitGroupMemberDao(connectionSource,
					(DatabaseTableConfig<SplitGroupMember>) tableconfig);
		if (tableName.equals("SplitTransaction"))
			return (Dao<T, ID>) new SplitTransactionDao(connectionSource,
					(DatabaseTableConfig<SplitTransaction>) tableconfig);
		if (tableName.equals("SplitTransactionData"))
			return (Dao<T, ID>) new SplitTransactionDataDao(connectionSource,
					(DatabaseTableConfig<SplitTransactionData>) tableconfig);
		if (tableName.equals("WalletType"))
			return (Dao<T, ID>) new WalletTypeDao(connectionSource,
					(DatabaseTableConfig<WalletType>) tableconfig);
		if (tableName.equals("UserWallet"))
			return (Dao<T, ID>) new UserWalletDao(connectionSource,
					(DatabaseTableConfig<UserWallet>) tableconfig);
		if (tableName.equals("UserWalletTxn"))
			return (Dao<T, ID>) new UserWalletTxnDao(connectionSource,
					(DatabaseTableConfig<UserWalletTxn>) tableconfig);
		if (tableName.equals("AppProperty"))
			return (Dao<T, ID>) new AppPropertyDao(connectionSource,
					(DatabaseTableConfig<AppProperty>) tableconfig);
		if (tableName.equals("ReferralCampaign"))
			return (Dao<T, ID>) new ReferralCampaignDao(connectionSource,
					(DatabaseTableConfig<ReferralCampaign>) tableconfig);
		if (tableName.equals("Coupons"))
			return (Dao<T, ID>) new CouponsDao(connectionSource,
					(DatabaseTableConfig<Coupons>) tableconfig);
		if (tableName.equals("UserReferrer"))
			return (Dao<T, ID>) new UserReferrerDao(connectionSource,
					(DatabaseTableConfig<UserReferrer>) tableconfig);
		if (tableName.equals("AutoLinkBank"))
			return (Dao<T, ID>) new AutoLinkBankDao(connectionSource,
					(DatabaseTableConfig<AutoLinkBank>) tableconfig);

		// Reached only when no simple name matched; the config is passed on unchanged and
		// isPostGIS is dropped. For example, a data class named "Invoice" gets a BraneVexDaoImpl
		// built from its config.
		return new BraneVexDaoImpl<T, ID>(connectionSource, tableconfig);
	}

	/**
	 * Same simple-name dispatch as the config overload, but each DAO subclass is built from the
	 * connection source alone, plus the flag for the same three entities, with no table config
	 * supplied. This is the method DaoManager calls on a cache miss, so its result is what every
	 * static getter casts. It caches nothing itself, and a SQLException from a constructor
	 * propagates to the caller.
	 */
	public <T, ID> Dao<T, ID> createDao(ConnectionSource connectionSource,
			Class<T> pojoClass, boolean isPostGIS) throws SQLException {
		// A null pojoClass throws NullPointerException here, before any DAO is built.
		String tableName = pojoClass.getSimpleName();
		if (tableName.equals("Bank"))
			return (Dao<T, ID>) new BankDao(connectionSource);
		if (tableName.equals("BankSmsTemplate"))
			return (Dao<T, ID>) new BankSmsTemplateDao(connectionSource);
		if (tableName.equals("Biller"))
			return (Dao<T, ID>) new BillerDao(connectionSource);
		if (tableName.equals("BillerType"))
			return (Dao<T, ID>) new BillerTypeDao(connectionSource);
		if (tableName.equals("BillPaymentTransactionLog"))
			return (Dao<T, ID>) new BillPaymentTransactionLogDao(
					connectionSource);
		if (tableName.equals("Category"))
			return (Dao<T, ID>) new CategoryDao(connectionSource);
		if (tableName.equals("CloudFile"))
			return (Dao<T, ID>) new CloudFileDao(connectionSource);
		if (tableName.equals("MerchantCategory"))
			return (Dao<T, ID>) new MerchantCategoryDao(connectionSource);
		if (tableName.equals("Merchant"))
			return (Dao<T, ID>) new MerchantDao(connectionSource);
		if (tableName.equals("MerchantIdentifier"))
			return (Dao<T, ID>) new MerchantIdentifierDao(connectionSource);
		if (tableName.equals("MsgTemplate"))
			return (Dao<T, ID>) new MsgTemplateDao(connectionSource);
		if (tableName.equals("PaymentTemplate"))
			return (Dao<T, ID>) new PaymentTemplateDao(connectionSource);
		if (tableName.equals("PkgInfo"))
			return (Dao<T, ID>) new PkgInfoDao(connectionSource);
		// The applyViewFilter value from DaoManager arrives here as isPostGIS and goes to the
		// UserAccountDao constructor; the UserBiller and UserTransaction branches below do the
		// same.
		if (tableName.equals("UserAccount"))
			return (Dao<T, ID>) new UserAccountDao(connectionSource, isPostGIS);
		if (tableName.equals("UserAlert"))
			return (Dao<T, ID>) new UserAlertDao(connectionSource);
		if (tableName.equals("UserBill"))
			return (Dao<T, ID>) new UserBillDao(connectionSource);
		if (tableName.equals("UserBiller"))
			return (Dao<T, ID>) new UserBillerDao(connectionSource, isPostGIS);
		if (tableName.equals("UserCard"))
			return (Dao<T, ID>) new UserCardDao(connectionSource);
		if (tableName.equals("User"))
			return (Dao<T, ID>) new UserDao(connectionSource);
		if (tableName.equals("UserFeedback"))
			return (Dao<T, ID>) new UserFeedbackDao(connectionSource);
		if (tableName.equals("UserLocation"))
			return (Dao<T, ID>) new UserLocationDao(connectionSource);
		if (tableName.equals("UserNotification"))
			return (Dao<T, ID>) new UserNotificationDao(connectionSource);
		if (tableName.equals("UserRecurringExpense"))
			return (Dao<T, ID>) new UserRecurringExpenseDao(connectionSource);
		if (tableName.equals("UserTransaction"))
			return (Dao<T, ID>) new UserTransactionDao(connectionSource,
					isPostGIS);
		if (tableName.equals("Contact"))
			return (Dao<T, ID>) new ContactDao(connectionSource);
		if (tableName.equals("ContactEmail"))
			return (Dao<T, ID>) new ContactEmailDao(connectionSource);
		if (tableName.equals("ContactPhone"))
			return (Dao<T, ID>) new ContactPhoneDao(connectionSource);
		if (tableName.equals("Email"))
			return (Dao<T, ID>) new EmailDao(connectionSource);
		if (tableName.equals("Phone"))
			return (Dao<T, ID>) new PhoneDao(connectionSource);
		if (tableName.equals("SettlementData"))
			return (Dao<T, ID>) new SettlementDataDao(connectionSource);
		if (tableName.equals("SettlementTransaction"))
			return (Dao<T, ID>) new SettlementTransactionDao(connectionSource);
		if (tableName.equals("SplitGroup"))
			return (Dao<T, ID>) new SplitGroupDao(connectionSource);
		if (tableName.equals("SplitGroupMember"))
			return (Dao<T, ID>) new SplitGroupMemberDao(connectionSource);
		if (tableName.equals("SplitTransaction"))
			return (Dao<T, ID>) new SplitTransactionDao(connectionSource);
		if (tableName.equals("SplitTransactionData"))
			return (Dao<T, ID>) new SplitTransactionDataDao(connectionSource);
		if (tableName.equals("WalletType"))
			return (Dao<T, ID>) new WalletTypeDao(connectionSource);
		if (tableName.equals("UserWallet"))
			return (Dao<T, ID>) new UserWalletDao(connectionSource);
		if (tableName.equals("UserWalletTxn"))
			return (Dao<T, ID>) new UserWalletTxnDao(connectionSource);
		if (tableName.equals("AppProperty"))
			return (Dao<T, ID>) new AppPropertyDao(connectionSource);
		if (tableName.equals("ReferralCampaign"))
			return (Dao<T, ID>) new ReferralCampaignDao(connectionSource);
		if (tableName.equals("Coupons"))
			return (Dao<T, ID>) new CouponsDao(connectionSource);
		if (tableName.equals("UserReferrer"))
			return (Dao<T, ID>) new UserReferrerDao(connectionSource);
		if (tableName.equals("AutoLinkBank"))
			return (Dao<T, ID>) new AutoLinkBankDao(connectionSource);

		// Fallback for unlisted classes, given the class itself and no flag. The static getters
		// never reach it, but a DaoManager.createDao call for an unlisted model caches the
		// BraneVexDaoImpl and, when unfiltered, registers it with the ORM.
		return new BraneVexDaoImpl<T, ID>(connectionSource, pojoClass);
	}

	/**
	 * The getters above go through this DaoManager (it hides the ORM's one inside this class). It
	 * builds the app's DAO subclass with createDao(ConnectionSource, Class, boolean) and keeps
	 * one per connection source, model class and view-filter flag. The unfiltered DAO is also
	 * registered with the ORM's DaoManager, so the ORM (TableUtils, foreign fields, the open
	 * helper's getDao) uses the same DAO.
	 */
	static class DaoManager {

		/**
		 * The outer key is the ConnectionSource, compared by its equals and hashCode; the inner
		 * key is the class name plus the flag. Only the synchronized createDao reads or writes
		 * this map, and nothing here removes entries, so each DAO and its connection source stay
		 * reachable for the life of the class.
		 */
		private static final Map<ConnectionSource, Map<String, Dao<?, ?>>> daos =
				new HashMap<ConnectionSource, Map<String, Dao<?, ?>>>();

		/**
		 * Fixing the flag at false means every single-argument getter shares the unfiltered DAO,
		 * which is the one registered with the ORM.
		 */
		static Dao<?, ?> createDao(ConnectionSource connectionSource, Class<?> clazz) {
			return createDao(connectionSource, clazz, false);
		}

		/**
		 * Synchronized on the DaoManager class, so lookup, construction and insertion happen as
		 * one step, and two threads asking for the same key never build two DAOs. The cost is that
		 * a slow DAO constructor holds up lookups for every other class and connection source.
		 */
		static synchronized Dao<?, ?> createDao(ConnectionSource connectionSource, Class<?> clazz,
				boolean applyViewFilter) {
			// The per-source map is created lazily, on the first request for a given connection
			// source.
			Map<String, Dao<?, ?>> cache = daos.get(connectionSource);
			if (cache == null) {
				cache = new HashMap<String, Dao<?, ?>>();
				daos.put(connectionSource, cache);
			}
			// For example, Bank with the filter off gives "com.branevex.db.model.Bank/false" and
			// with it on gives "com.branevex.db.model.Bank/true", two separate entries. Using the
			// full name keeps same-named classes from different packages apart in the cache, even
			// though createDao then dispatches them by simple name.
			String key = clazz.getName() + "/" + applyViewFilter;
			Dao<?, ?> dao = cache.get(key);
			if (dao == null) {
				try {
					// On a miss, the shared factory builds the DAO, receiving applyViewFilter as
					// its isPostGIS argument.
					dao = getInstance().createDao(connectionSource, clazz, applyViewFilter);
				} catch (SQLException e) {
					// Wraps the checked SQLException so the static getters need no throws clause;
					// because this happens before cache.put, a failed build leaves no entry, and
					// the next call tries again.
					throw new IllegalStateException("could not create the DAO of " + clazz.getSimpleName(), e);
				}
				// Stored under the key even when it is the generic BraneVexDaoImpl, so later calls
				// get that same fallback object.
				cache.put(key, dao);
				// Only the unfiltered DAO is registered, so the ORM's registry for this connection
				// source and class keeps pointing at the plain DAO even after a filtered one has
				// been built.
				if (!applyViewFilter) {
					com.j256.ormlite.dao.DaoManager.registerDao(connectionSource, dao);
				}
			}
			// On a cache hit, returns the stored object without registering it with the ORM again.
			return dao;
		}
	}
}
