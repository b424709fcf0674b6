package com.branevex.cache;

import android.content.Context;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The master data (banks, billers, biller types, categories) held in memory once read from the
 * database, with the lookups the screens and services make on it. reload() (or clearing it through
 * CacheHelper) makes the next reader see what changed in the database.
 */
public final class MasterDataCache {

    private static final String TAG = "MasterDataCache";

    private static volatile MasterDataCache instance;

    /** An input of a bank SMS template's message syntax: [<CODE:last4>], see readMessageSyntax. */
    private static final Pattern SMS_INPUT = Pattern.compile("(\\[)?<([A-Za-z]+)(?::(last)?(\\d+))?>\\]?");

    private final Context context;

    /** Keyed by bank name, any case. */
    private Map<String, Bank> banks = new CaseInsensitiveMap<Bank>();
    /** Keyed by id, alias (vendor), normalized name and name, any case. */
    private Map<String, Biller> billers = new CaseInsensitiveMap<Biller>();
    private final List<Biller> billerList = new ArrayList<Biller>();
    private final Map<String, BillerType> billerTypes = new LinkedHashMap<String, BillerType>();
    /** Keyed by category id, any case. */
    private Map<String, Category> categories = new CaseInsensitiveMap<Category>();
    /** Per type ("expense", "transfer-in", ...): categories keyed by name, any case. */
    private final Map<String, Map<String, Category>> categoriesByType = new HashMap<String, Map<String, Category>>();
    private final ArrayList<Date> timePeriods = new ArrayList<Date>();
    private final Map<String, Contact> contactsByPhone = new HashMap<String, Contact>();
    private boolean cashForwardEnabled = false;

    private MasterDataCache(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MasterDataCache getInstance(Context context) {
        return getInstance(context, false);
    }

    /** With reload, the cache is read again from the database first. */
    public static MasterDataCache getInstance(Context context, boolean reload) {
        MasterDataCache cache = instance;
        if (cache == null || reload) {
            load(context, reload);
            cache = instance != null ? instance : new MasterDataCache(context);
        }
        return cache;
    }

    /** Reads the cache from the database, unless it is already loaded and force is false. */
    public static synchronized void load(Context context, boolean force) {
        if (instance != null && !force) {
            return;
        }
        DataHelper helper = null;
        try {
            helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
            initialize(context, helper.getConnectionSource(), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error loading master data", e);
        } finally {
            if (helper != null) {
                BraneVexHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Reads the cache through connectionSource; the banks (by name) and categories (by id) also
     * go into the maps given, when they aren't null.
     */
    public static synchronized void initialize(Context context, ConnectionSource connectionSource,
                                               Map<String, Bank> banksByName, Map<String, Category> categoriesById) {
        MasterDataCache cache = new MasterDataCache(context);
        cache.read(connectionSource);
        instance = cache;
        if (banksByName != null) {
            banksByName.putAll(cache.banks);
        }
        if (categoriesById != null) {
            categoriesById.putAll(cache.categories);
        }
    }

    /** Forgets the cache; the next getInstance reads it again. */
    public static synchronized void clear() {
        instance = null;
    }

    public void reload() {
        load(context, true);
    }

    private void read(ConnectionSource cs) {
        try {
            for (Bank bank : DaoFactory.getBankDao(cs).queryForAll()) {
                if (bank.getName() != null) {
                    banks.put(bank.getName(), bank);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading banks", e);
        }
        try {
            // each bank's SMS banking templates (balance check and the like), by the bank's id
            for (BankSmsTemplate template : DaoFactory.getBankSmsTemplateDao(cs).queryForAll()) {
                for (Bank bank : banks.values()) {
                    if (bank.getId() != null && bank.getId().equals(template.getBankId())) {
                        readMessageSyntax(template);
                        bank.addSmsTemplate(template);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading bank sms templates", e);
        }
        try {
            for (Biller biller : DaoFactory.getBillerDao(cs).queryForAll()) {
                billerList.add(biller);
                putBiller(biller.getName(), biller);
                putBiller(biller.getNormalizedName(), biller);
                if (biller.getAlias() != null) {
                    for (String alias : biller.getAlias().split(",")) {
                        putBiller(alias.trim(), biller);
                    }
                }
                putBiller(biller.getId(), biller);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading billers", e);
        }
        try {
            List<BillerType> types = DaoFactory.getBillerTypeDao(cs).queryForAll();
            Collections.sort(types, new Comparator<BillerType>() {
                @Override
                public int compare(BillerType a, BillerType b) {
                    return a.getOrder() - b.getOrder();
                }
            });
            for (BillerType type : types) {
                billerTypes.put(String.valueOf(type.getId()), type);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading biller types", e);
        }
        try {
            for (Category category : DaoFactory.getCategoryDao(cs).queryForAll()) {
                categories.put(category.getCategoryId(), category);
                String type = category.getType() != null ? category.getType().toLowerCase() : "expense";
                Map<String, Category> byName = categoriesByType.get(type);
                if (byName == null) {
                    byName = new CaseInsensitiveMap<Category>();
                    categoriesByType.put(type, byName);
                }
                if (category.getName() != null) {
                    byName.put(category.getName(), category);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading categories", e);
        }
        try {
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
            Date first = dao.getMinDate("txn_date");
            Date month = DateUtils.startOfMonth(first != null ? first : new Date());
            Date now = new Date();
            while (!month.after(now)) {
                timePeriods.add(month);
                month = DateUtils.addMonths(month, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading time periods", e);
            timePeriods.add(DateUtils.startOfMonth(null));
        }
        try {
            for (Contact contact : DaoFactory.getContactDao(cs).queryForAll()) {
                if (StringUtils.isNotEmpty(contact.getPhoneNumber())) {
                    contactsByPhone.put(contact.getPhoneNumber(), contact);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading contacts", e);
        }
        try {
            AppProperty property = DaoFactory.getAppPropertyDao(cs).queryForId("cash.forward.enabled");
            cashForwardEnabled = property != null && "true".equalsIgnoreCase(property.getValue());
            String testers = DaoFactory.getAppPropertyDao(cs).getString("tester.emails");
            Utils.TESTER_EMAILS.clear();
            for (String email : StringUtils.isNotEmpty(testers) ? testers.split(",") : new String[0]) {
                Utils.TESTER_EMAILS.add(email.trim().toLowerCase(Locale.ENGLISH));
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading app properties", e);
        }
    }

    /**
     * The command and the inputs of a template's message syntax, e.g. "BAL <BAN:last4> [<SPIN>]": the
     * command is the text before the first input; each input is a code in angle brackets, with
     * ":4" for its digit count or ":last4" for the last digits, and is optional in square brackets.
     */
    private static void readMessageSyntax(BankSmsTemplate template) {
        String syntax = template.getMessageSyntax();
        if (syntax == null) {
            return;
        }
        Matcher input = SMS_INPUT.matcher(syntax);
        template.setSmsCommand(input.find() ? syntax.substring(0, input.start()).trim() : syntax.trim());
        input.reset();
        while (input.find()) {
            template.addToSmsCommandPattern(new SmsCommandPattern(input.group(), input.group(1) != null,
                    input.group(2), input.group(4) != null ? Integer.parseInt(input.group(4)) : 0, input.group(3) != null));
        }
    }

    private void putBiller(String key, Biller biller) {
        if (StringUtils.isNotEmpty(key) && !billers.containsKey(key)) {
            billers.put(key, biller);
        }
    }

    /**
     * Adds tx to a list held newest first (by transaction date), at its place, unless the list
     * holds it already.
     */
    public static void addTransaction(List<UserTransaction> txns, UserTransaction tx) {
        if (txns == null || tx == null) {
            return;
        }
        for (UserTransaction t : txns) {
            if (t.getId() == tx.getId() && t.getId() > 0) {
                return;
            }
        }
        Date d = tx.getTxnDate();
        int i = 0;
        while (i < txns.size() && d != null && txns.get(i).getTxnDate() != null && txns.get(i).getTxnDate().after(d)) {
            i++;
        }
        if (d == null) {
            i = txns.size();
        }
        txns.add(i, tx);
    }

    // ---------------------------------------------------------------- banks and billers

    /** Banks by name, any case. */
    public Map<String, Bank> getBanks() {
        return banks;
    }

    /** Billers by id, alias (the vendor that SMS name), normalized name or name, any case. */
    public Map<String, Biller> getBillers() {
        return billers;
    }

    /** The billers whose bill types include the given one. */
    public List<Biller> getBillersByType(int billerTypeId) {
        List<Biller> list = new ArrayList<Biller>();
        String id = String.valueOf(billerTypeId);
        for (Biller biller : billerList) {
            if (biller.getBillTypeIds() != null) {
                for (String t : biller.getBillTypeIds().split(",")) {
                    if (id.equals(t.trim())) {
                        list.add(biller);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public BillerType getBillerType(String billerTypeId) {
        return billerTypeId != null ? billerTypes.get(billerTypeId.trim()) : null;
    }

    /** The biller types in their display order. */
    public List<BillerType> getBillerTypes() {
        return new ArrayList<BillerType>(billerTypes.values());
    }

    // ---------------------------------------------------------------- categories

    /** Categories by category id, any case. */
    public Map<String, Category> getCategoryMap() {
        return categories;
    }

    /** The categories of a type ("expense", "transfer-in", ...) by name, any case. */
    public Map<String, Category> getCategoriesByType(String type) {
        Map<String, Category> byName = type != null ? categoriesByType.get(type.toLowerCase()) : null;
        return byName != null ? byName : new CaseInsensitiveMap<Category>();
    }

    /** The categories of a type, as a new list. */
    public List<Category> getCategoryListByType(String type) {
        return new ArrayList<Category>(getCategoriesByType(type).values());
    }

    /** The categories of a bucket ("default", "extra", "custom"), as a new list. */
    public List<Category> getCategoriesByBucket(String bucketName) {
        List<Category> list = new ArrayList<Category>();
        for (Category category : categories.values()) {
            if (bucketName != null && bucketName.equalsIgnoreCase(category.getBucketName())) {
                list.add(category);
            }
        }
        return list;
    }

    /** The name of a category id; null when there is no such category. */
    public String getCategoryName(String categoryId) {
        Category category = categoryId != null ? categories.get(categoryId) : null;
        return category != null ? category.getName() : null;
    }

    /** The id of the category with this name and type; null when there is none. */
    public String getCategoryKey(String name, String type) {
        Category category = name != null ? getCategoriesByType(type).get(name) : null;
        return category != null ? category.getCategoryId() : null;
    }

    /** As getCategoryKey, but the default category's id when there is no such category. */
    public String getDefaultCategoryId(String name, String type) {
        String key = getCategoryKey(name, type);
        if (key == null) {
            Category def = getDefaultCategory();
            key = def != null ? def.getCategoryId() : null;
        }
        return key;
    }

    /** The "Unknown" expense category, which holds what has no category of its own. */
    public Category getDefaultCategory() {
        return getCategoriesByType("expense").get("unknown");
    }

    // ---------------------------------------------------------------- other

    /** The first day of each month from the oldest transaction's month to this one, oldest first. */
    public ArrayList<Date> getTimePeriods() {
        return timePeriods;
    }

    /** The contact with this phone number (the number as stored, or its last ten digits). */
    public Contact getContactByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        Contact contact = contactsByPhone.get(phone);
        if (contact == null) {
            String digits = phone.replaceAll("[^0-9]", "");
            String tail = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
            for (Map.Entry<String, Contact> e : contactsByPhone.entrySet()) {
                if (tail.length() == 10 && e.getKey().replaceAll("[^0-9]", "").endsWith(tail)) {
                    return e.getValue();
                }
            }
        }
        return contact;
    }

    public boolean isCashForwardEnabled() {
        return cashForwardEnabled;
    }
}
