/*
 * Shows one split account's transactions for one calendar month as a list of cards. onCreateView
 * reads the account id and a period start time from the arguments. loadData queries the split
 * transactions between me and that account within that month, then attaches to each one its data
 * row, the account, my contact and its linked user transaction. refreshView turns each enriched
 * transaction into a row through createTransactionView. The splitGroupMembers map is filled by
 * loadData and read by createTransactionView, so rows can only be built after a load, and tapping
 * a row's text or icon leads to openTransaction.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitAccountTransactionsOfAMonthFragment extends BaseFragment{
	CardView mainContainer;
	LinearLayout transactionList;
	TextView noTxnsMessage;
	TextView periodDetails;
	/**
	 * Pattern for row dates: two-digit day, short month name and four-digit year.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	List<SplitTransaction> splitTransactions;
	
	UserAccount userAccount;
    SplitGroupMemberDao splitGroupMemberDao;
    UserAccountDao userAccountDao;
    UserTransactionDao userTransactionDao;
    ContactDao contactDao;
    SplitTransactionDao splitTransactionDao;
    SplitTransactionDataDao splitTransactionDataDao;
    String userAccountId;
    Long periodBeginDate;
    ProgressBar progressBar;
    /**
     * Cache of group members keyed by split group id. loadData adds an entry only when the key is
     * missing and never removes one, so later reloads reuse members fetched earlier.
     */
    Map<String, List<SplitGroupMember>> splitGroupMembers = new HashMap<String, List<SplitGroupMember>>(); 
    Contact meContact;
    private boolean initialized=true;
    private Context activity;
    
    @Override
    protected final void loadData() {
        try {
        	// init the Daos once
            if(splitTransactionDataDao==null) {
                splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
                userAccountDao = DaoFactory.getUserAccountDao(getConnection());
                userTransactionDao = DaoFactory.getUserTransactionDao(getConnection());
                contactDao = DaoFactory.getContactDao(getConnection());
                splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
                splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
                
                meContact = contactDao.getFirstMeContact();
                userAccount = userAccountDao.queryForId(userAccountId);
            }
            
            meContact = contactDao.getFirstMeContact();
            // PeriodUtils turns periodBeginDate into the start and end of its month, and the DAO
            // is asked for transactions by my phone number and this account's id between those
            // bounds.
            splitTransactions = splitTransactionDao.getByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId(),
                    PeriodUtils.getPeriodStart("month", new Date(periodBeginDate)),
                    PeriodUtils.getPeriodEnd("month", new Date(periodBeginDate)));
            
            // create list of split transactions
            if(splitTransactions != null){
            	// Step1: fetch and attach relevant data to each split txn
                for(SplitTransaction splitTransaction : splitTransactions) {
                    // Each transaction's data row is looked up by its id, and the members of its
                    // group are fetched only the first time that group id is seen.
                    SplitTransactionData splitTransactionData = splitTransactionDataDao.queryForId(splitTransaction.getSplitTransactionDataId());
                    if(splitGroupMembers.get(splitTransactionData.getSplitGroupId()) == null) {
                        List<SplitGroupMember> members = splitGroupMemberDao.getBySplitGroupId(splitTransactionData.getSplitGroupId());
                        splitGroupMembers.put(splitTransactionData.getSplitGroupId(), members);
                    }

                    // The linked user transaction id is stored on the data row, and the date,
                    // data, account and me contact are copied onto the split transaction so that
                    // createTransactionView needs no database access.
                    int userTxnId =  userTransactionDao.getUserTxnIdBySplitTransactionDataId(splitTransactionData.getSplitTransactionDataId());
                    splitTransactionData.setUserTransactionId(userTxnId);
                    splitTransaction.setTransactionDate(splitTransactionData.getTransactionDate());
                    splitTransaction.setSplitTransactionData(splitTransactionData);
                    splitTransaction.setUserAccount(userAccount);
                    splitTransaction.setMeContact(meContact);
                }
                
                // Step2: fetch and attach primary transactions that we need to show to the split txn data
                for(SplitTransaction splitTransaction : splitTransactions) {
                    String splitTransactionDataId = splitTransaction.getSplitTransactionDataId();
                    // openTransaction checks this value for null to choose between opening the
                    // editor and showing the link dialog.
                    splitTransaction.setUserTransaction(userTransactionDao.getSpliTxn(splitTransactionDataId));
                }
            }              
        } catch (Exception ex) {
            // Any failure is logged and swallowed. splitTransactions then keeps whatever it held,
            // possibly only partly enriched, and refreshView still renders it.
            Log.e("SATransactionsFragment", "", ex);
        }
    }

    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	this.activity = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.split_fragment_transactions_account, container, false);
        mainContainer = (CardView) rootView.findViewById(R.id.mainContainer);
        noTxnsMessage = (TextView) rootView.findViewById(R.id.no_txns_msg);
        periodDetails = (TextView) rootView.findViewById(R.id.period_details);
        transactionList = (LinearLayout) rootView.findViewById(R.id.transactionList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Both arguments must be present before loadData runs, because it builds the month range
        // from periodBeginDate and loads the account by userAccountId; a missing long reads as 0.
        userAccountId = getArguments().getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");
        periodBeginDate = getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE");
        Log.d("SATransactionsFragment", "begDate:" + new Date(periodBeginDate) + ", userAccountId:" + userAccountId);
        return rootView;
    }
    
    private View createTransactionView(SplitTransaction splitTransaction) {
    	// item view click listener
    	View.OnClickListener itemClickListener = new TransactionItemClickListener(this, splitTransaction);
    	Context activity = getActivity();
    	
    	LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(getActivity());
    	View txnView = inflater.inflate(R.layout.split_fragment_transactions_account_item, transactionList, false);
    	
    	View container = txnView.findViewById(R.id.split_txn_container);
    	ImageView categoryIcon = (ImageView)txnView.findViewById(R.id.txn_category_icon);
    	TextView categoryName = (TextView)txnView.findViewById(R.id.txn_category_name);
    	TextView whoOwes = (TextView)txnView.findViewById(R.id.whoOwes);
        TextView whoPaid = (TextView)txnView.findViewById(R.id.whoPaid);
        TextView txnDate = (TextView)txnView.findViewById(R.id.txnDate);
        TextView paidFor = (TextView)txnView.findViewById(R.id.paidFor);
        View groupInfoContainer = txnView.findViewById(R.id.groupInfoContainer);
        View groupName = txnView.findViewById(R.id.groupName);
        TextView spendAmount = (TextView)txnView.findViewById(R.id.spendAmount);
        TextView splitAmount = (TextView)txnView.findViewById(R.id.splitAmount);
        LinearLayout txnSeparator = (LinearLayout) txnView.findViewById(R.id.line_2);
        View bottomSeparator = txnView.findViewById(R.id.bottom_separator);
        
        whoOwes.setOnClickListener(itemClickListener);
        spendAmount.setOnClickListener(itemClickListener);
        splitAmount.setOnClickListener(itemClickListener);
        paidFor.setOnClickListener(itemClickListener);
        whoPaid.setOnClickListener(itemClickListener);
        categoryIcon.setOnClickListener(itemClickListener);
        categoryName.setOnClickListener(itemClickListener);
        
        // get the category icon
        MasterDataCache dataCache = MasterDataCache.getInstance(activity);
        Category category = dataCache.getCategoryMap().get(splitTransaction.getSplitTransactionData().getCategoryId());
        Drawable catIconDrawable = null;
        
        // Customized categories load their icon from a file named icon_cat_ plus the icon file
        // name through IconFileManager; all other categories resolve a bundled drawable by name.
        if((category != null) && (category.isCustomized())) {
        	IconFileManager iconFileManager = new IconFileManager(activity);
            File categoryIconFile = iconFileManager.getFile("icon_cat_" + category.getIconFileName(), false);

            if(categoryIconFile!=null && categoryIconFile.exists()) {
                catIconDrawable  = Drawable.createFromPath(categoryIconFile.getPath());
            }
        } else {
            // Characters outside a-z and 0-9 are stripped from the icon name before the prefix is
            // joined, so fast_food becomes icon_cat_fastfood; a null category looks up
            // icon_cat_unknown. getIdentifier returns 0 when no drawable has that name.
            String fileName = "icon_cat_" + ((category != null) ? category.getIconFileName() : "unknown").replaceAll("[^a-z0-9]+", "");
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier(fileName, "drawable", activity.getPackageName());

            if (resourceId != 0) {
                catIconDrawable = resources.getDrawable(resourceId);
            }
        }
        
        // category icons 
        if(catIconDrawable == null) {
        	// The fallback covers a missing icon file, an unknown resource name or a file that
        	// could not be decoded.
        	catIconDrawable = activity.getResources().getDrawable(R.drawable.icon_cat_unknown);
        }

        categoryIcon.setImageDrawable(catIconDrawable);
        
        // category icon background
        if(category != null) {
        	// The icon background is cast to a LayerDrawable and tinted with the category colour
        	// only when the category is known.
        	Utils.prepareIconBackground((LayerDrawable)categoryIcon.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
        }
        
        // set category name
        categoryName.setText(MasterDataCache.getInstance(activity).getCategoryName(splitTransaction.getSplitTransactionData().getCategoryId()));
        
        // ====== Money transactions ======== //
        if (splitTransaction.getSplitTransactionData().getDivideunequallymethod() > 9) {
        	// line 2 is completely hidden in this case
        	txnSeparator.setVisibility(View.GONE);
        	
        	// Values above 9 take this branch. Values 10 and 11 both label the row as a loan given
        	// or taken depending on the payer, 12 and 13 label it as a settlement by me or by the
        	// other member, and any other value leaves whoOwes at its layout text. Members come
        	// from the cache filled in loadData.
        	List<SplitGroupMember> groupMembers = splitGroupMembers.get(splitTransaction.getSplitTransactionData().getSplitGroupId());
        	// When the group has more than two members, a toast lists every member's name in
        	// brackets, and the row is still built.
        	if (groupMembers.size() > 2){
        		StringBuilder message = new StringBuilder();
        		for (SplitGroupMember groupMember : groupMembers){
        			message.append("[").append(groupMember.getName()).append("]");
        		}
        		Toast.makeText(getActivity(), "more than 2 members found in a loan txn: " + message.toString(), Toast.LENGTH_LONG).show();
        	}  
        	
        	// get the loaner and loanee
            SplitGroupMember me = null;
            SplitGroupMember other = null;

            // The member whose phone matches mine becomes me, and every other member is assigned
            // to other, so with more than two members the last non-me member wins.
            for (SplitGroupMember member : groupMembers) {
                if(member.getPhoneNumber().equals(meContact.getPhoneNumber())) {
                    me = member;
                } else {
                    other = member;
                }
            }
            
            // The payer is compared with my member's phone number, so this needs a member matching
            // my contact; if the lookup throws, refreshView's per-row catch drops the row.
            boolean paidByMe = splitTransaction.getSplitTransactionData().getPaidBy().equals(me.getPhoneNumber());
            if(splitTransaction.getSplitTransactionData().getDivideunequallymethod() == 10) {	 
                
            	if(paidByMe) {
                    whoOwes.setText("Loan given");
                } else {
                    whoOwes.setText("Loan taken");
                }
            } else if(splitTransaction.getSplitTransactionData().getDivideunequallymethod() == 11) {
            	  if(paidByMe) {
                      whoOwes.setText("Loan given");
                  } else {
                      whoOwes.setText("Loan taken");
                  }
            } else if(splitTransaction.getSplitTransactionData().getDivideunequallymethod() == 12) {
                if(paidByMe) {
                    whoOwes.setText("You settled");
                } else {
                    // other is the non-me member picked in the loop above.
                    whoOwes.setText(other.getFirstName() + " settled");
                }
            } else if(splitTransaction.getSplitTransactionData().getDivideunequallymethod() == 13) {
            	 if(paidByMe) {
                     whoOwes.setText("You settled");
                 } else {
                     whoOwes.setText(other.getFirstName() + " settled");
                 }
            }
        }
        // ====== Split transactions ======== //
        else {
        	// split transaction
            if(splitTransaction.getMeContact().getPhoneNumber().equals(splitTransaction.getPaidByGroupMemberPhoneNumber())) {
                whoOwes.setText(splitTransaction.getUserAccount().getFirstName() + " owes");
            } else {
                whoOwes.setText("You owe");
            }
        }
        
        paidFor.setText(splitTransaction.getSplitTransactionData().getShortDescription());

        String title = "";
        // The same phone comparison as the whoOwes test, with operands swapped, picks between You
        // paid and the account's first name.
        if(splitTransaction.getPaidByGroupMemberPhoneNumber().equals(splitTransaction.getMeContact().getPhoneNumber())) {
            title = title  + "You paid";
        } else {
            title  = title + splitTransaction.getUserAccount().getFirstName() + " paid";
        }

        whoPaid.setText(title);
        txnDate.setText(dateFormat.format(splitTransaction.getTransactionDate()));
        // Both amounts use the no-decimal currency format: the original payment amount and this
        // transaction's split amount.
        spendAmount.setText(Utils.getCurrencyFormatNoDecimals().format(splitTransaction.getSplitTransactionData().getOriginalPaymentAmount()));
        splitAmount.setText(Utils.getCurrencyFormatNoDecimals().format(splitTransaction.getSplitAmount()));

        if(splitTransaction.getMeContact().getPhoneNumber().equals(splitTransaction.getPaidByGroupMemberPhoneNumber())) {
            splitAmount.setTextColor(activity.getResources().getColor(R.color.credit_color));

        } else {
            splitAmount.setTextColor(activity.getResources().getColor(R.color.debit_color));

        }
        return txnView;
    } 
    
    // opens the linked transaction, or the dialog to link one if there is none
    static void openTransaction(SplitAccountTransactionsOfAMonthFragment fragment, SplitTransaction splitTransaction) {
        // A linked user transaction opens the editor with its id, and the method returns so that
        // the dialog is not also shown.
        if (splitTransaction.getUserTransaction() != null) {
            Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
            intent.putExtra("txnId", splitTransaction.getUserTransaction().getId());
            intent.putExtra("source", "Split Account Monthly Transactions");
            fragment.startActivity(intent);
            return;
        }
        LinkTransactionDialog dialog = new LinkTransactionDialog();
        Bundle args = new Bundle();
        args.putString("split_txn_id", splitTransaction.getSplitTransactionId());
        // The host activity is cast to BaseActivity, and its screen name is passed to the dialog
        // as the source.
        args.putString("source", ((BaseActivity) fragment.getActivity()).getScreenName());
        dialog.setArguments(args);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "split-link-txn-dialog");
    }
    
    @Override
    public final void refreshView() {
    	// set period details
    	periodDetails.setText(PeriodFormatter.format(new Date(periodBeginDate)));
    	
    	// hide progress bar
    	progressBar.setVisibility(View.GONE);
    	
        // create list items
        if(splitTransactions != null && splitTransactions.size()>0) {
            mainContainer.setVisibility(View.VISIBLE);
            
            // Old rows are removed first so that repeated refreshes do not stack duplicates.
            transactionList.removeAllViews();
            for(SplitTransaction splitTransaction : splitTransactions) {
                // Each row is built in its own try, so a transaction whose view fails is logged
                // and skipped without blocking the rest.
                try {
                    transactionList.addView(createTransactionView(splitTransaction));
                } catch(Exception ex) {
                    Log.e("SATransactionsFragment", "Exception while creating a view for the ST", ex);
                }
            }
            transactionList.setVisibility(View.VISIBLE);
        } else {
            // With no transactions the whole card is hidden.
            mainContainer.setVisibility(View.GONE);
        }
    }
}
