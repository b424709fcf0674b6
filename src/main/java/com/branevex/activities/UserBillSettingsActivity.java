/*
 * Lists the user's billers grouped into one card per biller type, each row showing the biller's
 * icon, masked account id, an optional business or personal tag, the amount of a stored bill and
 * an inactive marker. initializeData opens the DAOs from the activity's connection, drops inactive
 * billers in restricted mode, sorts the rest and fills the two SparseArrays that initializeView
 * later reads to rebuild the screen in master-data biller type order. Tapping a row opens
 * EditUserBillerActivity, while a long press opens the type dialog and stores the biller in
 * longPressedUserBiller until the "biller_type_select" broadcast writes the new type and reloads.
 * Both receivers are registered in onResume and unregistered in onPause.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UserBillSettingsActivity extends BaseActivity {

	private View addNewBillerFAB = null;
	/**
	 * Maps a biller type id to its billers in sorted order; it stays null until initializeData
	 * runs and clearCache resets it to null, which initializeView treats as nothing to show.
	 */
	private SparseArray<List<UserBiller>> userBillersByTypeIdMap = null;
	/**
	 * Holds the first bill getBillsForBiller returned for each biller id; a biller with no bills
	 * has no entry, and its row then hides the due label and amount.
	 */
	private SparseArray<UserBill> userBillByUserBillerId = new SparseArray<UserBill>();
	private UserBillDao userBillDao = null;
	UserBillerDao userBillerDao = null;
	/**
	 * Set once any loaded biller carries the "business" system label; after that every row shows a
	 * business or personal tag.
	 */
	private boolean showBillerLabel = false;
	private LinearLayout billsContainerLayout;
	/**
	 * Set by a row's long-press handler and read, then cleared, by billerTypeUpdateHandler when
	 * the chosen type comes back.
	 */
	UserBiller longPressedUserBiller = null;

	public void addNewBiller(View view) {
		SelectBillerTypeDialog fragment = new SelectBillerTypeDialog();
		Bundle args = new Bundle();
		args.putString("action", "add_new_biller");
		args.putString("source", getScreenName());
		fragment.setArguments(args);
		fragment.show(this.getSupportFragmentManager(), "biller-type-select-dialog");
	}
	
	/**
	 * i is the row's position within its card; only row 0 hides the top separator, so no line is
	 * drawn above the first biller.
	 */
	private View createBillerItemView(int i, final UserBiller biller) {
		View v = getLayoutInflater().inflate(R.layout.settings_user_bill_item, null, false);
		View topSepartor = v.findViewById(R.id.top_separator);
		ImageView billerIcon = (ImageView) v.findViewById(R.id.biller_icon);
		View billItemContainer = v.findViewById(R.id.bill_item_container);
		TextView billerName = (TextView) v.findViewById(R.id.biller_name);
		TextView billerAccountId = (TextView) v.findViewById(R.id.biller_account_id);
		TextView billerLabel = (TextView) v.findViewById(R.id.biller_label_tv);
		TextView billerStatus = (TextView) v.findViewById(R.id.biller_status_tv);
		TextView billDueLabel = (TextView) v.findViewById(R.id.bill_due_label_tv);
		TextView billDueAmount = (TextView) v.findViewById(R.id.bill_due_amount_tv);

		if (i == 0) {
			topSepartor.setVisibility(View.GONE);
		} else {
			topSepartor.setVisibility(View.VISIBLE);
		}
		Utils.setBillerIcon(this, billerIcon, biller);
		billerName.setText(biller.getDisplayName());
		// The literal "unknown" is shown as is, while a real id gets an "x" prefix, so "1234" is
		// shown as "x1234".
		if ("unknown".equalsIgnoreCase(biller.getBillerAccountId())) {
			billerAccountId.setText(biller.getBillerAccountId());	
		} else {
			billerAccountId.setText("x" + biller.getBillerAccountId());
		}
		if (showBillerLabel) {
			billerLabel.setVisibility(View.VISIBLE);
			if ("business".equalsIgnoreCase(biller.getSystemLabel())) {
				billerLabel.setText("business".toUpperCase());
				billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
			} else {
				billerLabel.setText("personal".toUpperCase());
				billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
			}
		} else {
			billerLabel.setVisibility(View.GONE);
		}
		UserBill bill = userBillByUserBillerId.get(biller.getId());
		if (bill != null) {
			billDueLabel.setVisibility(View.VISIBLE);
			billDueAmount.setVisibility(View.VISIBLE);
			// Status 0 colours the amount with the credit colour, and any other status uses the
			// debit colour.
			if (bill.getStatus() == 0) {
				billDueAmount.setTextColor(getResources().getColor(R.color.credit_color));
			} else {
				billDueAmount.setTextColor(getResources().getColor(R.color.debit_color));
			}
			// A zero total shows "NA" instead of a formatted zero.
			if (bill.getTotalAmount() != 0) {
				billDueAmount.setText(Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()));	
			} else {
				billDueAmount.setText("NA");
			}
		} else {
			billDueLabel.setVisibility(View.GONE);
			billDueAmount.setVisibility(View.GONE);
		}
		if (biller.isActive() == false) {
			billerStatus.setVisibility(View.VISIBLE);
		} else {
			billerStatus.setVisibility(View.GONE);
		}
		billItemContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// In restricted mode with a non-empty allowed list, a biller whose id is not in
				// AppConfig.allowedBillerIds gets a toast instead of the editor.
				if (AppConfig.restrictedMode && StringUtils.isNotEmpty(AppConfig.allowedBillerIds) && !AppConfig.allowedBillerIds.contains(biller.getBillerId())) {
					Toast.makeText(UserBillSettingsActivity.this, "Please download Money View from google play store.", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(UserBillSettingsActivity.this, EditUserBillerActivity.class);
					intent.putExtra("biller_id", biller.getId());
					UserBillSettingsActivity.this.startActivity(intent);
				}
			}
		});
		billItemContainer.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				SelectBillerTypeDialog fragment = new SelectBillerTypeDialog();
				Bundle args = new Bundle();
				args.putString("source", getScreenName());
				args.putString("action", "select_biller_type");
				args.putString("biller_id", biller.getBillerId());
				fragment.setArguments(args);
				fragment.show(getSupportFragmentManager(), "biller-type-select-dialog");
				// Stored after the dialog is shown; billerTypeUpdateHandler relies on this field
				// to know which biller to update.
				longPressedUserBiller = biller;
				return true;	
			}
		});
		return v;
	}

	private View createBillerTypeViewListing(BillerType billType, List<UserBiller> userBillers) {
		View v = getLayoutInflater().inflate(R.layout.user_bill_settings_card, null, false);
		View container = v.findViewById(R.id.category_container);
		TextView categoryLabel = (TextView) v.findViewById(R.id.category_bill_label);
		ImageView categoryIcon = (ImageView) v.findViewById(R.id.category_bill_icon);
		categoryLabel.setText(Utils.toCamelCase(billType.getName().toUpperCase()));
		String logoFileName = billType.getDrawable();
		// The icon is looked up by the drawable name from the biller type at run time;
		// getIdentifier returns 0 when no such drawable exists.
		int logId = getResources().getIdentifier(logoFileName, "drawable", getPackageName());
		categoryIcon.setImageResource(logId);
		LinearLayout billsList = (LinearLayout) v.findViewById(R.id.category_bill_list_container);
		int i = 0;
		for (UserBiller userBiller : userBillers) {
			View userBillView = createBillerItemView(i, userBiller);
			billsList.addView(userBillView);
			i++;
		}
		return v;
	}
	
	@Override
	protected void clearCache() {
		super.clearCache();
		userBillDao = null;
		userBillerDao = null;
		userBillersByTypeIdMap = null;
		if (userBillByUserBillerId != null) {
			userBillByUserBillerId.clear();	
		}
	}
	
	@Override
	public String getScreenName() {
		return "Biller Settings";
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.user_bill_settings);
	}
	
	private void initViewComponents() {
		addNewBillerFAB = findViewById(R.id.add_button);
		if (AppConfig.hideAddBiller) {
			addNewBillerFAB.setVisibility(View.GONE);
		}
		billsContainerLayout = (LinearLayout) findViewById(R.id.bills_container);
	}

	@Override
	protected void initializeData() {
		ConnectionSource source = getConnection();
		if (source != null) {
			try {
				userBillDao = DaoFactory.getUserBillDao(source);
				userBillerDao = DaoFactory.getUserBillerDao(source);
				List<UserBiller> userBillers = userBillerDao.queryForAll();
				
				// in restricted mode inactive billers are not listed
                Iterator<UserBiller> iter = userBillers.iterator();
                // Removal goes through the Iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                while (iter.hasNext()) {
                    UserBiller userBiller = iter.next();
                    if (AppConfig.restrictedMode && !userBiller.isActive()) {
                    	iter.remove();
                    }
                }
                
				if (userBillers != null && userBillers.size() > 1) {
					// Sorts by display name, then by account id; an empty account id sorts before
					// a non-empty one, so two "Electricity" billers with "" and "5678" come out
					// with "" first.
					Collections.sort(userBillers, new Comparator<UserBiller>() {
						@Override
						public int compare(UserBiller userBiller1,
								UserBiller userBiller2) {
							int result = userBiller1.getDisplayName().compareTo(userBiller2.getDisplayName());
							if (result == 0) {
								if (!StringUtils.isEmpty(userBiller1.getBillerAccountId())) {
									if (StringUtils.isEmpty(userBiller2.getBillerAccountId())) {
										return 1;
									} else {
										return userBiller1.getBillerAccountId().compareTo(userBiller2.getBillerAccountId());
									}
								} else {
									return StringUtils.isEmpty(userBiller2.getBillerAccountId()) ? 0 : -1;
								}
							} else {
								return result;
							}
						}
					});
				}
				// Cleared and rebuilt on each load so that removed billers leave no stale bill
				// entries behind.
				userBillByUserBillerId.clear();
				userBillersByTypeIdMap = new SparseArray<List<UserBiller>>();
				for (UserBiller biller : userBillers) {
					if ("business".equalsIgnoreCase(biller.getSystemLabel())) {
						showBillerLabel = true;
					}
					List<UserBill> bills = userBillDao.getBillsForBiller(biller.getId());
					if (bills.size() > 0) {
						userBillByUserBillerId.put(biller.getId(), bills.get(0));
					}
					
					// add to user billerstype id map
					int billTypeId = biller.getBillerTypeId();
					// Groups billers by type id, creating each type's list the first time that id
					// appears.
					List<UserBiller> billers = userBillersByTypeIdMap.get(billTypeId);
					if (billers == null) {
						billers = new ArrayList<UserBiller>();
						userBillersByTypeIdMap.put(billTypeId, billers);
					}
					billers.add(biller);
				}
			} catch (SQLException e) {
				Log.e("WhizLib", "error getting user billers", e);
			}
		}
		
	}

	@Override
	public void initializeView() {
		billsContainerLayout.removeAllViews();
		if (userBillersByTypeIdMap != null && userBillersByTypeIdMap.size() > 0) {
			List<BillerType> billTypesList = MasterDataCache.getInstance(context).getBillerTypes();
			// A single LayoutParams with the card margins is shared by every card added below.
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			int leftRight = (int) getResources().getDimension(R.dimen.card_view_marging_left_right);
			int topBottom = (int) getResources().getDimension(R.dimen.card_view_marging_top_bottom);
			params.setMargins(leftRight, topBottom, leftRight, topBottom);
			for (BillerType billerType : billTypesList) {
				List<UserBiller> userBillers = userBillersByTypeIdMap.get(billerType.getId());
				if (userBillers != null && userBillers.size() > 0) {
					View v = createBillerTypeViewListing(billerType, userBillers);
					billsContainerLayout.addView(v, params);
				}
			}
		}
	}

	@Override
	protected boolean showActionBillsReload() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Bill Management");
		initViewComponents();
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(updatesHandler);
		unregisterReceiver(billerTypeUpdateHandler);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("biller_type_select");
		registerReceiver(billerTypeUpdateHandler, filter);
		
		IntentFilter alertFilter = new IntentFilter();
		alertFilter.addAction("com.branevex.NEW_ALERTS");
		registerReceiver(updatesHandler, alertFilter);
	}
	
	/**
	 * bundle.getInt returns 0 when "biller_type_id" is missing, so only a positive id updates the
	 * stored biller's type and modified date; in every case the field is cleared and the data
	 * reloaded.
	 */
	private final BroadcastReceiver billerTypeUpdateHandler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int billerTypeId = bundle.getInt("biller_type_id");
				if (billerTypeId > 0) {
					try {
						longPressedUserBiller.setBillerTypeId(billerTypeId);
						longPressedUserBiller.setDateModified(new Date());
						userBillerDao.update(longPressedUserBiller);
					} catch (Exception e) {
						// Catches any exception, including a failed DAO update, and only logs it,
						// so the reload below still runs.
						Log.e("WhizLib", "Failed to update the BillerType selection");
					}
				}
				
			}
			longPressedUserBiller = null;
			initializeDataAsync();
		}
	};

	/**
	 * Reloads the biller data whenever a "com.branevex.NEW_ALERTS" broadcast arrives while the
	 * screen is resumed.
	 */
	private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initializeDataAsync();
		}
	};
	
}
