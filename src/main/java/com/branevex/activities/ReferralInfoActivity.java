/*
 * Shows a referral screen with the user's referral code and link, the campaign messages, a
 * referral limit and a grid of apps to share through. initializeData loads the current user and
 * the first enabled campaign for this app version. Only when the first "me" contact is verified
 * does it also load the URL prefixes, the rewarded-referral count and the installed share apps.
 * initializeView fills the views from that state; an unverified user is sent to phone
 * verification, or first to a bonanza dialog. Tapping a grid cell logs an event and opens a
 * prefilled share intent for that app.
 */
package com.branevex.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.UserReferrerDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralInfoActivity extends BaseActivity {

    public static final String SINGUP_URL = "https://moneyview.branevex.com/refer?ref=";
    public static final String FB_SINGUP_URL = "http://moneyview.in/?ref=";
    public static final int REQUEST_CODE_REFERRAL_VERIFICATION=904;
    /**
     * Stays 0 unless the contact is verified and a campaign exists, in which case the limit text
     * uses the full-limit message.
     */
    private int rewardedReferralCount=0;

    private TextView refereeMsgTV;
    private TextView referralMsgTV;
    private TextView referralURLTV;
    private TextView referralCodeTV;
    private TextView referralLimitTV;
    private TextView referralExpiryTV;
    private GridView shareClientGridView;

    /**
     * Defaults that initializeData replaces with app-property values for verified users; the text
     * shown and shared is always prefix plus referral code.
     */
    String referralURLPrefix = SINGUP_URL;
    private String fbReferralURLPrefix = FB_SINGUP_URL;
    private String referralBenefitMsg;
    private String refereeBenefitMsg;

    /**
     * The list fixes the grid order and the map gives each display name's package; both stay null
     * until initializeShareClients runs, which the adapter's getCount allows for.
     */
    Map<String, String> installedShareClientsMap;
    List<String> installedShareClients;
    User user;
    private Contact meContact;
    ReferralCampaign referralCampaign;

    /**
     * Set when verification returns RESULT_OK, so that a later initializeView with a
     * still-unverified contact finishes the screen instead of opening verification again.
     */
    private boolean verificationShown = false;

    public static final String GMAIL = "Gmail";
    public static final String TWITTER = "Twitter";
    public static final String FACEBOOK = "Facebook";
    public static final String WHATSAPP = "Whatsapp";
    public static final String GOOGLE_PLUS = "Google plus";
    public static final String MESSAGES = "Messages";

    /**
     * Keyed by the same display names that can enter the share list, five through getShareClient
     * plus MESSAGES; getView unboxes this lookup directly.
     */
    static final Map<String, Integer> clientIconMap;


    static {
        clientIconMap = new HashMap<>();
        clientIconMap.put(GMAIL, R.drawable.ic_gmail);
        clientIconMap.put(TWITTER, R.drawable.ic_twitter);
        clientIconMap.put(FACEBOOK, R.drawable.ic_facebook);
        clientIconMap.put(WHATSAPP, R.drawable.ic_whatsapp);
        clientIconMap.put(GOOGLE_PLUS, R.drawable.ic_google_plus);
        clientIconMap.put(MESSAGES, R.drawable.ic_messages);
    }
    /**
     * Candidate packages per client, in priority order: getShareClient tries the entries in array
     * order, so when two candidates are installed the earlier one is used.
     */
    private static final String[] waClients = new String[]{"com.whatsapp"};
    private static final String[] gplusClients = new String[]{"com.google.android.apps.plus"};
    private static final String[] fbClients = new String[]{"com.facebook.katana", "com.facebook.lite"};
    private static final String[] gmailClients = new String[]{"com.google.android.gm", "com.google.android.apps.inbox"};
    private static final String[] twitterClients = new String[]{"com.twitter.android","com.handmark.tweetcaster","com.twidroid","com.hootsuite.droid.full"};

    // Registers the client once, with the first of its candidate packages that is installed
    private void getShareClient(String clientName, List<ResolveInfo> resInfo, String[] possiblePackages) {
        // Candidate order, not the order of resInfo, decides which package wins. The early return
        // means a client is added at most once. A client with no installed candidate is left out
        // of the grid.
        for (int i = 0; i < possiblePackages.length; i++) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                if (packageName != null && packageName.equalsIgnoreCase(possiblePackages[i])) {
                    installedShareClients.add(clientName);
                    installedShareClientsMap.put(clientName, packageName);
                    return;
                }
            }
        }
    }

    private void initViewComponents() {
        refereeMsgTV = (TextView) findViewById(R.id.refereeMsg);
        referralMsgTV = (TextView) findViewById(R.id.referralMsg);
        referralURLTV = (TextView) findViewById(R.id.referral_url);
        referralCodeTV = (TextView) findViewById(R.id.referral_code);
        referralLimitTV = (TextView) findViewById(R.id.referralLimitTV);
        referralExpiryTV = (TextView) findViewById(R.id.referralExpiryTV);
        shareClientGridView = (GridView) findViewById(R.id.shareClientGridView);
    }

    /**
     * Confirms the package is installed first; a NameNotFoundException turns into a "not
     * Installed" toast. Otherwise it sends text/plain ACTION_SEND to that package with text chosen
     * per client. Mail gets the campaign subject plus an HTML-rendered body formatted with (link,
     * code, first name). Twitter gets its template formatted with the code only, Facebook gets the
     * bare facebook prefix plus code, and others get the share template formatted with (link,
     * code). With prefix "P" and code "AB12" the link is "PAB12".
     */
    final void shareReferralURL(String clientName, String packageName) {
        try {
            // The returned info is unused; the call only serves as the existence check that
            // throws.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Intent socialIntent = new Intent(Intent.ACTION_SEND);
            socialIntent.setPackage(packageName);
            socialIntent.setType("text/plain");
            if (GMAIL.equals(clientName)) {
                socialIntent.putExtra(Intent.EXTRA_SUBJECT, referralCampaign.getEmailSubject());
                socialIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(referralCampaign.getEmailMessage(), referralURLPrefix + user.getReferralCode(), user.getReferralCode(), user.getFirstName())));
            }
            else if (TWITTER.equals(clientName)) {
                socialIntent.putExtra(Intent.EXTRA_TEXT, String.format(referralCampaign.getTwitterMessage(), user.getReferralCode()));
            }
            else if (FACEBOOK.equals(clientName)) {
                socialIntent.putExtra(Intent.EXTRA_TEXT, fbReferralURLPrefix + user.getReferralCode());
            }
            else {
                socialIntent.putExtra(Intent.EXTRA_TEXT, String.format(referralCampaign.getShareMessage(), referralURLPrefix + user.getReferralCode(), user.getReferralCode()));
            }
            // The intent is still wrapped in a chooser titled "Share with", even though setPackage
            // already narrows the targets.
            startActivity(Intent.createChooser(socialIntent, "Share with"));
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, clientName + " is not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getScreenName() {
        return "Refer & Earn";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.referral_info);
    }

    @Override
    protected void initializeData() {
        // With no connection nothing is loaded, so meContact stays null and initializeView takes
        // the unverified branch.
        ConnectionSource connectionSource = getConnection();

        if (connectionSource != null) {
            try {
                // Server sync is requested only on first load and when online; its failure is
                // logged and does not stop the local reads below.
                if (isFirstTimeLoad() && isOnline()) {
                    SyncUtils.triggerSyncReferralDataOnly(this);
                }
            } catch (Exception e) {
                Log.e("WhizLib", "Failed to update referral data from server", e);
            }
            try {
                user = getCurrentUser();
                // Reset before recomputing, so a campaign that no longer matches clears an earlier
                // true.
                isBonanzaReferralActive = false;
                meContact = DaoFactory.getContactDao(connectionSource).getFirstMeContact();
                // Only the first enabled campaign is used; an empty list leaves referralCampaign
                // null, and initializeView then finishes for verified users.
                List<ReferralCampaign> enabledCampignsByAppVersion = DaoFactory.getReferralCampaignDao(connectionSource).getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
                if (enabledCampignsByAppVersion.size() > 0) {
                    referralCampaign = enabledCampignsByAppVersion.get(0);
                }
                // Detection is a case-insensitive substring test on the campaign name, so "Summer
                // BONANZA" matches.
                if (referralCampaign != null && StringUtils.isNotEmpty(referralCampaign.getName()) && referralCampaign.getName().toLowerCase().contains("bonanza")) {
                    isBonanzaReferralActive = true;
                }
                // Prefixes, rewarded count and share clients are loaded only for a verified
                // contact; for others the default prefixes and a count of 0 remain.
                if (meContact != null && meContact.isVerified()) {
                    AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
                    referralURLPrefix = appPropertyDao.getString("referral.url.prefix");
                    fbReferralURLPrefix = appPropertyDao.getString("fb.referral.url.prefix");

                    UserReferrerDao userReferrerDao = DaoFactory.getUserReferrerDao(connectionSource);
                    if (referralCampaign != null) {
                        rewardedReferralCount = userReferrerDao.getRewardedReferralCount(user.getId(), referralCampaign.getCampaignIdentifier());
                    }
                    initializeShareClients();
                }
            } catch (Exception e) {
                // Any exception here leaves the state partly filled, and initializeView works with
                // whatever was set.
                Log.e("WhizLib", "error initializing me contact", e);
            }
        }
    }

    public void initializeShareClients() {
        // Queries once for every activity that handles text/plain ACTION_SEND, then matches each
        // client's candidates against that result. The call order below is the grid order.
        // MESSAGES is always added last with an empty package, because it is launched by an SMS
        // intent rather than by package.
        final PackageManager pm = getPackageManager();
        Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        installedShareClients = new ArrayList<>();
        installedShareClientsMap = new HashMap<>();
        getShareClient(WHATSAPP, resInfo, waClients);
        getShareClient(FACEBOOK, resInfo, fbClients);
        getShareClient(TWITTER, resInfo, twitterClients);
        getShareClient(GMAIL, resInfo, gmailClients);
        getShareClient(GOOGLE_PLUS, resInfo, gplusClients);
        installedShareClients.add(MESSAGES);
        installedShareClientsMap.put(MESSAGES,"");
    }

    @Override
    public void initializeView() {
        // The verified path needs both a campaign and the user loaded by initializeData.
        if (meContact != null && meContact.isVerified()) {
            if (referralCampaign == null) {
                finish();
                return;
            }
            refereeMsgTV.setText(referralCampaign.getReferralMsg());
            referralMsgTV.setText(referralCampaign.getReferrerMsg());

            // A maximum of 0 or less, including -1, hides the limit. Otherwise the remainder is
            // shown: max 10 with 3 rewarded gives the next-limit message with 7, and 0 rewarded
            // gives the full-limit message with 10.
            if (referralCampaign.getMaxReferralCount() == -1 || referralCampaign.getMaxReferralCount() <= 0) {
                referralLimitTV.setVisibility(View.GONE);
            }
            else {
                if (rewardedReferralCount > 0) {
                    referralLimitTV.setText(getResources().getString(R.string.referral_next_limit_message, (referralCampaign.getMaxReferralCount()-rewardedReferralCount)));
                }
                else {
                    referralLimitTV.setText(getResources().getString(R.string.referral_full_limit_message, referralCampaign.getMaxReferralCount()));
                }
            }
            // The expiry view is made visible only for a non-empty validity message, rendered as
            // HTML; otherwise it keeps its layout visibility.
            if (StringUtils.isNotEmpty(referralCampaign.getValidityMessage())) {
                referralExpiryTV.setVisibility(View.VISIBLE);
                referralExpiryTV.setText(Html.fromHtml(referralCampaign.getValidityMessage()));
            }
            referralCodeTV.setClickable(true);
            referralCodeTV.setText(user.getReferralCode());
            referralURLTV.setText(referralURLPrefix + user.getReferralCode());
            // Tapping the code copies it to the clipboard as plain text labelled REFERRAL_CODE.
            referralCodeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("REFERRAL_CODE", user.getReferralCode());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(ReferralInfoActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            });
            // The adapter reads the activity's share lists directly, so they must be built before
            // this point, which initializeData does for verified users.
            shareClientGridView.setAdapter(new ShareClientAdapter(ReferralInfoActivity.this, ReferralInfoActivity.this));
            if (isBonanzaReferralActive) {
                // Passes the same "referral_bonanza_shown" key that the unverified branch checks
                // with Utils.getBoolean.
                Utils.showReferralBonanzaDialog(ReferralInfoActivity.this, "referral_bonanza_shown", true, false);
            }
        }
        else {
            // Reached when the contact is missing or unverified.
            if(verificationShown){
                finish();
            }
            else {
                // The bonanza dialog takes the place of verification only while its shown-flag is
                // false; after that, verification is started for a result.
                if (isBonanzaReferralActive && !Utils.getBoolean(this, "referral_bonanza_shown", false)) {
                    Utils.showReferralBonanzaDialog(this, "referral_bonanza_shown", true, true);
                }
                else {
                    Intent intent = new Intent(this,
                            PhoneNumberVerificationActivity.class);
                    intent.putExtra("source", "Refer and Earn");
                    startActivityForResult(intent,
                            REQUEST_CODE_REFERRAL_VERIFICATION);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from verification records verificationShown and RESULT_CANCELED closes the
        // screen. Every path still passes the result to super.
        switch(requestCode){
            case REQUEST_CODE_REFERRAL_VERIFICATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        verificationShown = true;
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;

            default :
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound right after super.onCreate, so initializeView can use the TextView and
        // GridView fields.
        super.onCreate(savedInstanceState);
        setTitle("Refer and earn");
        initViewComponents();
    }

    /**
     * Grid adapter over installedShareClients, with one cell per share app showing its name and
     * icon.
     */
    class ShareClientAdapter extends BaseAdapter{
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public ShareClientAdapter(ReferralInfoActivity act, Context context){
            mContext = context;
            mLayoutInflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return installedShareClients == null ? 0 : installedShareClients.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for a missing list or an out-of-range position.
            return installedShareClients != null && installedShareClients.size() > position ? installedShareClients.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView gets a new click listener on every bind, so the cell always
            // acts for the client now at this position.
            final String clientName = installedShareClients.get(position);
            final String packageName = installedShareClientsMap.get(clientName);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_share_client, parent, false);
            }

            TextView shareTitle = (TextView) convertView.findViewById(R.id.share_client_name);
            ImageView shareIcon = (ImageView) convertView.findViewById(R.id.share_client_icon);

            shareTitle.setText(clientName);
            shareIcon.setImageResource(clientIconMap.get(clientName));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle eventParams = new Bundle();
                    eventParams.putString("source", clientName);
                    logEvent("Referral Share",eventParams);
                    // MESSAGES uses ACTION_VIEW with the SMS mime type and an sms_body extra built
                    // from the same share template as the default case. If no app handles it, the
                    // ActivityNotFoundException becomes a toast.
                    if (MESSAGES.equalsIgnoreCase(clientName)) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.putExtra("sms_body", (String.format(referralCampaign.getShareMessage(), referralURLPrefix + user.getReferralCode(), user.getReferralCode())));
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        try {
                            startActivity(smsIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(ReferralInfoActivity.this, clientName + " is not Installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        shareReferralURL(clientName, packageName);
                    }
                }
            });
            return convertView;
        }
    }
}
