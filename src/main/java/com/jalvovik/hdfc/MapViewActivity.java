/*
 * Shows a map of nearby ATMs and branches around the device position or a searched area, loaded
 * from a remote point-of-interest service, with lists and driving directions. onCreate picks a
 * layout from the user-type extra, reads a last known fix, registers for location updates and
 * starts the background tasks. SearchTask geocodes a typed area and, on an exact match, passes its
 * coordinates to AllPlacesTask. AllPlacesTask fetches places, fills PlaceData, splits it into
 * atmData and branchData, and draws markers that the button handlers later redraw as branch-only
 * or ATM-only sets. DirectionsTask fetches a route, reverse geocodes both ends, draws the path and
 * fills DirectionData, while LocalityTask labels the current-position marker. All tasks share the
 * single ProgressDialog mPdialog, and placesPending defers the first place load until
 * onLocationChanged supplies coordinates.
 */
package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import com.jalvovik.task.BackgroundTask;
import com.jalvovik.model.AddressDetail;
import com.jalvovik.model.OverlayTapListener;
import com.jalvovik.model.PlaceDetail;
import com.jalvovik.parser.AddressXmlHandler;
import com.jalvovik.parser.PlaceHandler;
import com.jalvovik.network.HttpPoster;
import com.jalvovik.ui.ActionBinder;
import com.jalvovik.ui.QuickActionMenu;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapViewActivity extends MapActivity implements OnClickListener,
		OverlayTapListener, LocationListener {
	private static final int DIALOG_LIST = 1;
	MapView mapview;
	protected WindowManager windowManager;
	protected PopupWindow window;
	MapController mapController;
	MyLocationOverlay myLocation;
	private GeoPoint geoPoint = null;
	private List<Overlay> mapOverlays;
	/**
	 * Scratch values reused by every overlay loop: they hold one place's latitude and longitude in
	 * plain degrees as parsed from PlaceData, and are multiplied by 1E6 only when a GeoPoint is
	 * built.
	 */
	private double latitudeE6;
	private double longitudeE6;
	/**
	 * Handed to PlaceOverlay instances as their tap listener, so marker taps are reported back to
	 * this activity.
	 */
	OverlayTapListener itm = this;
	/**
	 * Latest fix in degrees, written only by onLocationChanged; both stay 0 until a first fix
	 * arrives.
	 */
	double Currlatitude;
	double Currlongitude;
	private String fromX;
	private String fromY;
	private String curCity;
	private String cityName;
	private String stateName;
	private String Locality;
	private String toX;
	private String toY;
	private String offTitle;
	private String latitude;
	private String longitude;
	private String provider;
	private boolean toggleFlag = true;
	private boolean click = true;
	RelativeLayout relative;
	RelativeLayout offlayout;
	Typeface fontFace;
	private View titlteView;
	RelativeLayout directionrel;
	Context ctx = this;
	private String areaCity;
	private MapViewActivity activity;
	/**
	 * searchData gains one map per parsed geocode result (type, address, lat, lon); suggestData
	 * holds only the alternates of the latest search and feeds SuggestionAdapter.
	 */
	private List<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>(),
			searchData = new ArrayList<HashMap<String, String>>(),
			offersData = new ArrayList<HashMap<String, String>>(),
			offerFilterData = new ArrayList<HashMap<String, String>>();
	/**
	 * PlaceData holds every place from the latest AllPlacesTask response; atmData and branchData
	 * are filtered copies rebuilt from it, and DirectionData holds the steps of the last route.
	 */
	List<HashMap<String, String>> PlaceData = new ArrayList<HashMap<String, String>>(),
			atmData = new ArrayList<HashMap<String, String>>(),
			branchData = new ArrayList<HashMap<String, String>>(),
			DirectionData = new ArrayList<HashMap<String, String>>(),
			suggestData = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled by AddressXmlHandler during reverse geocoding; LocalityTask and DirectionsTask each
	 * replace it with a new list before parsing, so it reflects only the last lookup.
	 */
	private List<AddressDetail> curLocationDetail;
	String CurrentLat, CurrentLon, CurrentPosition, areaName;
	boolean isGPSEnabled = false, isNetworkEnabled = false;
	DirectionsTask mGetDirectionData;
	PlaceHandler mPlaceHandler;
	PlaceDetail placeList = null;
	private List<PlaceDetail> placeDetail;
	/**
	 * Search radius in kilometres, derived from the saved settings in onCreate and sent as the
	 * radius parameter of every place request.
	 */
	int sRadius;
	private LocationManager lm;
	private LocationListener ll;
	/**
	 * When true, place loading uses the latitude and longitude fields instead of the device fix in
	 * CurrentLat and CurrentLon.
	 */
	private boolean EMULATOR = false;
	String lat = null, lon = null, ClickLat, ClickLon, distance, ofer;
	SearchTask mGetSearchData;
	List<GeoPoint> routeData;
	GeoPoint gp1, gp2, dest;
	private String CurDest, Destination;
	private String radius;
	/**
	 * atmFlag and branchFlag record which filtered set is shown; branchOverFlag and atmOverFlag
	 * are set while ShowListAdapter renders rows and later choose the destination marker in
	 * DirectionsTask.
	 */
	boolean atmFlag, branchFlag, showlistFlag, directionFlag, animateToFlag, gpsFlag, manFlag, setting,
	offerOverFlag, atmOverFlag, branchOverFlag, allFlag, flag, hideBtnDirection = false,
	suggestlistFlag, tempFlag;
	String time, brDest, atmDest;
	private String setCurLat, setCurLon;
	/**
	 * One progress dialog shared by all tasks: each onPreExecute creates it only if it is still
	 * null and reuses it, and the post-execute handlers dismiss it only when it is showing.
	 */
	private ProgressDialog mPdialog = null;
	ImageView showlist, map, btnDirection, ChangeStart, dirshowlist,
			showText, locfac, silverfac, goldfac, edit, go,
			navhome, navbranch, navatm, atmfac, icon;
	private ImageView branch, atm, offres, back, direct, direction, dropdown,
			satm, sbranch, sDown, sdirection, soffres;
	TextView searcharea, num, adddetail, close, facility, ifsccode, area,
			weekend, weekon, tatm, tgold, tsilver, tlocker;
	private TextView weekoff;
	private RelativeLayout showSlider;
	private RelativeLayout offersrel;
	ListView listview, suggestlist;
	LinearLayout inrel;
	private AllPlacesTask mGetAllList;
	private boolean offersFilterFlag, msgFlag, showlistFlagg;
	SharedPreferences settingPref;
	double selectedRadius;
	EditText editarea;
	private Dialog mdialog = null;
	QuickActionMenu mQuickAction;
	private CheckBox oftraCheck, ofrestCheck, ofmovieCheck, ofshopCheck,
			ofspaCheck, ofallCheck;
	int restCount = 0, spaCount = 0;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from the nameParam extra,
	 * and it is compared with the four user-type resource strings to pick layouts and drawables.
	 */
	public static String userType = "default";
	String classicUser;
	String imperialUser;
	String preferredUser;
	String normalUser;
	HashMap<String, String> latlong = new HashMap<String, String>();
	PopupWindow popup;
	String[] route;
	protected OnClickListener cancelListener = new CancelClickListener(this);
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Layout and button drawables come in four variants; userType is matched against each
		// resource string in turn and the first equal one decides.
		userType = intent.getStringExtra("nameParam");
		classicUser = getResources().getString(R.string.classic_user);
		imperialUser = getResources().getString(R.string.imperial_user);
		preferredUser = getResources().getString(R.string.preferred_user);
		normalUser = getResources().getString(R.string.normal_user);
		if (normalUser.equals(userType)) {
			setContentView(R.layout.showmapview);
		} else if (imperialUser.equals(userType)) {
			setContentView(R.layout.showmapview_imperial);
		} else if (preferredUser.equals(userType)) {
			setContentView(R.layout.showmapview_preferred);
		} else if (classicUser.equals(userType)) {
			setContentView(R.layout.showmapview_classic);
		}
		ActionBinder binder = new ActionBinder();
		binder.setCancelListener(cancelListener);
		// Loaded once here and applied to the text views of every list adapter row.
		fontFace = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/hlr___.ttf");

		mapview = (MapView) findViewById(R.id.mapview);
		mapview.setBuiltInZoomControls(true);
		// Get the location manager
		lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the location provider

		Criteria criteria = new Criteria();
		// An empty Criteria with enabledOnly false returns the best provider the device has, even
		// if the user has switched it off.
		String provider = lm.getBestProvider(criteria, false);

		boolean gps_enabled = false;
		boolean network_enabled = false;
		Location location = null;

		// the network provider is only checked when the GPS check succeeded
		try {
			// An exception from either isProviderEnabled call is swallowed, leaving that flag
			// false as if the provider were disabled.
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			try {
				network_enabled = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}

		// Only warns; the code below still tries to read cached fixes, which may simply yield
		// null.
		if (!gps_enabled && !network_enabled) {
			// notify user
			Toast.makeText(
					this,
					"Please enable GPS for Location Services.",
					Toast.LENGTH_LONG).show();

		}
		// Provider choice: unless the best provider is the network one or network positioning is
		// on, a GPS provider gives the last GPS fix (falling back to the last network fix) plus
		// GPS updates, and any other provider gives only the last network fix. Otherwise the last
		// network fix is read and network updates are requested. Updates come at most every
		// 1800000 ms, that is 30 minutes, with a minimum distance of 0 metres.
		if (!provider.equalsIgnoreCase("network") && !network_enabled) {
			
			if (provider.equalsIgnoreCase("gps")) {
				location = lm
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				lm.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1800000, 0.0f, this);
				if (location == null) location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			} else {
				location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} else {
			location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			lm.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1800000, 0.0f, this);

		}

		// A cached fix is applied at once through onLocationChanged so CurrentLat and CurrentLon
		// are set before the place load below; placesPending is still false here, so that call
		// starts no task, and LocalityTask then labels the position.
		if (location != null) {
			onLocationChanged(location);
			mGetLocation = (LocalityTask) new LocalityTask().execute();
		}

		suggestlist = (ListView) findViewById(R.id.suggestlist);
		listview = (ListView) findViewById(R.id.slist);
		sDown = (ImageView) findViewById(R.id.sdown);
		showSlider = (RelativeLayout) findViewById(R.id.slider);
		searcharea = (TextView) findViewById(R.id.searcharea);
		showlist = (ImageView) findViewById(R.id.btnList);
		map = (ImageView) findViewById(R.id.mapbtn);
		back = (ImageView) findViewById(R.id.backbutton);
		branch = (ImageView) findViewById(R.id.branch);
		atm = (ImageView) findViewById(R.id.atm);
		offres = (ImageView) findViewById(R.id.offers);
		direction = (ImageView) findViewById(R.id.dir);
		navhome = (ImageView) findViewById(R.id.navhome);
		if (normalUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked);

			navhome.setBackgroundResource(R.drawable.home_new_hover);
		} else if (imperialUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked_imp);
			navhome.setBackgroundResource(R.drawable.home_new_hover_imp);
		} else if (preferredUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked_pre);
			navhome.setBackgroundResource(R.drawable.home_new_hover_pre);
		} else if (classicUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked_cla);

			navhome.setBackgroundResource(R.drawable.home_new_hover_cla);
		}
		navbranch = (ImageView) findViewById(R.id.navbranch);
		navatm = (ImageView) findViewById(R.id.navatm);
		RelativeLayout s = (RelativeLayout) findViewById(R.id.rel3);
		s.setVisibility(View.VISIBLE);
		relative = (RelativeLayout) findViewById(R.id.relative);
		offlayout = (RelativeLayout) findViewById(R.id.offlayout);
		offlayout.setVisibility(View.GONE);
		directionrel = (RelativeLayout) findViewById(R.id.directionrel);
		branch.setOnClickListener(this);
		atm.setOnClickListener(this);
		navhome.setOnClickListener(this);
		navbranch.setOnClickListener(this);
		navatm.setOnClickListener(this);
		settingPref = getSharedPreferences("settings", 0);
		// The setting is stored in metres with a default of 100; being held in a double, it
		// divides to a fraction and Math.round rounds half up. Example: 100 gives 0.1, rounds to
		// 0, and the zero check below turns it into 5 km; 2500 gives 2.5 and rounds to 3; 1999
		// gives 2.
		selectedRadius = settingPref.getInt("radius", 100);
		selectedRadius = (double) Math.round(selectedRadius / 1000);
		sRadius = (int) selectedRadius;
		if (sRadius == 0) {
			sRadius = 5;
		}
		// Three entry modes: a true gpsFlag extra only sets the label, an area or lat extra copies
		// all search extras into fields, and no extras also falls back to the My Location label.
		// Only the middle branch copies gpsFlag, manFlag and setting into fields, so in the first
		// branch the field gpsFlag keeps its default of false.
		if (getIntent().hasExtra("gpsFlag")
				&& getIntent().getExtras().getBoolean("gpsFlag")) {
			searcharea.setText("My Location");
		} else if (getIntent().hasExtra("area")
				|| getIntent().hasExtra("lat")) {
			Bundle bundle = getIntent().getExtras();
			gpsFlag = bundle.getBoolean("gpsFlag");
			manFlag = bundle.getBoolean("manFlag");
			setting = bundle.getBoolean("setting");
			areaCity = bundle.getString("area");
			radius = bundle.getString("radius");
			setCurLat = bundle.getString("lat");
			setCurLon = bundle.getString("lon");
		} else {
			searcharea.setText("My Location");
		}
		// A manual area search empties the place lists first and then geocodes areaCity; a
		// successful exact match starts the place load from SearchTask.onPostExecute.
		if (manFlag) {
			if (PlaceData != null) {
				PlaceData.clear();
				atmData.clear();
				branchData.clear();
			}
			mGetSearchData = (SearchTask) new SearchTask().execute(areaCity);
		}
		if (gpsFlag) { /* goes to MyLocation */
			searcharea.setVisibility(View.VISIBLE);
			searcharea.setText("My Location");

			// CurrentLat and CurrentLon are whatever the cached fix left, and AllPlacesTask itself
			// also uses them whenever the field gpsFlag is true.
			if (!EMULATOR) {
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(
						CurrentLat, CurrentLon);
			}
		}

		back.setOnClickListener(new BackClickListener(this));
		edit = (ImageView) findViewById(R.id.edit);
		go = (ImageView) findViewById(R.id.go);
		// An area passed in the extras replaces the My Location label, so later navhome clicks
		// geocode that text instead of reloading around the fix.
		if (areaCity != null) {
			searcharea.setText(areaCity);
		}
		editarea = (EditText) findViewById(R.id.editarea);

		edit.setOnClickListener(new EditClickListener(this));
		go.setOnClickListener(new GoClickListener(this));

		map.setOnClickListener(new MapClickListener(this));
		// Unless the screen was opened from settings, places load now when coordinates are known;
		// otherwise placesPending makes onLocationChanged start the load on the first fix.
		if (!setting) {
			if (EMULATOR) {
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(latitude,
						longitude);
			} else if (CurrentLat != null) {
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(CurrentLat,
						CurrentLon);
			} else {
				placesPending = true;
			}
		}
		showlist.setOnClickListener(new ShowListClickListener(this));
	}	
	private LocalityTask mGetLocation;
	/**
	 * Set by onCreate when no fix was available yet, and cleared by onLocationChanged when it
	 * starts the deferred AllPlacesTask, so the deferred load runs at most once.
	 */
	private boolean placesPending;
	
	/**
	 * Builds a non-cancelable alert from the addressdialog layout; it can only be closed through
	 * LocationSettingsClickListener, attached to the exit image.
	 */
	private void enableLocationSettings() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View addDetailsView = layoutInflater.inflate(R.layout.addressdialog,
				null);
		AddressDialog addressDialog = new AddressDialog(this);
		addressDialog.setInverseBackgroundForced(true);
		addressDialog.setCancelable(false);
		addressDialog.setView(addDetailsView, 0, 0, 0, 0);
		addressDialog.setIcon(android.R.drawable.btn_default);
		OnClickListener onClickListener = new LocationSettingsClickListener(
				this, addressDialog);
		ImageView exitButton = (ImageView) addDetailsView
				.findViewById(R.id.exit);
		exitButton.setOnClickListener(onClickListener);
		TextView tvTitle = (TextView) addDetailsView.findViewById(R.id.addtitle);
		tvTitle.setText("Check Location services!");
		TextView txtDetails = (TextView) addDetailsView.findViewById(R.id.adddetails);
		txtDetails.setText("Please enable GPS for Location Services.");
		addressDialog.show();
	}
	
	/**
	 * Subclass that makes AlertDialog constructible here, since the AlertDialog(Context)
	 * constructor is protected.
	 */
	class AddressDialog extends AlertDialog {
		protected AddressDialog(Context context) {
			super(context);
		}
	}
	
	/**
	 * Ignores the id and returns an empty dialog from a fresh builder, keeping a reference in
	 * mdialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		mdialog = menuBuilder.create();
		return mdialog;
	}

	/* keeps the SAX reader from resolving external entities in downloaded responses */
	private static void disableExternalEntities(XMLReader reader) {
		// A parser that does not support one of these features throws; the exception is swallowed
		// and parsing goes on with that parser's defaults.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Geocodes a typed area; type holds the match kind from the response and decides between
	 * jumping to the place and listing alternates.
	 */
	class SearchTask extends BackgroundTask<String, Void, String> {
		String type;

		@Override
		public String doInBackground(String... params) {
			// Posts the text as the single addr form field; the result is whatever HttpPoster
			// returns, or null when building the URL or posting throws an IOException.
			String s = params[0];
			String result = null;
			try {
				URL url = new URL(
						HttpPoster.getBaseUrl() + "/v2.0/geocode/key=YOUR_API_KEY&rtype=json");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("addr", s));
				HttpPoster poster = new HttpPoster();
				result = poster.post(url, MapViewActivity.this, pairs);
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			if (mPdialog != null && mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
			if (result != null && result.length() >= 20) {
				JSONObject jo = null;
				JSONArray alArray = null;
				// If this parse fails, jo stays null, the next block throws at once, its catch-all
				// leaves type null, and the method returns at the type check.
				try {
					jo = new JSONObject(result);
					alArray = jo.getJSONArray("alternates");
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
				// jo to parse obj
				try {
					jo = jo.getJSONObject("result");
					type = jo.getString("type");
					String address = jo.getString("address");
					String lev = jo.getString("lev");
					JSONObject posjo = jo.getJSONObject("pos");
					lat = posjo.getString("lat");
					lon = posjo.getString("lon");
					// suggestData holds this search's alternates only.
					suggestData.clear();
					for (int i = 0; i < alArray.length(); i++) {
						JSONObject jo1 = null;
						String address1;
						String lev1;
						try {
							// Each alternate is re-read from its string form; an entry lacking
							// address or lev is logged and skipped without stopping the loop.
							jo1 = (JSONObject) new JSONTokener(alArray
									.optString(i, "default")).nextValue();
							address1 = jo1.getString("address");
							lev1 = jo1.getString("lev");
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("address", address1);
							hm.put("lev", lev1);
							suggestData.add(hm);
						} catch (JSONException e) {
							Log.e("JSON Parser", "Error parsing data "
									+ e.toString());
						}
					}
					// Recorded only after all alternates are read, so a failure while reading
					// result fields leaves both searchData and type unchanged.
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("type", type);
					hm.put("address", address);
					hm.put("lat", lat);
					hm.put("lon", lon);
					searchData.add(hm);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				if (type == null) {
					return;
				}
				// An exact match walks every stored search result and animates to each, so the map
				// ends on the last entry; places are then loaded around this response's lat and
				// lon. Example: lat 19.07 becomes 19070000 micro-degrees in the GeoPoint.
				if (type.equalsIgnoreCase("exact")) {
					double searchLat, searchLon;
					for (int i = 0; i < searchData.size(); i++) {
						searchLat = Double.parseDouble(searchData.get(i).get(
								"lat"));
						searchLon = Double.parseDouble(searchData.get(i).get(
								"lon"));
						mapOverlays = mapview.getOverlays();
						GeoPoint point = new GeoPoint((int) (Double
								.valueOf(searchLat) * 1E6), (int) (Double
								.valueOf(searchLon) * 1E6));
						MapController controller = mapview.getController();
						controller.animateTo(point);
						controller.setZoom(15);
					}
					suggestlist.setVisibility(View.GONE);
					mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(lat,
							lon);
				} else {
					// Any non-exact type shows the alternates; the user's pick is handled by
					// SuggestionItemClickListener.
					try {
						suggestlist.setVisibility(View.VISIBLE);
						SuggestionAdapter suggestionAdapter = new SuggestionAdapter(
								MapViewActivity.this, suggestData);
						suggestlist.setAdapter(suggestionAdapter);
						suggestionAdapter.notifyDataSetChanged();
						suggestlist.setOnItemClickListener(new SuggestionItemClickListener(this));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			try {
				if (mPdialog == null) {
					mPdialog = new ProgressDialog(MapViewActivity.this);
				}
				mPdialog.setMessage("Getting Search Results...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navhome: // Navigation home button

			try {
				// Home mode: showlistFlag marks the combined list, and the ATM and branch flags
				// are cleared.
				hideBtnDirection = false;
				showlistFlag = true;
				branchFlag = false;
				atmFlag = false;
				animateToFlag = false;
				TextView noffers = (TextView) findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView) findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);

				// Home is drawn in its hover state and the other two nav buttons in their normal
				// state, using the drawable set that matches userType.
				if (normalUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
					showlist.setBackgroundResource(R.drawable.show_list);// Show List
				} else if (imperialUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
					showlist.setBackgroundResource(R.drawable.show_list_imp);// Show List
				} else if (preferredUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
					showlist.setBackgroundResource(R.drawable.show_list_pre);// Show List
				} else if (classicUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
					showlist.setBackgroundResource(R.drawable.show_list_cla);// Show List
				}
				// The direction controls are hidden only while directionFlag is set, and the flag
				// is cleared so later clicks skip this block.
				if (directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				// Removes every overlay, including any drawn route, before the current-position
				// arrow and the newly loaded places are added.
				if (!mapOverlays.isEmpty()) {
					mapOverlays.clear();
				}
				mapview.setVisibility(View.VISIBLE);
				listview = (ListView) findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);
				// When flag is set, the direction button and the detail panels are hidden as well
				// before the reload.
				if (flag) {
					inrel.setVisibility(View.GONE);
					relative.setVisibility(View.GONE);
					btnDirection = (ImageView) findViewById(R.id.btnDirection);
					btnDirection.setVisibility(View.GONE);
				}

				inrel = (LinearLayout) findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout idreldirection = (RelativeLayout) findViewById(R.id.innrel);
				idreldirection.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);

		/* an empty search field or "My Location" reloads around the current position, otherwise the typed area is searched */		
					if ((searcharea.getText().toString().equalsIgnoreCase(""))
							|| (searcharea.getText().toString()
									.equalsIgnoreCase("My Location"))) {

						if (EMULATOR) {
							mGetAllList = (AllPlacesTask) new AllPlacesTask()
									.execute(latitude, longitude);
						} else {
							mGetAllList = (AllPlacesTask) new AllPlacesTask()
									.execute(CurrentLat, CurrentLon);
						}
					} else {
						suggestlist.setVisibility(View.GONE);
						areaName = searcharea.getText().toString();
						mGetSearchData = (SearchTask) new SearchTask().execute(areaName);
					}
						// The arrow is added right after the task starts; the places arrive later
						// and AllPlacesTask adds its markers on top of this overlay list without
						// clearing it.
						GeoPoint point1 = new GeoPoint((int) (Currlatitude * 1E6), (int) (Currlongitude * 1E6));
						mapOverlays = mapview.getOverlays();
						PlaceOverlay currentLocOverlay = new PlaceOverlay(getResources()
								.getDrawable(R.drawable.arrow), ctx, itm);

						currentLocOverlay.addOverlay(new OverlayItem(point1,
								"Current Location", Locality));
						mapOverlays.add(currentLocOverlay);
						MapController controller = mapview.getController();
						controller.animateTo(point1);
						controller.setZoom(15);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		// Branch mode: same panel reset as home, branch button highlighted, then branchOverlays
		// redraws markers from the already loaded PlaceData without a new request.
		case R.id.navbranch: // Navigation branch button

			try {
				hideBtnDirection = false;
				TextView noffers = (TextView) findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView) findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if (normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);// Show List
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
				} else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				} else if (preferredUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_pre);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				} else if (classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				/* hide the direction button if it is showing when the branch button is clicked */
				btnDirection = (ImageView) findViewById(R.id.btnDirection);
				
				if (btnDirection.isShown()) {

					btnDirection.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				if (directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView) findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				suggestlist.setVisibility(View.GONE);

				inrel = (LinearLayout) findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout idreldirection = (RelativeLayout) findViewById(R.id.innrel);
				idreldirection.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);

				branchOverlays();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		// ATM mode mirrors the branch case and ends in atmOverlays, again reusing PlaceData.
		case R.id.navatm: // Navigation ATM button
			try {

				hideBtnDirection = false;
				TextView noffers = (TextView) findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView) findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);

				showlist.setVisibility(View.VISIBLE);

				if (normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);// Show List
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new_hover);
					map.setBackgroundResource(R.drawable.map_clicked);
				} else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				} else if (preferredUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_pre);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				} else if (classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView) findViewById(R.id.btnDirection);
				if (btnDirection.isShown()) {

					btnDirection.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				if (directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView) findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				suggestlist.setVisibility(View.GONE);

				inrel = (LinearLayout) findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout idreldirection = (RelativeLayout) findViewById(R.id.innrel);
				idreldirection.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);

				atmOverlays();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Differs from navbranch only in that the suggestion list is left as it is.
		case R.id.branch:// Bottom branch button
			/* same as navbranch to get branch locations and overlays*/
			try {
				hideBtnDirection = false;
				TextView noffers = (TextView) findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView) findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if (normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);// Show List
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
				} else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				} else if (preferredUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_pre);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				} else if (classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView) findViewById(R.id.btnDirection);
				if (btnDirection.isShown()) {

					btnDirection.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				if (directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView) findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				inrel = (LinearLayout) findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout idreldirection = (RelativeLayout) findViewById(R.id.innrel);
				idreldirection.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);

				branchOverlays();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		// Differs from navatm only in that the suggestion list is left as it is.
		case R.id.atm:// Bottom ATM button
			/* same as navAtm to get ATMs locations and overlay*/
			try {
				hideBtnDirection = false;
				TextView noffers = (TextView) findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView) findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if (normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);// Show List
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new_hover);
					map.setBackgroundResource(R.drawable.map_clicked);
				} else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				} else if (preferredUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_pre);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				} else if (classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);// Show List
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView) findViewById(R.id.btnDirection);
				if (btnDirection.isShown()) {

					btnDirection.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				if (directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView) findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				inrel = (LinearLayout) findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout idreldirection = (RelativeLayout) findViewById(R.id.innrel);
				idreldirection.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);
				atmOverlays();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		Currlatitude = location.getLatitude();
		Currlongitude = location.getLongitude();

		CurrentLat = String.valueOf(Currlatitude);
		CurrentLon = String.valueOf(Currlongitude);
		// Starts the place load that onCreate deferred for lack of coordinates, once only, because
		// the flag is cleared first.
		if (placesPending) {
			placesPending = false;
			mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(CurrentLat,
					CurrentLon);
		}

		String msg = "\n CurrentLocation: \n Latitude: " + Currlatitude
				+ "\n Longitude: " + Currlongitude + "\n Accuracy: "
				+ location.getAccuracy();

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		if (lm != null) {
			lm.removeUpdates(this);
		}
		
	}
	
	/**
	 * Loads every point of interest around a position; params are latitude then longitude as
	 * strings.
	 */
	private class AllPlacesTask extends BackgroundTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String s = params[0];
			String t = params[1];

			String result = null;
			try {
				URL url = new URL(HttpPoster.getBaseUrl() + "/newhdfcapi/poi.do");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
				// When the field gpsFlag is true the passed parameters are ignored and the current
				// fix is sent instead; x carries the latitude and y the longitude.
				if (gpsFlag) {
					pairs.add(new BasicNameValuePair("x", CurrentLat));
					pairs.add(new BasicNameValuePair("y", CurrentLon));
				} else {

					pairs.add(new BasicNameValuePair("x", s));
					pairs.add(new BasicNameValuePair("y", t));
				}
				// Example: with sRadius 5 the form gets radius=5 and type=all, so ATMs and
				// branches come back in one list.
				pairs.add(new BasicNameValuePair("radius", sRadius + ""));
				pairs.add(new BasicNameValuePair("type", "all"));
				HttpPoster poster = new HttpPoster();
				result = poster.post(url, MapViewActivity.this, pairs);
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onPostExecute(final String result) {

			if (mPdialog != null && mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
			if (result != null && result.length() >= 20) {
				// Lists are emptied only once a usable response is in hand, so a failed request
				// keeps the previous places.
				if (PlaceData != null) {
					PlaceData.clear();
					atmData.clear();
					branchData.clear();
				}
				JSONObject jsonObject = null;
				JSONArray jArray = null;
				JSONObject j = null;
				try {
					jsonObject = new JSONObject(result);
					// If the list key is missing, jArray stays null, the loop below throws, and
					// the outer catch leaves the three lists empty.
					jArray = jsonObject.getJSONArray("list");

				} catch (JSONException e) {
				}
				try {
					// These locals are reused for every place; each catch resets its own value to
					// an empty string, so a key missing from one place never carries over the
					// previous place's value.
					String city = "", address = "", landmark = "", locality = "", phone = "", fax = "", atmInfo = "", lockerInfo = "", weekdayInfo = "", weekendinfo = "", weeklyoffinfo = "", latitude = "", longitude = "", flggold = "", flgsilver = "", ifccode = "", type = "";
					for (int i = 0; i < jArray.length(); i++) {
						try {
							j = (JSONObject) new JSONTokener(jArray.optString(i,
									"default")).nextValue();

							try {
								city = j.getString("city");
							} catch (final Exception e) {
								city = "";
							}
							try {
								address = j.getString("address");
							} catch (final Exception e) {
								address = "";
							}
							try {
								landmark = j.getString("landmark");
								// CurrentPosition is overwritten for every place, so it ends as
								// the landmark of the last place parsed.
								CurrentPosition = landmark;
							} catch (final Exception e) {
								try {
									CurrentPosition = "";
									landmark = "";
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							try {
								locality = j.getString("locality");
							} catch (final Exception e) {
								locality = "";
							}
							try {
								phone = j.getString("phone");
							} catch (final Exception e) {
								phone = "";
							}
							try {
								fax = j.getString("fax");
							} catch (final Exception e) {
								fax = "";
							}
							try {
								atmInfo = j.getString("atmInfo");
							} catch (final Exception e) {
								atmInfo = "";
							}
							try {
								lockerInfo = j.getString("lockerInfo");
							} catch (final Exception e) {
								lockerInfo = "";
							}
							try {
								weekdayInfo = j.getString("weekdayInfo");
							} catch (final Exception e) {
								weekdayInfo = "";
							}
							try {
								weekendinfo = j.getString("weekendinfo");
							} catch (final Exception e) {
								weekendinfo = "";
							}
							try {
								weeklyoffinfo = j.getString("weeklyoffinfo");
							} catch (final Exception e) {
								weeklyoffinfo = "";
							}
							try {
								latitude = j.getString("latitude");
							} catch (final Exception e) {
								latitude = "";
							}
							try {
								longitude = j.getString("longitude");
							} catch (final Exception e) {
								longitude = "";
							}
							try {
								flggold = j.getString("flggold");
							} catch (final Exception e) {
								flggold = "";
							}
							try {
								flgsilver = j.getString("flgsilver");
							} catch (final Exception e) {
								flgsilver = "";
							}
							try {
								ifccode = j.getString("ifccode");
							} catch (final Exception e) {
								ifccode = "";
							}
							try {
								type = j.getString("type");
							} catch (final Exception e) {
								type = "";
							}
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("city", city);
							hm.put("address", address);
							hm.put("landmark", landmark);
							hm.put("locality", locality);
							hm.put("phone", phone);
							hm.put("fax", fax);
							hm.put("atmInfo", atmInfo);
							hm.put("lockerInfo", lockerInfo);
							hm.put("weekdayInfo", weekdayInfo);
							hm.put("weekendinfo", weekendinfo);
							hm.put("weeklyoffinfo", weeklyoffinfo);
							hm.put("latitude", latitude);
							hm.put("longitude", longitude);
							hm.put("flggold", flggold);
							hm.put("flgsilver", flgsilver);
							hm.put("ifccode", ifccode);
							hm.put("type", type);
							PlaceData.add(hm);
							// An alias, not a copy: tempArray then points at the same list as
							// PlaceData and sees every later change to it.
							tempArray = PlaceData;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					/* copy the places into the separate ATM and branch lists */
					for (int i = 0; i < PlaceData.size(); i++) {
						HashMap<String, String> place = PlaceData.get(i);
						// Types are matched case-insensitively against ATMs and Branches; any
						// other type stays only in PlaceData and is never drawn by the code here.
						// Each copy is a new map holding the same string values.
						if (place.get("type").equalsIgnoreCase("ATMs")) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("city", place.get("city"));
							hm.put("address", place.get("address"));
							hm.put("landmark", place.get("landmark"));
							hm.put("locality", place.get("locality"));
							hm.put("phone", place.get("phone"));
							hm.put("fax", place.get("fax"));
							hm.put("atmInfo", place.get("atmInfo"));
							hm.put("lockerInfo", place.get("lockerInfo"));
							hm.put("weekdayInfo", place.get("weekdayInfo"));
							hm.put("weekendinfo", place.get("weekendinfo"));
							hm.put("weeklyoffinfo", place.get("weeklyoffinfo"));
							hm.put("latitude", place.get("latitude"));
							hm.put("longitude", place.get("longitude"));
							hm.put("flggold", place.get("flggold"));
							hm.put("flgsilver", place.get("flgsilver"));
							hm.put("ifccode", place.get("ifccode"));
							hm.put("type", place.get("type"));
							atmData.add(hm);
						} else if (place.get("type").equalsIgnoreCase("Branches")) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("city", place.get("city"));
							hm.put("address", place.get("address"));
							hm.put("landmark", place.get("landmark"));
							hm.put("locality", place.get("locality"));
							hm.put("phone", place.get("phone"));
							hm.put("fax", place.get("fax"));
							hm.put("atmInfo", place.get("atmInfo"));
							hm.put("lockerInfo", place.get("lockerInfo"));
							hm.put("weekdayInfo", place.get("weekdayInfo"));
							hm.put("weekendinfo", place.get("weekendinfo"));
							hm.put("weeklyoffinfo", place.get("weeklyoffinfo"));
							hm.put("latitude", place.get("latitude"));
							hm.put("longitude", place.get("longitude"));
							hm.put("flggold", place.get("flggold"));
							hm.put("flgsilver", place.get("flgsilver"));
							hm.put("ifccode", place.get("ifccode"));
							hm.put("type", place.get("type"));
							branchData.add(hm);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// One marker per place with parseable coordinates; an empty latitude or longitude
				// throws NumberFormatException and that place is skipped. Example: 18.52 and 73.85
				// become a GeoPoint of 18520000 and 73850000. Markers are added to the existing
				// overlays, not swapped for them.
				for (int i = 0; i < PlaceData.size(); i++) {

					try {
						latitudeE6 = Double.parseDouble(PlaceData.get(i).get(
								"latitude"));
						longitudeE6 = Double.parseDouble(PlaceData.get(i).get(
								"longitude"));
					} catch (NumberFormatException e) {
						continue;
					}
					mapOverlays = mapview.getOverlays();
					if (PlaceData.get(i).get("type")
							.equalsIgnoreCase("ATMs")) {

						GeoPoint point = new GeoPoint(
								(int) (latitudeE6 * 1E6),
								(int) (longitudeE6 * 1E6));
						Drawable drawable = getResources().getDrawable(
								R.drawable.atm_icon);
						// ATM markers here get no tap listener argument, while branch markers
						// below receive itm.
						PlaceOverlay customOverlay = new PlaceOverlay(
								drawable, MapViewActivity.this);
						customOverlay.addOverlay(new OverlayItem(point,
								"Contoso ATM", PlaceData.get(i).get(
										"address")));
						mapOverlays.add(customOverlay);
						MapController mapController = mapview
								.getController();
						mapController.setZoom(15);
					}
					if (PlaceData.get(i).get("type")
							.equalsIgnoreCase("Branches")) {

						GeoPoint point = new GeoPoint(
								(int) (latitudeE6 * 1E6),
								(int) (longitudeE6 * 1E6));
						Drawable drawable = getResources().getDrawable(
								R.drawable.branch_icon);
						PlaceOverlay customOverlay = new PlaceOverlay(
								drawable, ctx, itm);
						customOverlay
								.addOverlay(new OverlayItem(point, "Contoso",
										PlaceData.get(i).get("address")));
						mapOverlays.add(customOverlay);
						MapController mapController = mapview
								.getController();
						mapController.setZoom(15);
					}
				}
			} else {
				Toast.makeText(
						MapViewActivity.this,
						"No Details Found. Please check your Network Connection.",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPreExecute() {
			try {
				if (mPdialog == null) {
					mPdialog = new ProgressDialog(MapViewActivity.this);
				}
				mPdialog.setMessage("Getting Map View...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* overlays of atm */
	public void atmOverlays() {
		// Redraws the map with ATM markers only, from the PlaceData already loaded, and binds
		// atmData to the place list.
		try {
			atmFlag = true;
			branchFlag = false;
			showlistFlag = false;
	

			mapview.invalidate();
			// Relies on mapOverlays already holding the map's overlay list from an earlier
			// getOverlays call; while it is still null the outer catch ends the method with
			// nothing drawn.
			mapOverlays.clear();
			for (int i = 0; i < PlaceData.size(); i++) {
				try {
					latitudeE6 = Double.parseDouble(PlaceData.get(i)
							.get("latitude"));
					longitudeE6 = Double.parseDouble(PlaceData.get(i).get(
							"longitude"));
				} catch (NumberFormatException e) {
					continue;
				}
				mapOverlays = mapview.getOverlays();
				if (PlaceData.get(i).get("type").equalsIgnoreCase("ATMs")) {

					GeoPoint point = new GeoPoint((int) (latitudeE6 * 1E6),
							(int) (longitudeE6 * 1E6));
					Drawable drawable = getResources().getDrawable(
							R.drawable.atm_icon);
					// Unlike the initial load, these ATM markers are given this activity as tap
					// listener.
					PlaceOverlay customOverlay = new PlaceOverlay(drawable,
							ctx, MapViewActivity.this);
					customOverlay.addOverlay(new OverlayItem(point, "Contoso ATM",
							PlaceData.get(i).get("address")));
					mapOverlays.add(customOverlay);
					MapController mapController = mapview.getController();
					mapController.setZoom(15);
				}
			}
			if (atmFlag) {
				try {
					AtmListAdapter atmListAdapter = new AtmListAdapter(
							MapViewActivity.this, atmData);
					listview.setAdapter(atmListAdapter);
					atmListAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rows for the ATM list: a view holder kept in each row's tag lets recycled rows skip
	 * inflation and lookups.
	 */
	public  class AtmListAdapter extends ArrayAdapter<HashMap<String, String>> {
		private Activity parentActivity;
		List<HashMap<String, String>> atmList;

		public AtmListAdapter(Activity parentActivity,
				List<HashMap<String, String>> atmList) {
			super(MapViewActivity.this, R.layout.atmlist, atmList);
			this.parentActivity = parentActivity;
			this.atmList = atmList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater llayoutInflater = getLayoutInflater();
				view = llayoutInflater.inflate(R.layout.atmlist, parent, false);
				AtmViewHolder viewHolder = new AtmViewHolder();
				viewHolder.atmText = (TextView) view
						.findViewById(R.id.atmtext);
				viewHolder.atmText.setTypeface(fontFace);
				viewHolder.atmDistance = (TextView) view
						.findViewById(R.id.atmdist);
				viewHolder.atmDistance.setTypeface(fontFace);
				viewHolder.atmIcon = (ImageView) view
						.findViewById(R.id.atmicon);
				viewHolder.atmDirection = (ImageView) view
						.findViewById(R.id.atmdirect);
				view.setTag(viewHolder);
			}
			AtmViewHolder holder = (AtmViewHolder) view.getTag();
			// The landmark and icon are set only for rows typed ATMs, which holds for every entry
			// when the list is atmData.
			if (atmList.get(position).get("type")
					.equalsIgnoreCase("ATMs")) {
				holder.atmText.setText(atmList.get(position).get(
						"landmark"));
				holder.atmIcon.setImageResource(R.drawable.atm_icon);
				holder.atmDistance.setText("");
			}
			// A new listener per bind carries the row position, so a recycled row always reports
			// its current position.
			holder.atmDirection
					.setOnClickListener(new AtmDirectionClickListener(this, position));
			return view;
		}
	}
	/**
	 * Caches one ATM row's child views so findViewById runs only when the row is first inflated.
	 */
	static class AtmViewHolder {
		TextView atmText, atmDistance;
		ImageView atmIcon, atmDirection;
	}

	/* overlays of branch */
	public void branchOverlays() {
		// Branch counterpart of atmOverlays: clears all overlays, redraws branch markers from
		// PlaceData and binds branchData to the list.
		try {
			branchFlag = true;
			atmFlag = false;
			showlistFlag = false;
			

			mapview.invalidate();
			mapOverlays.clear();
			for (int i = 0; i < PlaceData.size(); i++) {

				try {
					latitudeE6 = Double.parseDouble(PlaceData.get(i)
							.get("latitude"));
					longitudeE6 = Double.parseDouble(PlaceData.get(i).get(
							"longitude"));
				} catch (NumberFormatException e) {
					continue;
				}
				mapOverlays = mapview.getOverlays();
				if (PlaceData.get(i).get("type").equalsIgnoreCase("Branches")) {

					GeoPoint point = new GeoPoint((int) (latitudeE6 * 1E6),
							(int) (longitudeE6 * 1E6));
					Drawable drawable = getResources().getDrawable(
							R.drawable.branch_icon);
					PlaceOverlay customOverlay = new PlaceOverlay(drawable,
							ctx, MapViewActivity.this);
					customOverlay
							.addOverlay(new OverlayItem(point, "Contoso", PlaceData
									.get(i).get("address")));
					mapOverlays.add(customOverlay);
					MapController mapController = mapview.getController();
					mapController.setZoom(15);
				}
			}
			if (branchFlag) {
				try {
					BranchListAdapter adapter = new BranchListAdapter(
							MapViewActivity.this, branchData);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Branch rows show feature icons that depend on per-branch flags in the place map.
	 */
	public class BranchListAdapter extends
			ArrayAdapter<HashMap<String, String>> {
		private Activity parentActivity;
		List<HashMap<String, String>> branchList;

		public BranchListAdapter(Activity parentActivity,
				List<HashMap<String, String>> branchList) {
			super(MapViewActivity.this, R.layout.branchlist, branchList);
			this.parentActivity = parentActivity;
			this.branchList = branchList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				view = layoutInflater
						.inflate(R.layout.branchlist, parent, false);
				BranchViewHolder viewHolder = new BranchViewHolder();
				viewHolder.branchText = (TextView) view
						.findViewById(R.id.brtext);
				viewHolder.branchText.setTypeface(fontFace);
				viewHolder.branchIcon = (ImageView) view
						.findViewById(R.id.bricon);
				viewHolder.branchAtmIcon = (ImageView) view
						.findViewById(R.id.bratm);
				viewHolder.lockerIcon = (ImageView) view
						.findViewById(R.id.brlock);
				viewHolder.goldIcon = (ImageView) view
						.findViewById(R.id.brglod);
				viewHolder.silverIcon = (ImageView) view
						.findViewById(R.id.brsilver);
				viewHolder.branchDirection = (ImageView) view
						.findViewById(R.id.brdirect);
				view.setTag(viewHolder);
			}
			BranchViewHolder holder = (BranchViewHolder) view.getTag();

			try {
				// A feature icon is shown only when its value equals Y in any case; values that
				// were missing in the response were stored as empty strings and so hide the icon.
				// Each icon is set both ways because rows are recycled.
				if (branchList.get(position).get("atmInfo")
						.equalsIgnoreCase("Y")) {
					holder.branchAtmIcon.setVisibility(View.VISIBLE);
				} else {
					holder.branchAtmIcon.setVisibility(View.GONE);
				}
				if (branchList.get(position).get("lockerInfo")
						.equalsIgnoreCase("Y")) {
					holder.lockerIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockerIcon.setVisibility(View.GONE);
				}
				if (branchList.get(position).get("flggold")
						.equalsIgnoreCase("Y")) {
					holder.goldIcon.setVisibility(View.VISIBLE);
				} else {
					holder.goldIcon.setVisibility(View.GONE);
				}
				if (branchList.get(position).get("flgsilver")
						.equalsIgnoreCase("Y")) {
					holder.silverIcon.setVisibility(View.VISIBLE);
				} else {
					holder.silverIcon.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			holder.branchText.setText(branchList.get(position).get(
					"landmark"));
			holder.branchIcon.setImageResource(R.drawable.branch_icon);
			holder.branchDirection.setOnClickListener(new BranchDirectionClickListener(this,position));
			return view;
		}
	}
	/**
	 * Caches one branch row's views, including the four feature icons toggled per bind.
	 */
	static class BranchViewHolder {
		TextView branchText;
		ImageView branchIcon, branchDirection,  branchAtmIcon,
				lockerIcon, goldIcon,  silverIcon;
	}

	@Override
	public void onBackPressed() {
		Intent j = new Intent(this, HDFCBank.class);
		j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(j);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		try {
			if (mGetAllList != null) {
				mGetAllList.cancel(true);
			}
			if (mGetDirectionData != null) {
				mGetDirectionData.cancel(true);
			}
			if (mGetSearchData != null) {
				mGetSearchData.cancel(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	/**
	 * Resets the list, text-view and change-start buttons of the directions panel to their
	 * unselected drawables for the current userType; any failure is only logged.
	 */
	public void setShowlistTextviewChangestartUnselected() {
		try {
			if (normalUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch);// Show List unselected
				showText.setBackgroundResource(R.drawable.text_view);// Text view unselected
				ChangeStart.setBackgroundResource(R.drawable.change_start);// Change Start unselected
			} else if (imperialUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);// Show List unselected
				showText.setBackgroundResource(R.drawable.text_view_imp);// Text view unselected
				ChangeStart.setBackgroundResource(R.drawable.change_start_imp);// Change Start unselected
			} else if (preferredUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);// Show List unselected
				showText.setBackgroundResource(R.drawable.text_view_pre);// Text view unselected
				ChangeStart.setBackgroundResource(R.drawable.change_start_pre);// Change Start unselected
			} else if (classicUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);// Show List unselected
				showText.setBackgroundResource(R.drawable.text_view_cla);// Text view unselected
				ChangeStart.setBackgroundResource(R.drawable.change_start_cla);// Change Start unselected
			}
		} catch (Exception ex) {
			Log.e("catch setShowlistTextviewChangestartUnselected-", "Error");
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the popup held in window.
	 */
	public void dismiss() {
		window.dismiss();
		
	}

	/**
	 * Rows for the combined list of ATMs and branches, each with an icon and a direction button.
	 */
	public class ShowListAdapter extends
			ArrayAdapter<HashMap<String, String>> {
		private Activity parentActivity;
		List<HashMap<String, String>> list;

		public ShowListAdapter(Activity parentActivity,
				List<HashMap<String, String>> list) {
			super(MapViewActivity.this, R.layout.showlist, list);
			this.parentActivity = parentActivity;
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				view = layoutInflater
						.inflate(R.layout.showlist, parent, false);
				ShowListViewHolder viewHolder = new ShowListViewHolder();
				viewHolder.text = (TextView) view
						.findViewById(R.id.text);
				viewHolder.text.setTypeface(fontFace);
				viewHolder.distance = (TextView) view
						.findViewById(R.id.dist);
				viewHolder.distance.setTypeface(fontFace);
				viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				viewHolder.direction = (ImageView) view
						.findViewById(R.id.direct);
				view.setTag(viewHolder);
			}
			ShowListViewHolder holder = (ShowListViewHolder) view.getTag();
			// Rendering a row also sets the over flags to that row's type, so after a scroll they
			// match the last row drawn; DirectionsTask reads them to choose the destination
			// marker.
			if (list.get(position).get("type")
					.equalsIgnoreCase("ATMs")) {
				branchOverFlag = false;
				atmOverFlag = true;
				offerOverFlag = false;
				holder.text
						.setText(list.get(position).get("landmark"));
				holder.icon.setImageResource(R.drawable.atm_icon);
				holder.distance.setText("");
				holder.direction
						.setBackgroundResource(R.drawable.direction);
			} else if (list.get(position).get("type")
					.equalsIgnoreCase("Branches")) {
				branchOverFlag = true;
				atmOverFlag = false;
				offerOverFlag = false;
				holder.text.setText(list.get(position).get(
						"landmark"));
				holder.icon.setImageResource(R.drawable.branch_icon);
				holder.distance.setText("");
				holder.direction
						.setBackgroundResource(R.drawable.direction);
			}
			holder.direction.setOnClickListener(new ShowListDirectionClickListener(this,position));
			return view;
		}
	}
	static class ShowListViewHolder {
		TextView text, distance;
		ImageView icon, direction;
	}
	
	/**
	 * Numbered rows for geocode alternates; each call inflates a fresh row instead of reusing
	 * convertView.
	 */
	public class SuggestionAdapter extends ArrayAdapter<HashMap<String, String>> {
		int stepIndex = 0;
		private List<HashMap<String, String>> suggestions;
		private Activity parentActivity;

		public SuggestionAdapter(Activity parentActivity,
				List<HashMap<String, String>> suggestions) {
			super(MapViewActivity.this, R.layout.suggestionlist, suggestions);
			this.parentActivity = parentActivity;
			this.suggestions = suggestions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater layoutInflater = getLayoutInflater();
			// stepIndex is shared adapter state overwritten on every call; it only turns the
			// zero-based position into a one-based label, so position 0 shows 1.
			this.stepIndex = position;
			++this.stepIndex;

			View suggestionItemView = layoutInflater.inflate(
					R.layout.suggestionlist, parent, false);
			SuggestionViewHolder viewHolder = new SuggestionViewHolder();
			viewHolder.detailText = (TextView) suggestionItemView
					.findViewById(R.id.sgdetail);
			viewHolder.detailText.setTypeface(fontFace);
			viewHolder.serialText = (TextView) suggestionItemView
					.findViewById(R.id.sgsrno);
			viewHolder.serialText.setTypeface(fontFace);
			suggestionItemView.setTag(viewHolder);

			viewHolder.serialText.setText(this.stepIndex + ".");

			viewHolder.detailText.setText(this.suggestions.get(position).get(
					"address"));
			return suggestionItemView;
		}
	}
	static class SuggestionViewHolder {
		TextView serialText, detailText;

	}
	/**
	 * The View argument fits the signature of a layout onClick handler; both methods swap between
	 * the collapsed sDown button and the open slider.
	 */
	public void hideSlider(View view) {
		sDown.setVisibility(View.VISIBLE);
		showSlider.setVisibility(View.GONE);
	}
	public void showSlider(View view) {
		sDown.setVisibility(View.GONE);
		showSlider.setVisibility(View.VISIBLE);
	}
	/**
	 * Numbered rows of route advice text, built the same way as the suggestion rows and fed from
	 * DirectionData.
	 */
	public class DirectionListAdapter extends
			ArrayAdapter<HashMap<String, String>> {
		int stepIndex = 0;
		private List<HashMap<String, String>> directions;
		private Activity parentActivity;

		public DirectionListAdapter(Activity parentActivity,
				List<HashMap<String, String>> list) {
			super(MapViewActivity.this, R.layout.directionlistview, list);
			this.parentActivity = parentActivity;
			this.directions = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = getLayoutInflater();
			this.stepIndex = position;
			++this.stepIndex;
			View directionItemView = layoutInflater.inflate(
					R.layout.directionlistview, parent, false);

			DirectionViewHolder viewHolder = new DirectionViewHolder();
			viewHolder.detailText = (TextView) directionItemView
					.findViewById(R.id.detail);
			viewHolder.detailText.setTypeface(fontFace);
			viewHolder.distanceText = (TextView) directionItemView
					.findViewById(R.id.dist);
			viewHolder.distanceText.setTypeface(fontFace);
			viewHolder.serialText = (TextView) directionItemView
					.findViewById(R.id.srno);
			viewHolder.serialText.setTypeface(fontFace);
			directionItemView.setTag(viewHolder);
			viewHolder.serialText.setText(this.stepIndex + ".");
			viewHolder.detailText.setText(directions.get(position).get(
					"advice_text"));
			viewHolder.distanceText.setText("");

			return directionItemView;
		}
	}
	static class DirectionViewHolder {
		TextView detailText, distanceText, serialText;
	}
	/**
	 * Fetches a route from, to and via a third point, then draws it and stores its steps; params
	 * are from, to and via1 in that order.
	 */
	class DirectionsTask extends BackgroundTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String s = params[0];
			String t = params[1];
			String u = params[2];
			String result = null;
			try {
				URL url = new URL(
						HttpPoster.getBaseUrl() + "/v2.0/directions/key=YOUR_API_KEY&rtype=json");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(7);
				pairs.add(new BasicNameValuePair("from", s));
				pairs.add(new BasicNameValuePair("to", t));
				pairs.add(new BasicNameValuePair("via1", u));
				// route, vehicle, avoid and q are sent with fixed values for every request.
				pairs.add(new BasicNameValuePair("route", "0"));
				pairs.add(new BasicNameValuePair("vehicle", "0"));
				pairs.add(new BasicNameValuePair("avoid", "0,1"));
				pairs.add(new BasicNameValuePair("q", "0"));

				HttpPoster poster = new HttpPoster();
				result = poster.post(url, MapViewActivity.this, pairs);
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(final String result) {
			if (mPdialog != null && mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
			if (result != null && result.length() >= 20) {
				JSONObject jsonObject = null;
				JSONObject j = null;
				try {
					jsonObject = new JSONObject(result);

					j = jsonObject.getJSONObject("result");
					distance = j.getString("distance");
					time = j.getString("time");
					fromX = j.getString("fromX");
					fromY = j.getString("fromY");
					toX = j.getString("toX");
					toY = j.getString("toY");

				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				/* reverse geocoding for the start point */
				try {
					// The start point is sent with fromX as x and fromY as y; a failed lookup is
					// swallowed, leaving curLocationDetail empty or as the previous lookup left
					// it.
					SAXParserFactory factory2 = SAXParserFactory.newInstance();
					SAXParser parser2 = factory2.newSAXParser();
					XMLReader reader2 = parser2.getXMLReader();
					disableExternalEntities(reader2);

					URL url2 = new URL(HttpPoster.getBaseUrl() + "/v2.0/reversegeocode/key=YOUR_API_KEY&rtype=xml&x="
							+ fromX + "&y=" + fromY);
					curLocationDetail = new ArrayList<AddressDetail>();
					reader2.setContentHandler(new AddressXmlHandler(
							curLocationDetail));
					InputSource inputsource2 = new InputSource(url2.openStream());
					reader2.parse(inputsource2);

				} catch (Exception e) {
				}
				try {
					// Only the last parsed address entry survives, since each pass overwrites
					// locality, state and city.
					for (int i = 0; i < curLocationDetail.size(); i++) {
						
						Locality=curLocationDetail.get(i).getLocality();
						stateName=curLocationDetail.get(i).getState();
						curCity=curLocationDetail.get(i).getCity();
					}
					// These reads discard their values, but a missing key still throws, and the
					// catch below then ends the method before anything is drawn.
					j.getString("via1X");
					j.getString("via1Y");
					String route = j.getString("path");
					// The path is a list of points separated by pipes, each written as two numbers
					// joined by a dollar sign with longitude first. Example: 72.8$19.0 becomes
					// latitude 19000000 and longitude 72800000.
					String[] path = route.split("\\|");
					/* reverse geocoding for the end point */
					try {
						SAXParserFactory factory2 = SAXParserFactory
								.newInstance();
						SAXParser parser2 = factory2.newSAXParser();
						XMLReader reader2 = parser2.getXMLReader();
						disableExternalEntities(reader2);

						URL url2 = new URL(
								HttpPoster.getBaseUrl() + "/v2.0/reversegeocode/key=YOUR_API_KEY&rtype=xml&x="
										+ toX + "&y=" + toY);
						curLocationDetail = new ArrayList<AddressDetail>();
						reader2.setContentHandler(new AddressXmlHandler(
								curLocationDetail));
						InputSource inputsource2 = new InputSource(url2
								.openStream());
						reader2.parse(inputsource2);

					} catch (Exception e) {
					}
					// CurDest takes the city of the last address entry for the end point.
					for (int i = 0; i < curLocationDetail.size(); i++) {
						Locality=curLocationDetail.get(i).getLocality();
						stateName=curLocationDetail.get(i).getState();
						CurDest=curLocationDetail.get(i).getCity();					
					}
					RouteOverlay routeOverlay = new RouteOverlay();
					for (String p : path) {
						String[] pInTokens = p.split("\\$");
						GeoPoint tempGeoPoint = new GeoPoint(
								(int) (Double.parseDouble(pInTokens[1]) * 1E6),
								(int) (Double.parseDouble(pInTokens[0]) * 1E6));
						routeOverlay.addPoint(tempGeoPoint);
					}
					// The first path point is the route start; the map centres on it and the arrow
					// marker is labelled with the start city.
					gp2 = routeOverlay.points.get(0);
					
					MapController controller = mapview.getController();
					controller.animateTo(gp2);
					controller.setZoom(15);
					mapOverlays = mapview.getOverlays();
					PlaceOverlay currentLocOverlay = new PlaceOverlay(getResources()
							.getDrawable(R.drawable.arrow), ctx, itm);
					currentLocOverlay.addOverlay(new OverlayItem(gp2,"Current Location", curCity));
					mapOverlays.add(currentLocOverlay);
					int endIndex = routeOverlay.points.size();
					// The last path point is the destination; with a single-point path start and
					// destination are the same point.
					dest = routeOverlay.points.get(endIndex - 1);
					
					// The destination icon follows the flags left by ShowListAdapter: branch
					// first, then ATM, otherwise the offers icon with offTitle and Destination.
					if (branchOverFlag) {
						Drawable branchDrawable = getResources().getDrawable(
								R.drawable.branch_icon);
						currentLocOverlay = new PlaceOverlay(
								branchDrawable, ctx, itm);
						currentLocOverlay.addOverlay(new OverlayItem(dest,
								"Contoso", brDest));

						mapOverlays.add(currentLocOverlay);
					} else if (atmOverFlag) {
						Drawable atmDrawable = getResources().getDrawable(
								R.drawable.atm_icon);
						currentLocOverlay = new PlaceOverlay(atmDrawable,
								ctx, itm);

						currentLocOverlay.addOverlay(new OverlayItem(dest,
								"Contoso ATM", atmDest));

						mapOverlays.add(currentLocOverlay);
					} else {
						
						Drawable branchDrawable = getResources().getDrawable(
								R.drawable.offers_icon);
						currentLocOverlay = new PlaceOverlay(
								branchDrawable, ctx, itm);
						currentLocOverlay.addOverlay(new OverlayItem(dest,
								offTitle, Destination));

						mapOverlays.add(currentLocOverlay);
					}
					// Adding Line overlays

					RouteOverlay currentLocationOverlay;
					// Consecutive path points are joined by two-point blue segments, so a path of
					// 4 points yields 3 segments; when the loop ends, gp1 and gp2 hold the final
					// segment.
					for (int i = 1; i < routeOverlay.points.size(); i++) {
						gp1 = gp2;
						gp2 = routeOverlay.points.get(i);

						currentLocationOverlay = new RouteOverlay(gp1, gp2, 2,
								Color.BLUE);
						mapOverlays.add(currentLocationOverlay);
					}
					// A further overlay built over the final segment and with mode 3 is added
					// after all the blue segments.
					currentLocationOverlay = new RouteOverlay(
							activity, gp1, gp2, 3);
					mapOverlays.add(currentLocationOverlay);

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				JSONArray jData = null;
				try {
					jData = j.getJSONArray("advices");

				} catch (Exception e) {

				}
				try {
					// DirectionData is emptied before the steps are read, so a response without
					// advices leaves it empty instead of showing the previous route.
					if (DirectionData != null && DirectionData.size() != 0) {
						DirectionData.clear();
					}
					for (int i = 0; i < jData.length(); i++) {
						try {
							JSONObject j1 = jData.getJSONObject(i);
							String meters_from_route_start = j1
									.getString("meters_from_route_start");
							String meters_to_next_advice = j1
									.getString("meters_to_next_advice");
							String advice_text = j1.getString("advice_text");
							JSONObject j2 = j1
									.getJSONObject("advice_location");
							String x = j2.getString("x");
							String y = j2.getString("y");
							// Each step map also repeats the route's total distance and time
							// alongside its own offsets and position.
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("distance", distance);
							hm.put("time", time);
							hm.put("meters_from_route_start",
									meters_from_route_start);
							hm.put("meters_to_next_advice",
									meters_to_next_advice);
							hm.put("advice_text", advice_text);
							hm.put("x", x);
							hm.put("y", y);
							DirectionData.add(hm);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onPreExecute() {
			// Unlike the other tasks, this dialog can be cancelled by the user.
			try {
				if (mPdialog == null) {
					mPdialog = new ProgressDialog(MapViewActivity.this);
				}
				mPdialog.setMessage("Getting Directions...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(true);
				mPdialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the listener to the popup held in window.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}
	
	/**
	 * Reverse geocodes the current fix and adds a labelled arrow marker for it.
	 */
	private class LocalityTask extends BackgroundTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				disableExternalEntities(reader);
				// The query sends longitude as x and latitude as y; any failure is only logged,
				// and the fixed return value carries no information to onPostExecute.
				URL url = new URL(HttpPoster.getBaseUrl() + "/v2.0/reversegeocode/key=YOUR_API_KEY&rtype=xml&x="
						+ CurrentLon + "&y=" + CurrentLat);
				curLocationDetail = new ArrayList<AddressDetail>();
				reader.setContentHandler(new AddressXmlHandler(curLocationDetail));
				InputSource inputsource = new InputSource(url.openStream());
				reader.parse(inputsource);

			} catch (Exception e) {
				Log.e("Error", "Parsing data" + e.toString());
			}
			return "Locality";
		}

		@Override
		public void onPostExecute(final String result) {
			// The last parsed address entry wins; when nothing was parsed, Locality keeps its
			// earlier value, possibly null.
			for (int i = 0; i < curLocationDetail.size(); i++) {
				cityName = curLocationDetail.get(i).getCity();
				stateName = curLocationDetail.get(i).getState();
				Locality = curLocationDetail.get(i).getLocality();
			}
			GeoPoint point = new GeoPoint((int) (Currlatitude * 1E6),
					(int) (Currlongitude * 1E6));
			// The arrow is added without clearing existing overlays, so each run stacks another
			// current-position marker.
			mapOverlays = mapview.getOverlays();
			PlaceOverlay currentLocOverlay = new PlaceOverlay(getResources()
					.getDrawable(R.drawable.arrow), ctx, MapViewActivity.this);
           
            currentLocOverlay.addOverlay(new OverlayItem(point, "Current Location",Locality));
			mapOverlays.add(currentLocOverlay);

			MapController controller = mapview
					.getController();
			controller.animateTo(point);
			controller.setZoom(15);
		}

		@Override
		public void onPreExecute() {
			try {
				if (mPdialog == null) {
					mPdialog = new ProgressDialog(MapViewActivity.this);
				}
				mPdialog.setMessage("Getting Map View...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows a tapped marker's title and snippet in the same address dialog used for the location
	 * warning; here the dialog stays cancelable and is closed through AddressExitClickListener.
	 */
	public void setItem(OverlayItem curItem) {

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View addDetailsView = layoutInflater.inflate(R.layout.addressdialog,
				null);
		AddressDialog addressDialog = new AddressDialog(this);
		addressDialog.setInverseBackgroundForced(true);
		addressDialog.setView(addDetailsView, 0, 0, 0, 0);
		ImageView exitButton = (ImageView) addDetailsView
				.findViewById(R.id.exit);
		OnClickListener onClickListener = new AddressExitClickListener(this,
				addressDialog);
		exitButton.setOnClickListener(onClickListener);

		TextView tvTitle = (TextView) addDetailsView
				.findViewById(R.id.addtitle);
		tvTitle.setText(curItem.getTitle());
		TextView txtDetails = (TextView) addDetailsView
				.findViewById(R.id.adddetails);
		txtDetails.setText(curItem.getSnippet());
		addressDialog.show();

	}
	/**
	 * Passes the current search label as lastlocation; FLAG_ACTIVITY_NO_HISTORY keeps the settings
	 * screen off the back stack once the user leaves it.
	 */
	public void Settings(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("lastlocation", searcharea.getText().toString());
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
