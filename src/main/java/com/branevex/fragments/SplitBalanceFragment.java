/*
 * Lists split-type user accounts with their current balances, one row per account, optionally
 * narrowed to the members of one split group. onCreateView reads the optional group id and wires
 * the swipe and scroll handlers. loadData captures the host BaseActivity and rebuilds the accounts
 * list, and refreshView turns that list into rows through createBalanceItemView. Each row opens
 * its account through BalanceItemClickListener, and refreshView draws nothing until loadData has
 * obtained the activity.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.UserAccount;
import com.branevex.exceptions.FragmentException;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitBalanceFragment extends BaseFragment {

    private LinearLayout accountsContainer;
    private CustomScrollView scrollView;
    CardView balanceCard;
    RelativeLayout noDataLayout;
    BaseActivity activity;
    List<UserAccount> accounts = new ArrayList<UserAccount>();
    String groupId;
    
    private View createBalanceItemView(final BaseActivity activity, UserAccount userAccount) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_split_balance_list_item, accountsContainer, false);
        ImageView pic = (ImageView) convertView.findViewById(R.id.profilePic);
        TextView name = (TextView) convertView.findViewById(R.id.contactName);
        TextView phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
        TextView balance = (TextView) convertView.findViewById(R.id.currentBalance);
        TextView owedToMe = (TextView) convertView.findViewById(R.id.owedToMeLabel);

        Contact contact = null;
        try {
            // The contact is looked up by the account id, which is also shown as the phone number.
            // Failures are printed, and the row then keeps the layout's default picture.
            contact = DaoFactory.getContactDao(activity.getConnection()).queryForId(userAccount.getId());
        } catch (Exception ex) {
            // squash
            ex.printStackTrace();
        }

        if(contact != null && StringUtils.isNotEmpty(contact.getProfilePicture())) {
            ContactUtils.setCircularContactImage(activity, pic, contact.getProfilePicture(), R.drawable.ic_split_silhoutte, 32);
        }
        name.setText(userAccount.getDisplayName(null));
        phoneNumber.setText(userAccount.getId());

        // The balance is truncated to int only for the sign test. A balance of -0.6 reads as 0 and
        // shows Settled, while -1.5 reads as -1 and shows You owe with 1.5, made positive and
        // formatted without decimals.
        if (((int) userAccount.getCurrentBalance()) < 0) {
            owedToMe.setText("You owe");
            balance.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance() * -1));
            balance.setTextColor(activity.getResources().getColor(R.color.debit_color));
            owedToMe.setTextColor(activity.getResources().getColor(R.color.debit_color));
        } else if(((int) userAccount.getCurrentBalance()) > 0) {
            // Positive balances keep the label's layout text and show both the label and the
            // amount in the credit colour.
            balance.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance()));
            balance.setTextColor(activity.getResources().getColor(R.color.credit_color));
            owedToMe.setTextColor(activity.getResources().getColor(R.color.credit_color));
        } else {
            balance.setText("Settled");
            balance.setTextColor(activity.getResources().getColor(R.color.branevex_accent_color));
            owedToMe.setVisibility(View.GONE);
        }

        // A click hands this fragment, the activity and the account id to
        // BalanceItemClickListener.
        convertView.setOnClickListener(new BalanceItemClickListener(this, activity, userAccount.getId()));

        return convertView;
    }

    @Override
    protected final void loadData() {
        // The host activity is fetched only once; a FragmentException leaves it null.
        if (activity == null) {
            try {
                activity = getBaseActivity();
            } catch (FragmentException ex) {
                // do nothing
            }
        }
        
        // Without an activity nothing is loaded, and accounts keeps its previous contents.
        if (activity == null) return;

        try {
        	// fetch split group members if needed
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(getConnection());
            SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
            
            List<UserAccount> userAccountsAll = userAccountDao.getSplitTypeUserAccounts();
            List<SplitGroupMember> memebers = null;
            // Group members are fetched only when a group id argument was given; otherwise every
            // split-type account is listed.
            if(StringUtils.isNotEmpty(groupId)){
            	memebers = splitGroupMemberDao.getBySplitGroupId(groupId);
            }
            
            // Clearing happens after both queries, so a SQLException thrown by them leaves the
            // previous list intact.
            accounts.clear();
            for(UserAccount account : userAccountsAll){
            	if(memebers!=null){
            		for(SplitGroupMember m : memebers){
                    	// An account is kept only if some member's phone number equals its id and
                    	// its dateLastReported is non-null and no earlier than three months before
                    	// now. The break stops at the first qualifying member so that the account
                    	// is added only once.
                    	if(account.getId().equals(m.getPhoneNumber())){
                    		Date dateLastReported = account.getDateLastReported();
                    		if(dateLastReported != null){
                    			Date threeMonthsAgo = DateUtils.addMonths(new Date(), -3);
                    			if(dateLastReported.getTime() >= threeMonthsAgo.getTime())
                    			{
                    				accounts.add(account);
                    				break;
                    			}
                    		}
                    		
                    	}
                    }
            	}else{
            		accounts.add(account);
            	}
            }                        
        } catch (SQLException ex) {
            Log.e("SplitBalanceFragment", "", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_split_balance, container, false);

        balanceCard = (CardView) rootView.findViewById(R.id.balance_card);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        setSwipeRefreshLayout((SwipeRefreshLayout) rootView.findViewById(R.id.swipe));
        accountsContainer = (LinearLayout) rootView.findViewById(R.id.userAccountsContainer);
        scrollView = (CustomScrollView) rootView.findViewById(R.id.transactions_scroll);
        // groupId stays null when there are no arguments, and that turns off the group filter in
        // loadData.
        if(getArguments()!=null)
        	groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
        
        // refresh handler
        setSwipeRefreshLayout((SwipeRefreshLayout) rootView.findViewById(R.id.swipe));
        // Pull-to-refresh starts disabled; refresh events go to SwipeRefreshHandler and scroll-top
        // events to ScrollTopHandler.
        getSwipeRefreshLayout().setEnabled(false);
        getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshHandler(this));
        scrollView.setScrollTopListener(new ScrollTopHandler(this));
        return rootView;
    }
    
    @Override
    public final void refreshView() {
    	// Nothing is drawn until loadData has obtained the activity, which createBalanceItemView
    	// needs for inflation, the database connection and colours.
    	if(activity != null) {
    		if(accounts==null || accounts.size()==0) {
    			noDataLayout.setVisibility(View.VISIBLE);
    			balanceCard.setVisibility(View.GONE);
    		} else {
    			balanceCard.setVisibility(View.VISIBLE);
    			noDataLayout.setVisibility(View.GONE);
    			// Rows are cleared before rebuilding so that refreshes do not duplicate them, and
    			// null accounts are skipped.
    			accountsContainer.removeAllViews();
    			for (UserAccount userAccount : accounts) {
    				if (userAccount != null) {
    					accountsContainer.addView(createBalanceItemView(activity, userAccount));
    				}
    			}  
    		}
    	}
    }
}
