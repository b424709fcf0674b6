/*
 * Builds, for its subclasses, the list of billers to show, their bills and their payment templates
 * from ORMLite DAOs. loadData keeps active billers allowed by the AccountFilter business or
 * personal setting whose latest bill has a non-negative total. It attaches each bill's biller and
 * transactions, then sorts the billers. It then queries payment templates for the collected biller
 * ids. refreshData groups those templates by biller id, and resetData clears the collections. The
 * dataLoaded flag is set false by loadData and left for subclasses to set true.
 */
package com.branevex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class UserBillBaseFragment extends BaseFragment {

    protected UserBillerDao billerDao;

    /**
     * Holds the distinct, non-empty biller id strings of the kept billers, and is the key list for
     * the template query.
     */
    protected ArrayList<String> billerIds = new ArrayList<>();

    /**
     * True when an AccountFilter instance exists and has at least one selected account or bank
     * account.
     */
    protected boolean hasFilters = false;

    /**
     * Keyed by UserBiller.getId(), and holds entries only for billers added to billers.
     */
    protected SparseArray<List<UserBill>> billsByBiller = new SparseArray();

    protected ArrayList<UserBiller> billers = new ArrayList<>();

    /**
     * Formats as day and short month, for example "05 Mar", in the default locale because no
     * Locale is given.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    /**
     * Stays null until a template query succeeds.
     */
    protected List<PaymentTemplate> templates = null;

    protected Map<String, List<PaymentTemplate>> templatesByBiller = new CaseInsensitiveMap<List<PaymentTemplate>>();

    protected BillListener listener = null;

    protected boolean dataLoaded = false;

    /**
     * The map is cleared first so repeated refreshes do not add the same template twice. For
     * example, templates A and B for biller X and C for biller Y give X→[A,B] and Y→[C].
     */
    protected void refreshData() {

        // fill the templates by biller map
        templatesByBiller.clear();

        if(templates != null && templates.size() > 0) {
            for(PaymentTemplate tmpl : templates) {
                List<PaymentTemplate> tmps = templatesByBiller.get(tmpl.getBillerId());
                if(tmps == null) {
                    tmps = new ArrayList<>();
                    templatesByBiller.put(tmpl.getBillerId(), tmps);
                }
                tmps.add(tmpl);
            }
        }

    }





    public final void setListener(BillListener l) {
        listener = l;
    }

    @Override
    protected void resetData() {
        super.resetData();

        billers.clear();
        billsByBiller.clear();
        billerIds.clear();

        // templates can still be null here if no template query has run.
        if(templates != null) {
            templates.clear();
        }

    }


    @Override
    protected void loadData() {

        // Without an activity nothing is touched, and dataLoaded keeps its value.
        if(this.getActivity() == null) {
            return;
        }

        dataLoaded = false;

        ConnectionSource conn = this.getConnection();
        // A missing connection leaves the previous data in place, but dataLoaded is already false.
        if(conn == null) {
            return;
        }

        try {
            UserBillDao billDao = (UserBillDao) DaoFactory.getUserBillDao(conn);
            billerDao = (UserBillerDao) DaoFactory.getUserBillerDao(conn, true);
            UserTransactionDao txnDao = (UserTransactionDao) DaoFactory.getUserTransactionDao(conn);

            // This clears again, apart from resetData, so a reload without a reset does not append
            // duplicates.
            billers.clear();
            billsByBiller.clear();
            billerIds.clear();

            AccountFilter accf = AccountFilter.getInstance();
            boolean filters = accf != null && (accf.getSelectedAccounts().size() > 0 || accf.getSelectedBankAccounts().size() > 0);
            hasFilters = filters;

            List<UserBiller> allbils = (List<UserBiller>) billerDao.queryForAll();

            if(allbils.size() > 0) {

                for(UserBiller bil : allbils) {

                    String sl = bil.getSystemLabel();
                    // A biller counts as business only when its system label equals "business",
                    // ignoring case; an empty label counts as personal.
                    boolean bacc = StringUtils.isNotEmpty(sl) ? sl.equalsIgnoreCase("business") : false;
                    // Inactive billers are never added. With no filter instance, every active
                    // biller passes. Otherwise business billers need includesBusiness and the rest
                    // need includesPersonal.
                    boolean badd = bil.isActive() ? (accf != null ? ((bacc && accf.includesBusiness()) || (!bacc && accf.includesPersonal())) : true) : false;

                    if(badd) {

                        List<UserBill> bills = (List<UserBill>) billDao.getBillsForBiller(bil.getId());

                        // Billers with no bills are skipped entirely.
                        if(bills.size() > 0) {
                            UserBill laBill = billDao.getLatestBill(bil.getId());
                            // A biller is listed only if its latest bill exists with a total of at
                            // least 0.0. Its bills still get their biller and transactions
                            // attached below either way.
                            if((laBill != null) && (laBill.getTotalAmount() >= 0.0)) {
                                billers.add(bil);

                                if(StringUtils.isNotEmpty(bil.getBillerId())) {
                                    // contains keeps billerIds free of duplicates when several
                                    // billers share one biller id.
                                    if(!billerIds.contains(bil.getBillerId())) {
                                        billerIds.add(bil.getBillerId());
                                    }
                                }

                                billsByBiller.put(bil.getId(), bills);
                            }

                            for(UserBill ub : bills) {
                                ub.setUserBiller(bil);
                                // Only ids above zero are looked up; any other value leaves that
                                // transaction unset.
                                if(ub.getOnTransactionId() > 0) {
                                    ub.setOnTransaction(txnDao.queryForId(ub.getOnTransactionId()));
                                }
                                if(ub.getOffTransactionId() > 0) {
                                    ub.setOffTransaction(txnDao.queryForId(ub.getOffTransactionId()));
                                }
                            }
                        }
                    }

                }
            }

            Log.i("UserBillBaseFragment", "loaded biller list: " + billers.size());

            // sort the billers
            Date topd = DateUtils.addDays(DateUtils.startOfDay(null), -60);
            // The reverse of BillDateComparator sorts billers in descending order. The comparator
            // gets a cutoff of DateUtils.startOfDay(null) moved back 60 days.
            Collections.sort(billers, Collections.reverseOrder(new BillDateComparator(this, topd)));

        } catch (Exception e) {
            // A failure partway leaves billers, billsByBiller and billerIds partly filled, and the
            // template step still runs.
            Log.e("UserBillBaseFragment", "error initializing bills", e);
        }

        try {
            PaymentTemplateDao payDao = DaoFactory.getPaymentTemplateDao(conn);

            // With no biller ids the method returns early, and templates keeps whatever it held
            // before.
            if(billerIds.size() <= 0) {
                return;
            }

            templates = (List<PaymentTemplate>) payDao.getTemplates(billerIds);

        } catch(Exception e) {
            Log.e("UserBillBaseFragment", "error initializing payment templates", e);
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One category icon serves as the loading, empty-URI and failure image. Images are cached
        // in memory and on disk, and RGB_565 uses 2 bytes per pixel with no alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_cat_billsutilities)
                .showImageForEmptyUri(R.drawable.icon_cat_billsutilities)
                .showImageOnFail(R.drawable.icon_cat_billsutilities)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


}
