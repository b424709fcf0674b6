/*
 * Copies the app's database tables and two shared-preference files into one JSON document, and
 * rebuilds them from such a document. The static backup entry point creates a new instance, fills
 * it by querying each DAO and reading the preferences, then writes it with the Gson from getGson.
 * The static restore entry point parses a stream with that same Gson and replays the lists and
 * preference maps into the database and the preference files. Both paths report progress through
 * an optional listener, counting numbered parts up to 2400 of 2400. The listener must be set on
 * the instance before the private backup or restore runs, because publishProgress reads it at
 * every step.
 */
package com.branevex.db.model;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillPaymentTransactionLogDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserFeedbackDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.json.DateTypeAdapter;
import com.branevex.sync.SyncUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

/**
 * Gson reads and writes every non-transient field by reflection, so the field names are the JSON
 * keys. A renamed or retyped field will not be filled from documents written under the old name.
 */
public class AppData {
	public static final String TAG = "AppData";
	/**
	 * Given to GsonBuilder.setDateFormat in getGson, which both backup and restore use, so written
	 * and parsed date text share one pattern.
	 */
	public static final String DEFAULT_JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; // ISO 8601

	/**
	 * Receives (current, total), where total is always 2400 as publishProgress passes it. It is
	 * called on the thread running backup or restore, before each table or preference step.
	 */
	public interface OnProgressUpdateListener {
		void onProgressUpdate(int current, int total);
	}

	/**
	 * appName, appVersion and version are set during backup from Utils and written to the
	 * document; restore does not read them.
	 */
	String appName;
	String appVersion;
	int version;
	/**
	 * Each list holds all rows of one table as returned by queryForAll. After parsing, a list
	 * whose key is absent from the document is null, and restore skips null lists.
	 */
	List<UserTransaction> userTransactions;
	List<Merchant> merchants;
	List<MerchantIdentifier> merchantIdentifiers;
	List<MsgTemplate> msgTemplates;
	List<UserAccount> userAccounts;
	List<UserLocation> userLocations;
	List<Category> categories;
	List<UserRecurringExpense> userRecurringExpenses;
	List<UserAlert> userAlerts;
	List<UserBiller> userBillers;
	List<UserBill> userBills;
	List<Biller> billers;
	List<User> users;
	List<UserFeedback> userFeedbacks;
	List<Bank> banks;
	List<BankSmsTemplate> bankSmsTemplates;
	List<MerchantCategory> merchantCategories;
	List<UserNotification> userNotifications;
	List<PaymentTemplate> paymentTemplates;
	List<BillPaymentTransactionLog> billPaymentTransactionLogs;
	List<BillerType> billerTypes;

	/**
	 * Default shared preferences split by value type, because getAll returns plain Objects and the
	 * Editor needs a typed put for each. These maps start empty, so a document without one of
	 * these keys leaves it empty and restore writes nothing of that type.
	 */
	private Map<String, Boolean> defaultBooleanPrefs = new HashMap<String, Boolean>();
	private Map<String, Integer> defaultIntPrefs = new HashMap<String, Integer>();
	private Map<String, Long> defaultLongPrefs = new HashMap<String, Long>();
	private Map<String, Float> defaultFloatPrefs = new HashMap<String, Float>();
	private Map<String, String> defaultStringPrefs = new HashMap<String, String>();
	private Map<String, Set<String>> defaultStringSetPrefs = new HashMap<String, Set<String>>();

	/**
	 * The same split for the preference file named whizlib.preferences, which is filled and
	 * replayed in its own step.
	 */
	private Map<String, Boolean> whizlibBooleanPrefs = new HashMap<String, Boolean>();
	private Map<String, Integer> whizlibIntPrefs = new HashMap<String, Integer>();
	private Map<String, Long> whizlibLongPrefs = new HashMap<String, Long>();
	private Map<String, Float> whizlibFloatPrefs = new HashMap<String, Float>();
	private Map<String, String> whizlibStringPrefs = new HashMap<String, String>();
	private Map<String, Set<String>> whizlibStringSetPrefs = new HashMap<String, Set<String>>();

	/**
	 * Being transient, the listener is neither written nor read by Gson. After parsing it is null
	 * until the static restore sets it.
	 */
	private transient OnProgressUpdateListener onProgressUpdateListener;

	/**
	 * Gson uses this no-arg constructor when parsing, so the preference maps get their empty
	 * HashMaps before the document's values are assigned.
	 */
	public AppData() {

	}

	/**
	 * Reports overall progress out of 2400 (24 parts), with 100 units per part: part 5 with n = 100
	 * reports 500 of 2400. Part 0 reports 0.
	 */
	final void publishProgress(int part, int n) {
		if (onProgressUpdateListener != null) {
			// Math.max clamps part 0, where (0 - 1) * 100 + n is negative for n below 100. For
			// example, restore's first call (0, 0) gives -100 and reports 0.
			onProgressUpdateListener.onProgressUpdate(Math.max(0, (part - 1) * 100 + n), 2400);
		}
	}

	/**
	 * SneakyThrows lets checked exceptions from the DAO queries pass out unwrapped without a
	 * throws clause. The catch logs and rethrows the same exception.
	 */
	@SneakyThrows
	private void backup(Context context, ConnectionSource connectionSource) {
		try {
			// Progress is published before each step, so part k with 100 reports k * 100 while
			// that step's table is being read. Part 8 covers both recurring expenses and alerts.
			publishProgress(0, 0);

			appName = Utils.getAppName(context);
			appVersion = Utils.getAppVersionName(context);

			version = Utils.getAppVersion(context);

			publishProgress(1, 100);
			userTransactions = DaoFactory.getUserTransactionDao(connectionSource).queryForAll();

			publishProgress(2, 100);
			merchants = DaoFactory.getMerchantDao(connectionSource).queryForAll();

			publishProgress(3, 100);
			merchantIdentifiers = DaoFactory.getMerchantIdentifierDao(connectionSource).queryForAll();

			publishProgress(4, 100);
			msgTemplates = DaoFactory.getMsgTemplateDao(connectionSource).queryForAll();

			publishProgress(5, 100);
			userAccounts = DaoFactory.getUserAccountDao(connectionSource).queryForAll();

			publishProgress(6, 100);
			userLocations = DaoFactory.getUserLocationDao(connectionSource).queryForAll();

			publishProgress(7, 100);
			categories = DaoFactory.getCategoryDao(connectionSource).queryForAll();

			publishProgress(8, 100);
			userRecurringExpenses = DaoFactory.getUserRecurringExpenseDao(connectionSource).queryForAll();
			userAlerts = DaoFactory.getUserAlertDao(connectionSource).queryForAll();

			publishProgress(9, 100);
			userBillers = DaoFactory.getUserBillerDao(connectionSource).queryForAll();

			publishProgress(10, 100);
			userBills = DaoFactory.getUserBillDao(connectionSource).queryForAll();

			publishProgress(11, 100);
			billers = DaoFactory.getBillerDao(connectionSource).queryForAll();

			publishProgress(12, 100);
			users = DaoFactory.getUserDao(connectionSource).queryForAll();

			publishProgress(13, 100);
			userFeedbacks = DaoFactory.getUserFeedbackDao(connectionSource).queryForAll();

			publishProgress(14, 100);
			banks = DaoFactory.getBankDao(connectionSource).queryForAll();

			publishProgress(15, 100);
			bankSmsTemplates = DaoFactory.getBankSmsTemplateDao(connectionSource).queryForAll();

			publishProgress(16, 100);
			merchantCategories = DaoFactory.getMerchantCategoryDao(connectionSource).queryForAll();

			publishProgress(17, 100);
			userNotifications = DaoFactory.getUserNotificationDao(connectionSource).queryForAll();

			publishProgress(18, 100);
			paymentTemplates = DaoFactory.getPaymentTemplateDao(connectionSource).queryForAll();

			publishProgress(19, 100);
			billPaymentTransactionLogs = DaoFactory.getBillPaymentTransactionLogDao(connectionSource).queryForAll();

			publishProgress(20 , 100);
			billerTypes = DaoFactory.getBillerTypeDao(connectionSource).queryForAll();

			publishProgress(21, 100);
			// getAll yields Boolean, Integer, Long, String, Float or string-set values, and each
			// goes into the map of its type. A value of any other type would not be copied.
			Map<String, ?> defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
			for (String key : defaultPrefs.keySet()) {
				Object o = defaultPrefs.get(key);
				if (o instanceof Boolean) {
					defaultBooleanPrefs.put(key, (Boolean) o);
				} else if (o instanceof Integer) {
					defaultIntPrefs.put(key, (Integer) o);
				} else if (o instanceof Long) {
					defaultLongPrefs.put(key, (Long) o);
				} else if (o instanceof String) {
					defaultStringPrefs.put(key, (String) o);
				} else if (o instanceof Float) {
					defaultFloatPrefs.put(key, (Float) o);
				} else if (o instanceof Set<?>) {
					// Android preferences store only sets of strings, so the unchecked cast holds
					// for sets coming from getAll.
					defaultStringSetPrefs.put(key, (Set<String>) o);
				}
			}

			publishProgress(22, 100);
			// Opened with MODE_PRIVATE and copied key by key with the same type dispatch as the
			// default preferences.
			Map<String, ?> whizlibPrefs = context.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE)
					.getAll();
			for (String key : whizlibPrefs.keySet()) {
				Object o = whizlibPrefs.get(key);
				if (o instanceof Boolean) {
					whizlibBooleanPrefs.put(key, (Boolean) o);
				} else if (o instanceof Integer) {
					whizlibIntPrefs.put(key, (Integer) o);
				} else if (o instanceof Long) {
					whizlibLongPrefs.put(key, (Long) o);
				} else if (o instanceof String) {
					whizlibStringPrefs.put(key, (String) o);
				} else if (o instanceof Float) {
					whizlibFloatPrefs.put(key, (Float) o);
				} else if (o instanceof Set<?>) {
					whizlibStringSetPrefs.put(key, (Set<String>) o);
				}
			}

			publishProgress(23, 100);

			// Uses the first element of the users list just queried, so a backup needs at least
			// one user row. With none, get(0) throws, and the catch logs and rethrows it.
			SyncUtils.syncCloudFiles(context, connectionSource, (User)getUsers().get(0));

			// The last report, part 24 with 100, reaches 2400 of 2400.
			publishProgress(24, 100);
		} catch(Exception e) {
			Log.e(TAG, "error backing up", e);
			throw e;
		}
	}

	@SneakyThrows
	public static void backup(Context context, ConnectionSource connectionSource, OutputStream os, OnProgressUpdateListener onProgressUpdateListener) {
		AppData appData = new AppData();
		appData.setOnProgressUpdateListener(onProgressUpdateListener);
		appData.backup(context, connectionSource);

		Gson gson = getGson();

		OutputStreamWriter file = new OutputStreamWriter(os);
		gson.toJson(appData, file);

		try {
			// Without this flush, text buffered in the OutputStreamWriter might never reach os,
			// because the writer itself is never closed.
			file.flush();
		} catch (IOException e) {
			Log.e(TAG, "error in flushing output stream");
			throw e;
		}
	}

	/**
	 * Builds a new Gson on each call, with DEFAULT_JSON_DATE_FORMAT as the builder's date pattern
	 * and DateTypeAdapter registered for Date. backup and restore both call it, so a document is
	 * read with the same settings it was written with.
	 */
	public static Gson getGson() {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat(DEFAULT_JSON_DATE_FORMAT);
		builder = builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
		Gson gson = builder.create();
		return gson;
	}

	/**
	 * Inserts each non-null list with its DAO's create, then writes the default and whizlib
	 * preference maps into their files. Nothing is deleted first: rows are added, a key present in
	 * the document overwrites the stored value, and other keys stay. user is read only while
	 * restoring categories, for the id sent with custom category requests.
	 */
	@SneakyThrows
	private void restore(final Context context, final ConnectionSource connectionSource, final User user) {
		final UserTransactionDao userTransactionDao;
		MerchantDao merchantDao;
		MerchantIdentifierDao merchantIdentifierDao;
		MsgTemplateDao msgTemplateDao;
		UserAccountDao userAccountDao;
		UserLocationDao userLocationDao;
		CategoryDao categoryDao;
		UserRecurringExpenseDao userRecurringExpenseDao;
		UserAlertDao userAlertDao;
		UserBillerDao userBillerDao;
		UserBillDao userBillDao;
		BillerDao billerDao;
		final UserFeedbackDao userFeedbackDao;
		BankDao bankDao;
		BankSmsTemplateDao bankSmsTemplateDao;
		MerchantCategoryDao merchantCategoryDao;
		UserNotificationDao userNotificationDao;
		PaymentTemplateDao paymentTemplateDao;
		BillPaymentTransactionLogDao billPaymentTransactionLogDao;
		BillerTypeDao billerTypeDao;

		// All DAOs are fetched first, so a failure to obtain one is logged and rethrown before any
		// row is inserted or any progress is reported.
		try {
			userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
			merchantDao = DaoFactory.getMerchantDao(connectionSource);
			merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(connectionSource);
			msgTemplateDao = DaoFactory.getMsgTemplateDao(connectionSource);
			userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
			userLocationDao = DaoFactory.getUserLocationDao(connectionSource);
			categoryDao = DaoFactory.getCategoryDao(connectionSource);
			userRecurringExpenseDao = DaoFactory.getUserRecurringExpenseDao(connectionSource);
			userAlertDao = DaoFactory.getUserAlertDao(connectionSource);
			userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
			userBillDao = DaoFactory.getUserBillDao(connectionSource);
			billerDao = DaoFactory.getBillerDao(connectionSource);
			DaoFactory.getUserDao(connectionSource);
			userFeedbackDao = DaoFactory.getUserFeedbackDao(connectionSource);
			bankDao = DaoFactory.getBankDao(connectionSource);
			bankSmsTemplateDao = DaoFactory.getBankSmsTemplateDao(connectionSource);
			merchantCategoryDao = DaoFactory.getMerchantCategoryDao(connectionSource);
			userNotificationDao = DaoFactory.getUserNotificationDao(connectionSource);
			paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
			billPaymentTransactionLogDao = DaoFactory.getBillPaymentTransactionLogDao(connectionSource);
			billerTypeDao = DaoFactory.getBillerTypeDao(connectionSource);
		} catch (Exception e) {
			Log.e(TAG, "error restoring", e);
			throw e;
		}

		// A one-element array because the anonymous Callable cannot assign to a captured local. It
		// holds the running part number shared by the batch and the later preference steps.
		final int[] part = new int[1];

		part[0] = 0;

		try {
			// Part 0 here and part 1 inside call both report 0. The counter stands at 23 after the
			// batch, so the whizlib step reports 2300 and the last call 2400 of 2400.
			publishProgress(part[0]++,0);

			// callBatchTasks runs the whole of call() as one ORMLite batch on this DAO. All the
			// DAOs come from the same connectionSource. An exception from any create leaves
			// call(), propagates out of callBatchTasks, and skips both preference writes.
			userTransactionDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				publishProgress(part[0]++,0);

				// A list missing from the document stays null and is skipped; an empty list
				// inserts nothing.
				if(userTransactions != null) {

					for (UserTransaction userTransaction : userTransactions) {
						userTransactionDao.create(userTransaction);
					}
				}

				publishProgress(part[0]++,100);

				if (merchants != null) {
					for (Merchant merchant : merchants) {
						merchantDao.create(merchant);
					}
				}

				publishProgress(part[0]++, 100);

				if (merchantIdentifiers != null) {
					for (MerchantIdentifier merchantIdentifier : merchantIdentifiers) {
						merchantIdentifierDao.create(merchantIdentifier);
					}
				}

				publishProgress(part[0]++, 100);

				if (msgTemplates != null) {
					for (MsgTemplate msgTemplate : msgTemplates) {
						msgTemplateDao.create(msgTemplate);
					}
				}

				publishProgress(part[0]++, 100);

				if (userAccounts != null) {
					for (UserAccount userAccount : userAccounts) {
						userAccountDao.create(userAccount);
					}
				}

				publishProgress(part[0]++, 100);

				if (userLocations != null) {
					for (UserLocation userLocation : userLocations) {
						userLocationDao.create(userLocation);
					}
				}

				publishProgress(part[0]++, 100);

				if (categories != null) {
					// The list is replaced by the result of Utils.populateUserOrderPriorityWeight
					// before insertion, and the field keeps that new list.
					categories = Utils.populateUserOrderPriorityWeight(categories);
					for (Category category : categories) {
						categoryDao.create(category);
						// A cloud file request with the user's id is sent only for categories
						// whose bucket name is custom and whose type is not other, both ignoring
						// case. Because equalsIgnoreCase is called on the literal, a null bucket
						// name fails the first test and a null type passes the second.
						if ("custom".equalsIgnoreCase(category.getBucketName()) && !"other".equalsIgnoreCase(category.getType())) {
							Utils.submitCategoryCloudFileRequest(connectionSource, category, user.getId(), true);
						}
					}
				}

				publishProgress(part[0]++, 100);

				if (userRecurringExpenses != null) {
					for (UserRecurringExpense userRecurringExpense : userRecurringExpenses) {
						userRecurringExpenseDao.create(userRecurringExpense);
					}
				}

				publishProgress(part[0]++, 100);

				if (userAlerts != null) {
					for (UserAlert userAlert : userAlerts) {
						userAlertDao.create(userAlert);
					}
				}

				publishProgress(part[0]++, 100);

				if (userBillers != null) {
					for (UserBiller userBiller : userBillers) {
						userBillerDao.create(userBiller);
					}
				}

				publishProgress(part[0]++, 100);

				if (userBills != null) {
					for (UserBill userBill : userBills) {
						userBillDao.create(userBill);
					}
				}

				publishProgress(part[0]++, 100);

				if (billers != null) {
					for (Biller biller : billers) {
						billerDao.create(biller);
					}
				}

				publishProgress(part[0]++, 100);

				// users are not restored; this step only advances the progress

				publishProgress(part[0]++, 100);

				if (userFeedbacks != null) {
					for (UserFeedback userFeedback : userFeedbacks) {
						userFeedbackDao.create(userFeedback);
					}
				}

				publishProgress(part[0]++, 100);

				if (banks != null) {
					for (Bank banks : banks) {
						bankDao.create(banks);
					}
				}

				publishProgress(part[0]++, 100);

				if (bankSmsTemplates != null) {
					for (BankSmsTemplate bankSmsTemplate : bankSmsTemplates) {
						bankSmsTemplateDao.create(bankSmsTemplate);
					}
				}

				publishProgress(part[0]++, 100);

				if (merchantCategories != null) {
					for (MerchantCategory merchantCategory : merchantCategories) {
						merchantCategoryDao.create(merchantCategory);
					}
				}

				publishProgress(part[0]++, 100);

				if (userNotifications != null) {
					for (UserNotification userNotification : userNotifications) {
						userNotificationDao.create(userNotification);
					}
				}

				publishProgress(part[0]++, 100);

				if (paymentTemplates != null) {
					for (PaymentTemplate paymentTemplate : paymentTemplates) {
						paymentTemplateDao.create(paymentTemplate);
					}
				}

				publishProgress(part[0]++, 100);
				if (billPaymentTransactionLogs != null) {
					for (BillPaymentTransactionLog billPaymentTransactionLog : billPaymentTransactionLogs) {
						billPaymentTransactionLogDao.create(billPaymentTransactionLog);
					}
				}

				publishProgress(part[0]++, 100);
				if (billerTypes != null) {
					for (BillerType billerType : billerTypes) {
						billerTypeDao.create(billerType);
					}
				}
				// Ends the batch as part 22, which reports 2200 and leaves the counter at 23.
				publishProgress(part[0]++, 100);


				return null;
            }
        });

        // Runs only after the batch returns, so preferences are written only when every row insert
        // has finished without an exception.
        Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : defaultBooleanPrefs.keySet()) {
            defaultEditor.putBoolean(key, defaultBooleanPrefs.get(key));
        }
        for (String key : defaultIntPrefs.keySet()) {
            defaultEditor.putInt(key, defaultIntPrefs.get(key));
        }
        for (String key : defaultLongPrefs.keySet()) {
            defaultEditor.putLong(key, defaultLongPrefs.get(key));
        }
        for (String key : defaultStringPrefs.keySet()) {
            defaultEditor.putString(key, defaultStringPrefs.get(key));
        }
        for (String key : defaultFloatPrefs.keySet()) {
            defaultEditor.putFloat(key, defaultFloatPrefs.get(key));
        }
        for (String key : defaultStringSetPrefs.keySet()) {
            defaultEditor.putStringSet(key, defaultStringSetPrefs.get(key));
        }
        // commit writes the default preferences synchronously, before the whizlib step begins.
        defaultEditor.commit();
      } catch (Exception e) {
        Log.e(TAG, "error restoring", e);
        throw e;
      }

      try {
        // Part 23 with 100 reports 2300 of 2400.
        publishProgress(part[0]++, 100);

        // Replayed in its own try, so the default preferences are already committed if this step
        // throws.
        Editor whizlibEditor = context.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE).edit();
        for (String key : whizlibBooleanPrefs.keySet()) {
            whizlibEditor.putBoolean(key, whizlibBooleanPrefs.get(key));
        }
        for (String key : whizlibIntPrefs.keySet()) {
            whizlibEditor.putInt(key, whizlibIntPrefs.get(key));
        }
        for (String key : whizlibLongPrefs.keySet()) {
            whizlibEditor.putLong(key, whizlibLongPrefs.get(key));
        }
        for (String key : whizlibStringPrefs.keySet()) {
            whizlibEditor.putString(key, whizlibStringPrefs.get(key));
        }
        for (String key : whizlibFloatPrefs.keySet()) {
            whizlibEditor.putFloat(key, whizlibFloatPrefs.get(key));
        }
        for (String key : whizlibStringSetPrefs.keySet()) {
            whizlibEditor.putStringSet(key, whizlibStringSetPrefs.get(key));
        }
        whizlibEditor.commit();
      } catch (Exception e) {
        Log.e(TAG, "error restoring", e);
        throw e;
      }

      try {
        // Part 24 with 100 reports 2400, the same total that backup's last step reaches.
        publishProgress(part[0]++, 100);
      } catch (Exception e) {
        Log.e(TAG, "error restoring", e);
        throw e;
      }
    }

    @SneakyThrows
    public static void restore(Context context, ConnectionSource connectionSource, User user, InputStream is, OnProgressUpdateListener onProgressUpdateListener) {
        try {
            Gson gson = getGson();
            // The InputStreamReader uses the platform default charset, like the OutputStreamWriter
            // in backup.
            JsonReader fileReader = new JsonReader(new InputStreamReader(is));
            AppData appData = gson.fromJson(fileReader, AppData.class);
            fileReader.close();

            appData.setOnProgressUpdateListener(onProgressUpdateListener);
            appData.restore(context, connectionSource, user);
        } catch(Exception e) {
            Log.e(TAG, "error in restoring data", e);
            throw e;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public List<BankSmsTemplate> getBankSmsTemplates() {
        return bankSmsTemplates;
    }

    public List<Bank> getBanks() {
        return banks;
    }

    public List<BillPaymentTransactionLog> getBillPaymentTransactionLogs() {
        return billPaymentTransactionLogs;
    }

    public List<BillerType> getBillerTypes() {
        return billerTypes;
    }

    public List<Biller> getBillers() {
        return billers;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<MerchantCategory> getMerchantCategories() {
        return merchantCategories;
    }

    public List<MerchantIdentifier> getMerchantIdentifiers() {
        return merchantIdentifiers;
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    public List<MsgTemplate> getMsgTemplates() {
        return msgTemplates;
    }

    public OnProgressUpdateListener getOnProgressUpdateListener() {
        return onProgressUpdateListener;
    }

    public List<PaymentTemplate> getPaymentTemplates() {
        return paymentTemplates;
    }

    public List<UserAccount> getUserAccounts() {
        return userAccounts;
    }

    public List<UserAlert> getUserAlerts() {
        return userAlerts;
    }

    public List<UserBiller> getUserBillers() {
        return userBillers;
    }

    public List<UserBill> getUserBills() {
        return userBills;
    }

    public List<UserFeedback> getUserFeedbacks() {
        return userFeedbacks;
    }

    public List<UserLocation> getUserLocations() {
        return userLocations;
    }

    public List<UserNotification> getUserNotifications() {
        return userNotifications;
    }

    public List<UserRecurringExpense> getUserRecurringExpenses() {
        return userRecurringExpenses;
    }

    public List<UserTransaction> getUserTransactions() {
        return userTransactions;
    }

    /**
     * backup passes the first element of this list to SyncUtils.syncCloudFiles. restore inserts no
     * users from it.
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     * The int taken from Utils.getAppVersion when the backup was made.
     */
    public int getVersion() {
        return version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBankSmsTemplates(List<BankSmsTemplate> bankSmsTemplates) {
        this.bankSmsTemplates = bankSmsTemplates;
    }

    public void setBanks(List<Bank> banks) {
        this.banks = banks;
    }

    public void setBillPaymentTransactionLogs(List<BillPaymentTransactionLog> billPaymentTransactionLogs) {
        this.billPaymentTransactionLogs = billPaymentTransactionLogs;
    }

    public void setBillerTypes(List<BillerType> billerTypes) {
        this.billerTypes = billerTypes;
    }

    public void setBillers(List<Biller> billers) {
        this.billers = billers;
    }

    /**
     * restore replaces this field with the list returned by Utils.populateUserOrderPriorityWeight
     * before inserting categories.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setMerchantCategories(List<MerchantCategory> merchantCategories) {
        this.merchantCategories = merchantCategories;
    }

    public void setMerchantIdentifiers(List<MerchantIdentifier> merchantIdentifiers) {
        this.merchantIdentifiers = merchantIdentifiers;
    }

    public void setMerchants(List<Merchant> merchants) {
        this.merchants = merchants;
    }

    public void setMsgTemplates(List<MsgTemplate> msgTemplates) {
        this.msgTemplates = msgTemplates;
    }

    /**
     * Must be called before the private backup or restore runs for progress to be seen. Leaving it
     * null turns publishProgress into a no-op.
     */
    public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
        this.onProgressUpdateListener = onProgressUpdateListener;
    }

    public void setPaymentTemplates(List<PaymentTemplate> paymentTemplates) {
        this.paymentTemplates = paymentTemplates;
    }

    public void setUserAccounts(List<UserAccount> userAccounts) {
        this.userAccounts = userAccounts;
    }

    public void setUserAlerts(List<UserAlert> userAlerts) {
        this.userAlerts = userAlerts;
    }

    public void setUserBillers(List<UserBiller> userBillers) {
        this.userBillers = userBillers;
    }

    public void setUserBills(List<UserBill> userBills) {
        this.userBills = userBills;
    }

    public void setUserFeedbacks(List<UserFeedback> userFeedbacks) {
        this.userFeedbacks = userFeedbacks;
    }

    public void setUserLocations(List<UserLocation> userLocations) {
        this.userLocations = userLocations;
    }

    public void setUserNotifications(List<UserNotification> userNotifications) {
        this.userNotifications = userNotifications;
    }

    public void setUserRecurringExpenses(List<UserRecurringExpense> userRecurringExpenses) {
        this.userRecurringExpenses = userRecurringExpenses;
    }

    public void setUserTransactions(List<UserTransaction> userTransactions) {
        this.userTransactions = userTransactions;
    }

    /**
     * The list set here is written by backup's Gson pass, but restore creates no rows from it.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
