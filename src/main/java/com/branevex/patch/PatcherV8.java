/*
 * Repairs stored transactions and account balances in one pass over all transactions. First it
 * maps every account by id and saves the last transaction's message time to preferences. Then, for
 * each transaction, it normalizes the sender address and msg id, moves the transaction date to the
 * message's year, and sets the matched account's balance from the first transaction that carries
 * balance figures. Changed transactions and all accounts are written back together at the end, so
 * an exception before that point leaves the rows unchanged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV8 extends BasePatcher {

    public static final String TAG = "PatcherV8";

    /**
     * Copies balance figures from a transaction onto an account. It returns true only when at
     * least one of balance, available limit, credit limit or outstanding is non-zero. For a credit
     * card, later rules override earlier ones: outstanding 300, credit limit 1000 and available
     * 700 give current balance -300 and then 700-1000 = -300, and current outstanding 700 and then
     * 1000-300 = 700. Other accounts take the balance, and pass it with the transaction date to
     * the parent account when the parent is in the map.
     */
    private boolean updateBalance(final HashMap<String, UserAccount> map, final UserAccount acc,
                               final UserTransaction txn) {
        if(txn.getBalance() != 0 || txn.getAvailableLimit() != 0 || txn.getCreditLimit() != 0
                || txn.getOutstanding() != 0) {

            if("credit-card".equalsIgnoreCase(acc.getType())) {
                if(txn.getOutstanding() != 0) {
                    acc.setCurrentBalance(txn.getOutstanding() * -1);
                }
                if(txn.getAvailableLimit() != 0) {
                    acc.setCurrentOutstanding(txn.getAvailableLimit());
                }
                if(txn.getCreditLimit() != 0 && txn.getOutstanding() != 0) {
                    acc.setCurrentOutstanding(txn.getCreditLimit() - txn.getOutstanding());
                }
                if(txn.getAvailableLimit() != 0 && txn.getCreditLimit() != 0) {
                    acc.setCurrentBalance(txn.getAvailableLimit() - txn.getCreditLimit());
                }
            }
            else {
                acc.setCurrentBalance(txn.getBalance());
                UserAccount parent = null;
                if(null != acc.getParentAccountId()) {
                    parent = map.get(acc.getParentAccountId());
                }
                if(null != parent) {
                    parent.setCurrentBalance(txn.getBalance());
                    parent.setDateCurrentUpdated(txn.getTxnDate());
                }
            }

            acc.setDateCurrentUpdated(txn.getTxnDate());

            return true;
        }

        return false;
    }

    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if(null != connectionSource) {
            try {
                final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
                // list and map hold the same account objects, so balance changes made through the
                // map are saved when every object in list is updated in the batch.
                final List<UserAccount> list = userAccountDao.queryForAll();
                final HashMap<String, UserAccount> map = new HashMap<>();
                for(UserAccount v : list) {
                    map.put(v.getId(), v);
                }

                final UserTransactionDao userTransactionDao =
                        DaoFactory.getUserTransactionDao(connectionSource);

                final UserTransaction lastTxn = userTransactionDao.getLastTxn();
                if(null != lastTxn) {
                    // Saved under "lpst" as the message date of the last transaction, in
                    // milliseconds.
                    final long lastProcessedSmsTs = lastTxn.getDate().getTime();
                    Utils.putLong(context, "lpst", lastProcessedSmsTs);
                }

                final List<UserTransaction> txns = userTransactionDao.getAllTxns();
                final ArrayList<UserTransaction> updateTxnList = new ArrayList<>();
                final HashMap<String, Double> balanceMap = new HashMap<>();
                for(final UserTransaction txn : txns) {
                    boolean add = false;
                    String msg = txn.getMsg();
                    String pt = txn.getMsgTemplateId();
                    if(null != msg && msg.length() > 0 && (null == pt || pt.length() == 0)) {
                        String addr = txn.getAddress();
                        if(null != addr && addr.length() > 0) {
                            // The raw address is kept as the original address even when
                            // normalization leaves it unchanged.
                            txn.setOriginalAddress(addr);
                            final String na = Utils.getNormalizedAddress(addr);
                            if(!na.equalsIgnoreCase(addr)) {
                                txn.setAddress(na);
                                String msgId = txn.getMsgId();
                                // The address at the start of the msg id is replaced by the
                                // normalized one and the rest is kept: "VM-ABC-1400-7" with
                                // normalized "ABC" becomes "ABC-1400-7", "VM-ABC--1400-7" (negative
                                // hash) "ABC--1400-7". Any other id is rebuilt from parts 1 and 2;
                                // fewer than three parts throws, ending the patch before the batch
                                // write.
                                String[] parts = msgId.split("-");
                                txn.setMsgId(msgId.startsWith(addr + "-") ? na + msgId.substring(addr.length())
                                        : na + "-" + parts[1] + "-" + parts[2]);
                                // The old msg id is marked for delete, not the rebuilt one.
                                Utils.markForDelete(getContext(), "txns_marked_for_delete",
                                        msgId);
                                add = true;
                            }
                        }
                    }

                    // align the transaction year with the year of the message date
                    if(null != txn.getDate() && null != txn.getTxnDate()) {
                        final int sy = DateUtils.getYear(txn.getDate());
                        final Date originalTxnDate = txn.getTxnDate();
                        final int oy = DateUtils.getYear(originalTxnDate);
                        if(sy != oy) {
                            final Calendar ct = Calendar.getInstance();
                            ct.setTime(originalTxnDate);
                            // Only the year changes; month, day and time stay. A 29 February moved
                            // into a non-leap year becomes 1 March under the default lenient
                            // calendar.
                            ct.set(Calendar.YEAR, sy);
                            txn.setTxnDate(ct.getTime());
                            add = true;
                        }
                    }

                    String aid = txn.getAccountId();
                    if(null != aid && aid.length() > 0) {
                        UserAccount acc = map.get(aid);
                        // If the id is not in the map, the first account of the same bank whose id
                        // ends in the same last three characters is used, ignoring case. For
                        // example, transaction account "X-123" matches account "Y-123".
                        if(null == acc) {
                            for(UserAccount v : map.values()) {
                                String b = v.getBankName();
                                String t = v.getType();
                                if(b.equalsIgnoreCase(txn.getBankName())) {
                                    String sid = v.getId().substring(v.getId().length() - 3);
                                    String sa = aid.substring(aid.length() - 3);
                                    if(sid.equalsIgnoreCase(sa)) {
                                        acc = v;
                                        break;
                                    }
                                }
                            }
                        }
                        // balanceMap is keyed by the transaction's account id, so only the first
                        // transaction per id that has balance figures sets the balance. A
                        // transaction without figures leaves the key absent, so a later one can
                        // still set it.
                        Double lb = balanceMap.get(aid);
                        if(null != acc && null == lb) {
                            if(updateBalance(map, acc, txn)) {
                                balanceMap.put(aid, txn.getBalance());
                            }
                        }
                    }

                    if(add) {
                        updateTxnList.add(txn);
                    }
                }
                // Every account is updated, not only the changed ones, together with the changed
                // transactions, in one callBatchTasks call.
                userTransactionDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for(UserTransaction v : updateTxnList) {
                            userTransactionDao.update(v);
                        }
                        for(UserAccount v : list) {
                            userAccountDao.update(v);
                        }
                        return null;
                    }
                });
            }
            catch (Exception e) {
                Log.e(TAG, "error applying patch - venus124", e);
            }
        }
    }

}
