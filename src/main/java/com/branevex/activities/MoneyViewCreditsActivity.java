/*
 * Shows the user's referral credits as one of a coupons list, a form for redeeming a referral
 * code, or a no-credits message, and sends users whose phone contact is not verified to
 * verification first. initializeData reads the local database and preferences into fields such as
 * meContact, couponsSize, redeemAllowed, referralRedeemed and isReferralEnabled, and
 * initializeView reads those fields to pick the visible container. A code is redeemed by starting
 * ReferralRedemptionService, whose outcome returns as broadcasts handled by updatesHandler:
 * success reloads the data and failure restores the form. onActivityResult records the
 * verification round trip so an unverified return closes the screen instead of reopening
 * verification.
 */
package com.branevex.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.fragments.MVCreditsDetailsFragment;
import com.branevex.services.ReferralRedemptionService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class MoneyViewCreditsActivity extends BaseActivity
{
	/**
	 * Matched in onActivityResult to recognise the result of the phone verification screen started
	 * from initializeView.
	 */
	public static final int REQUEST_CODE_REFERRAL_VERIFICATION = 904;

	private View referEarnCreditsTV;
	ProgressBar progressBarVC;
	private EditText referralCodeET;
	TextInputLayout errorMsgTV;
	Button getCreditBtn;
	private ImageView campaignImageIV;
	/**
	 * Set once verification returns RESULT_OK; if the contact is still unverified at the next
	 * initializeView, the screen finishes rather than launching verification again in a loop.
	 */
	private boolean verificationShown = false;
	private User currentUser;
	private Contact meContact;
	private View noCreditsContainer;
	private ImageView noCreditsImage;
	private TextView noCreditsMessage;
	private View couponsContainer;
	/**
	 * Number of stored coupons; any value above zero makes initializeView show the coupons
	 * fragment ahead of every other state.
	 */
	private int couponsSize = 0;
	private View claimCreditsContainer;
	private ReferralCampaign activeReferralCampaign;
	private boolean redeemAllowed = false;
	private TextView redeemReferralMessage;
	private boolean referralRedeemed = false;


	/**
	 * Handles the two actions registered in getIntentFilter; the failure branch undoes the button
	 * and progress-bar change that redeemReferralCredit makes before starting the service.
	 */
	BroadcastReceiver updatesHandler = new BroadcastReceiver()
	{

		@Override
		public void onReceive(final Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_REFERRAL_REDEEM_SUCCESS"))
			{
				// A success broadcast carrying "in_progress" only shows a toast; one without it
				// posts a full reload, so the coupons appear once the data is complete.
				if (!intent.hasExtra("in_progress"))
				{
					(new Handler()).post(new Runnable()
					{
						@Override
						public void run()
						{
							initializeDataAsync();
						}
					});
				}
				else
				{
					Toast.makeText(context, "Referral successful! Please wait while we load your coupons", Toast.LENGTH_LONG).show();
				}
			}
			else if (intent.getAction().equals("ACTION_REFERRAL_REDEEM_FAILED"))
			{
				// Each view is null-checked before use, so a failure broadcast that arrives with a
				// view missing does not throw.
				if (progressBarVC != null)
				{
					progressBarVC.setVisibility(View.GONE);
				}
				if (getCreditBtn != null)
				{
					getCreditBtn.setVisibility(VISIBLE);
				}
				if (errorMsgTV != null)
				{
					errorMsgTV.setError(intent.getStringExtra("message"));
				}
			}
		}

	};

	private void initViewComponents()
	{
		errorMsgTV = (TextInputLayout) findViewById(R.id.errorMsgTV);
		getCreditBtn = (Button) findViewById(R.id.getCreditBtn);
		referralCodeET = (EditText) findViewById(R.id.referralCodeET);
		progressBarVC = (ProgressBar) findViewById(R.id.progressBarVC);
		referEarnCreditsTV = findViewById(R.id.referEarnCreditsTV);
		noCreditsContainer = findViewById(R.id.no_credits_container);
		couponsContainer = findViewById(R.id.credit_details_container);
		noCreditsImage = (ImageView) findViewById(R.id.no_credits_image);
		noCreditsMessage = (TextView) findViewById(R.id.no_credits_message);
		campaignImageIV = (ImageView)findViewById(R.id.campaign_image_url);
		claimCreditsContainer = findViewById(R.id.redeem_referral_container);
		redeemReferralMessage = (TextView)findViewById(R.id.redeem_referral_message);
	}

	private void showReferralRedemptionView()
	{
		// The campaign image is either a URL loaded through ImageLoader or the name of a bundled
		// drawable.
		String campaignImage = activeReferralCampaign != null ? activeReferralCampaign.getCampaignImageUrl() : null;
		if (StringUtils.isNotEmpty(campaignImage))
		{
			if (campaignImage.startsWith("http"))
			{
				campaignImageIV.setVisibility(VISIBLE);
				ImageLoader.getInstance().displayImage(campaignImage,
						campaignImageIV, Utils.IMAGE_OPTIONS);
			}
			else
			{
				// getIdentifier returns 0 for an unknown name, so the resId > 0 check keeps the
				// image hidden instead of setting an invalid resource.
				int resId = getResources().getIdentifier(campaignImage, "drawable", getPackageName());
				if (resId > 0)
				{
					campaignImageIV.setImageResource(resId);
					campaignImageIV.setVisibility(VISIBLE);
				}
			}
		}
		if (activeReferralCampaign != null && StringUtils.isNotEmpty(activeReferralCampaign.getRedeemMessage()))
		{
			redeemReferralMessage.setText(Html.fromHtml(activeReferralCampaign.getRedeemMessage()));
		}
		// Hides the other three states so that only the redemption form is visible, whichever
		// state was showing before.
		progressBarVC.setVisibility(GONE);
		couponsContainer.setVisibility(GONE);
		noCreditsContainer.setVisibility(GONE);
		claimCreditsContainer.setVisibility(VISIBLE);
		Bundle b = new Bundle();
		b.putString("source", "Referral Credits");
		logEvent("Referral Credits", b);
	}

	@Override
	public IntentFilter getIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_REFERRAL_REDEEM_FAILED");
		intentFilter.addAction("ACTION_REFERRAL_REDEEM_SUCCESS");
		return intentFilter;
	}

	@Override
	public String getScreenName()
	{
		return "Referral credits";
	}

	@Override
	public BroadcastReceiver getUpdatesHandler()
	{
		return updatesHandler;
	}

	@Override
	protected void initContentView()
	{
		setContentView(R.layout.money_view_credits);
	}

	@Override
	protected void initializeData()
	{
		ConnectionSource conn = getConnection();
		if (conn != null)
		{
			try
			{
				// The server sync is only started on the first load while online; its exceptions
				// are logged and do not stop the local read below.
				if (isFirstTimeLoad() && isOnline())
				{
					SyncUtils.triggerSyncReferralDataOnly(MoneyViewCreditsActivity.this);
				}
			}
			catch (Exception e)
			{
				Log.e("WhizLib", "Failed to update referral data from server", e);
			}
			try
			{
				// Resets the derived state before reading, so every early return below leaves
				// redemption and referral sharing turned off.
				meContact = null;
				redeemAllowed = false;
				isReferralEnabled = false;
				currentUser = getCurrentUser();
				activeReferralCampaign = null;

				AppPropertyDao appPropertyDao = null;

				meContact = DaoFactory.getContactDao(conn).getFirstMeContact();
				if (meContact != null && meContact.isVerified())
				{
					couponsSize = DaoFactory.getCouponsDao(conn).getAllCoupons().size();
					appPropertyDao = DaoFactory.getAppPropertyDao(conn);
					// Returns before the campaign lookup, but couponsSize is already set, so
					// existing coupons still show while the feature is disabled.
					if (!appPropertyDao.getBoolean("referral.enabled.new", false))
					{
						return;
					}
					List<ReferralCampaign> activeCampaignsList = DaoFactory.getReferralCampaignDao(conn).getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
					// Only the first enabled campaign for this app version is used; with an empty
					// list the method returns with no campaign.
					if (activeCampaignsList.size() > 0)
					{
						activeReferralCampaign = activeCampaignsList.get(0);
					}
					if (activeReferralCampaign == null)
					{
						return;
					}
					// Redemption is offered only if the stored success flag is false, this user
					// has not already been rewarded, and the account was created after the cutoff
					// date.
					referralRedeemed = Utils.getBoolean(this, "referral_redeem_success", false);
					if (!referralRedeemed)
					{
						if (!DaoFactory.getUserReferrerDao(conn).isCurrentUserReferralRewarded(currentUser.getId()))
						{
							// The cutoff comes from an app property and falls back to a fixed
							// parsed date; a null creation date leaves redeemAllowed false.
							Date minusDate = appPropertyDao.getDate("referral.newuser.mindate");
							if (minusDate == null)
							{
								minusDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-09-17 00:00:00"));
							}
							Date userCreationDate = currentUser.getDateCreated();

							if (minusDate == null || (userCreationDate != null && userCreationDate.after(minusDate)))
							{
								redeemAllowed = true;
							}
						}
					}
					// Sharing a referral code needs a user with referral enabled and a non-empty
					// code, plus spare capacity in the campaign.
					if (currentUser != null && currentUser.isReferralEnabled() && StringUtils.isNotEmpty(currentUser.getReferralCode()))
					{
						try
						{
							// A maximum of -1 means unlimited. A positive maximum is compared with
							// the rewarded count: with a maximum of 5, a count of 3 enables
							// sharing and a count of 5 does not. Zero or any other negative value
							// leaves sharing disabled.
							if (activeReferralCampaign.getMaxReferralCount() == -1)
							{
								isReferralEnabled = true;
							}
							else
							{
								int maxReferralAllowed = activeReferralCampaign.getMaxReferralCount();
								if (maxReferralAllowed > 0)
								{
									int rewardedReferralCount = DaoFactory.getUserReferrerDao(conn).getRewardedReferralCount(currentUser.getId(), activeReferralCampaign.getCampaignIdentifier());

									if (rewardedReferralCount < maxReferralAllowed)
									{
										isReferralEnabled = true;
									}
								}
							}
						}
						catch (Exception e)
						{
							Log.e("WhizLib", "Failed to get rewarded referral count", e);
						}
					}
				}
			}
			catch (SQLException e)
			{
				Log.e("WhizLib", "error getting user accounts", e);
			}
			catch (ParseException e)
			{
			}
		}
	}

	@Override
	public void initializeView()
	{

		// States are chosen in order: coupons, then the no-credits message once a redemption has
		// succeeded, then the redemption form, then the plain empty state.
		if (meContact != null && meContact.isVerified())
		{
			if (couponsSize > 0)
			{
				noCreditsContainer.setVisibility(GONE);
				couponsContainer.setVisibility(View.VISIBLE);
				claimCreditsContainer.setVisibility(GONE);
				MVCreditsDetailsFragment couponsFragment = new MVCreditsDetailsFragment();
				// Tells the fragment to offer redemption too, since the form is otherwise hidden
				// whenever coupons exist.
				if(redeemAllowed) {
					Bundle fragBundle = new Bundle();
					fragBundle.putBoolean("show_redeem_view", true);
					couponsFragment.setArguments(fragBundle);
				}
				// commitAllowingStateLoss does not throw when this runs after the activity state
				// has been saved, where commit would.
				getSupportFragmentManager().beginTransaction().replace(R.id.credit_details_container, couponsFragment).commitAllowingStateLoss();
			}
			else if (referralRedeemed)
			{
				couponsContainer.setVisibility(GONE);
				noCreditsContainer.setVisibility(View.VISIBLE);
				claimCreditsContainer.setVisibility(GONE);
				noCreditsMessage.setText(getString(R.string.no_mv_credits_showing));

			}
			else if (redeemAllowed)
			{
				showReferralRedemptionView();
			}
			else
			{
				couponsContainer.setVisibility(GONE);
				noCreditsContainer.setVisibility(View.VISIBLE);
				claimCreditsContainer.setVisibility(GONE);
			}

			if (isReferralEnabled)
			{
				referEarnCreditsTV.setVisibility(View.VISIBLE);
			}
			else
			{

				referEarnCreditsTV.setVisibility(View.GONE);
			}
		}
		else
		{

			// Reached when there is no verified contact; the first pass starts verification and a
			// later pass closes the screen.
			if (verificationShown)
			{
				finish();
			}
			else
			{
				Intent intent = new Intent(MoneyViewCreditsActivity.this, PhoneNumberVerificationActivity.class);
				intent.putExtra("source", "Referral Credits");
				startActivityForResult(intent, REQUEST_CODE_REFERRAL_VERIFICATION);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_REFERRAL_VERIFICATION:
				switch (resultCode)
				{
					// OK only sets the flag, and the next initializeView decides what to show.
					// Cancel closes the screen because nothing can be shown without verification.
					case Activity.RESULT_OK:
						verificationShown = true;
						break;
					case Activity.RESULT_CANCELED:
						finish();
						break;
					default:
				}
				break;
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Referral credits");
		initViewComponents();

	}

	@Override
	protected void onRefreshClicked()
	{
		Bundle b = new Bundle();
		b.putString("source", "Toolbar");
		logEvent("Referral Refresh", b);
		SyncUtils.triggerSyncReferralDataOnly(this);
		Toast.makeText(MoneyViewCreditsActivity.this, "Syncing referral vouchers", Toast.LENGTH_LONG).show();
	}

	public void redeemReferralCredit(View view)
	{
		// Clears any earlier error before checking connectivity and input.
		errorMsgTV.setError("");
		if (!Utils.isOnline(this))
		{
			// While offline, no request is sent; the dialog's negative button opens the system
			// settings.
			ConnectionDialogFragment connectionDialog = new ConnectionDialogFragment();
			connectionDialog.setNegativeListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			});
			connectionDialog.show(getSupportFragmentManager(), "connection-dialog");
			return;
		}
		String referralCode = referralCodeET.getText().toString();
		if (StringUtils.isNotEmpty(referralCode))
		{
			// The button stays hidden until a failure broadcast brings it back, which prevents
			// duplicate submissions while the service runs.
			getCreditBtn.setVisibility(GONE);
			progressBarVC.setVisibility(VISIBLE);
			Utils.hideKeyboard(MoneyViewCreditsActivity.this, referralCodeET.getWindowToken());
			Intent serviceIntent = new Intent(context, ReferralRedemptionService.class);
			serviceIntent.putExtra("Source", "Referral Code");
			// The code is trimmed only at send time; a code made only of spaces passes the empty
			// check and is sent as an empty string.
			serviceIntent.putExtra("RC_KEY", referralCode.trim());
			context.startService(serviceIntent);
		}
		else
		{
			errorMsgTV.setError("Please enter a valid code");
		}


	}

	/**
	 * Opens the referral info screen and logs the click under the "Referral Credits" source.
	 */
	public void referAndEarn(View view)
	{
		Intent i = new Intent(this, ReferralInfoActivity.class);
		startActivity(i);
		Bundle b = new Bundle();
		b.putString("source", "Referral Credits");
		logEvent("Redeem Referral Clicked", b);
	}

	@Override
	protected boolean showActionViewFilter()
	{
		return false;
	}

	@Override
	protected boolean showRefresh()
	{
		// Refresh is offered only while online and once a redemption has succeeded or a voucher is
		// flagged as available in preferences.
		return Utils.isOnline(this) && (Utils.getBoolean(this,"referral_redeem_success",false) || Utils.getBoolean(this,"referral_voucher_available",false));
	}

	/**
	 * Lets the coupons view open the redemption form directly, using the campaign already loaded
	 * by initializeData.
	 */
	public void showRedeemOption(View view)
	{
		showReferralRedemptionView();
	}
}
