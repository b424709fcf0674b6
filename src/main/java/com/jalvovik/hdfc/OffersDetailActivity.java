/*
 * Shows one offer's details, passed in through the launching Intent, and lets the user switch
 * between a detail panel and a map that shows either the offer pin or a route to it. onCreate
 * reads the extras into string fields and picks a layout from a user type held by
 * ShowOffersActivity. It also picks category drawables before any view uses them. The direction
 * button starts DirectionsTask, which posts the coordinates to a directions endpoint and reverse
 * geocodes the current location. Its result handler turns the JSON path into map overlays and
 * collects turn advice into adviceList. Fields such as overlays, currentPoint, city and
 * reverseGeocodeResults are shared between the activity and the task.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import com.jalvovik.task.BackgroundTask;
import com.jalvovik.model.AddressDetail;
import com.jalvovik.model.OverlayTapListener;
import com.jalvovik.parser.AddressXmlHandler;
import com.jalvovik.network.HttpPoster;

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
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts as the click handler for every button it wires up. Through overlayTapListener it is also
 * the tap listener handed to each PlaceOverlay it creates.
 */
public class OffersDetailActivity extends MapActivity implements OnClickListener, OverlayTapListener {

    /**
     * Listener notified when an item on the map is tapped.
     */
    OverlayTapListener overlayTapListener = this;

    /**
     * Widgets to display offer details.
     */
    TextView offerNameView, offersView, validityView, addressView;

    /**
     * Resource strings for the four user types. Each is compared with ShowOffersActivity.userType
     * in onCreate, onClick and updateToggleButtons to choose the layout and the button images.
     * When none matches, no branch runs in any of them.
     */
    String classicUser, imperialUser, preferredUser, normalUser;

    /**
     * A list that is used to hold all the items(overlays) that should be drawn
     * on the map. The Places/Offers are drawn on this.
     */
    private List<Overlay> overlays;

    /**
     * An AsyncTask to fetch the directions.
     */
    private DirectionsTask directionsTask;

    /**
     * The address and location details.
     */
    private List<AddressDetail> reverseGeocodeResults;
    /**
     * Filled from reverse geocode results. Each filling loop overwrites them once per result, so
     * only the last AddressDetail's values remain; city later becomes the snippet of the route
     * start marker.
     */
    String locality;
    String subLocality;
    String city;
    /**
     * Set in onPostExecute from getCity of the end point's reverse geocode result.
     */
    String state;

    /**
     * A dialog that is shown whenever the user requests for directions.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Stores the turn-by-turn instructions to reach the place from current
     * location.
     */
    private List<HashMap<String, String>> adviceList = new ArrayList<HashMap<String, String>>();

    /**
     * UI widgets.
     */
    ImageView categoryIcon, backButton;
    /**
     * Holds the offer text. It and mapView are toggled together, so that one is VISIBLE while the
     * other is GONE.
     */
    LinearLayout detailLayout;

    /**
     * Receives the category background chosen by applyCategoryDrawables.
     */
    ScrollView detailScrollView;

    /**
     * The activity's resources.
     */
    private Resources resources;

    /**
     * Appropriate message to display when there is no network.
     */
    private String noNetworkMessage = null;

    /**
     * The UI widgets.
     */
    ImageView directionButton, listViewButton, mapViewButton;

    /**
     * The map view used to display maps and to draw various items on the map.
     */
    MapView mapView;

    /**
     * Step through the route points while segments are built. After that loop they hold the last
     * two points, which the final extra segment reuses; currentPoint starts as the first path
     * point.
     */
    GeoPoint previousPoint, currentPoint;

    /**
     * A convenient way to fetch the extra data that was passed to this activity
     * from its parent activity/calling activity.
     */
    Bundle extras;

    /**
     * The offer details.
     */
    String offerName, offerAddress, offers, category, validity, offerLatitude,
            offerLongitude, currentLatitude, currentLongitude, distance, time;
    /**
     * Route endpoints copied from the directions JSON result; this class stores them but reads
     * none of them again.
     */
    String fromX, fromY, toX, toY;

    /**
     * A check to determine whether the offer is at a different location from
     * the current/calling location.
     *
     * @see DirectionsTask#onPostExecute(String)
     */
    boolean fromCurrentLocation;

    /**
     * Location Data that would be required and passed to the direction API.
     */
    String originLatLng, destinationLatLng, viaLatLng;

    /**
     * Set together by applyCategoryDrawables from category. mapIcon marks the offer both in the
     * single-pin view and at the end of a drawn route.
     */
    Drawable backgroundDrawable, listingIcon, mapIcon;

    /**
     * Starts the menu activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
     */
    ImageView menuButton;

    /**
     * Builds the screen in a fixed order. The layout comes first, because every findViewById
     * depends on it; then widgets and listeners, then intent extras and coordinate strings.
     * Category drawables are applied last, since they must exist before the icon and background
     * are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);/*
                       * get resource to determine user and set appropriate
					   * layout
					   */
        classicUser = getResources().getString(R.string.classic_user);
        imperialUser = getResources().getString(R.string.imperial_user);
        preferredUser = getResources().getString(R.string.preferred_user);
        normalUser = getResources().getString(R.string.normal_user);
        // Chooses the layout by user type. Each of the four layouts must define every view id
        // looked up below, because the same lookups run whichever layout was set.
        if (normalUser.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.offer_details);
        } else if (imperialUser.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.offer_details_imperial);
        } else if (classicUser.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.offer_details_classic);
        } else if (preferredUser.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.offer_details_preferred);
        }/* initialize resource according to the above defined layout */
        resources = getResources();
        noNetworkMessage = resources.getString(R.string.no_network);
        // Initialize the UI widgets.
        detailLayout = (LinearLayout) findViewById(R.id.offerDetaillayout);
        detailScrollView = (ScrollView) findViewById(R.id.scrollOfferDetail);
        menuButton = (ImageView) findViewById(R.id.menu);
        // The menu, list, map, direction and back buttons all route to onClick below, which
        // dispatches on view id.
        menuButton.setOnClickListener(this);
        categoryIcon = (ImageView) findViewById(R.id.image_icon_detail_cate);
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        // Stretches the map's built-in zoom controls across the full width and lifts them 25
        // pixels from the bottom edge.
        FrameLayout.LayoutParams zoomControlParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ZoomControls zoomControls = (ZoomControls) mapView.getZoomButtonsController()
                .getZoomControls();
        zoomControlParams.setMargins(0, 0, 0, 25);
        zoomControls.setLayoutParams(zoomControlParams);
        offerNameView = (TextView) findViewById(R.id.text_offer_name);
        offersView = (TextView) findViewById(R.id.text_offer_offers);
        validityView = (TextView) findViewById(R.id.text_offer_validity);
        addressView = (TextView) findViewById(R.id.text_offer_address);
        listViewButton = (ImageView) findViewById(R.id.img_btn_show_offer_details);
        mapViewButton = (ImageView) findViewById(R.id.img_btn_show_offer_on_map);
        listViewButton.setOnClickListener(this);
        mapViewButton.setOnClickListener(this);
        directionButton = (ImageView) findViewById(R.id.get_direction_to_offer);
        directionButton.setOnClickListener(this);
        /* get the intent that is trigerred and access it's extras */
        extras = getIntent().getExtras();
        // The launching Intent must carry every one of these keys, because toString is called on
        // each value directly.
        offerName = extras.get("name").toString();
        offers = extras.get("offers").toString();
        category = extras.get("category").toString();
        validity = extras.get("validity").toString();
        offerAddress = extras.get("address").toString();
        // coordinates of the offer to be displayed on the map.
        offerLatitude = extras.get("o_latitude").toString();
        offerLongitude = extras.get("o_longitude").toString();
        // The location details.
        currentLatitude = extras.get("c_latitude").toString();
        currentLongitude = extras.get("c_longitude").toString();
        // from_current_location reads as false when absent. The start marker of a route is then
        // titled City instead of Current Location.
        fromCurrentLocation = extras.getBoolean("from_current_location");
        // Coordinates are joined longitude first: latitude "19.07" and longitude "72.87" give
        // originLatLng "72.87,19.07". originLatLng holds the offer and destinationLatLng the
        // current position.
        originLatLng = new StringBuilder(offerLongitude).append(",")
                .append(offerLatitude).toString(); // long,lat
        destinationLatLng = new StringBuilder(currentLongitude).append(",")
                .append(currentLatitude).toString(); // long,lat
        // The via point is the offer itself, so the request's via1 value equals its to value.
        viaLatLng = originLatLng; // long,lat
        /**
         * determine the category and set relevant listing icon, map icon and
         * background image
         */
        applyCategoryDrawables();
        // Works only because applyCategoryDrawables has already filled listingIcon and
        // backgroundDrawable.
        categoryIcon.setImageDrawable(listingIcon);
        detailScrollView.setBackgroundDrawable(backgroundDrawable);
        offerNameView.setText(offerName);
        offersView.setText(offers);
        validityView.setText("Valid till: " + validity);
        addressView.setText(offerAddress);/* Back button to go back to List */
        backButton = (ImageView) findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
    }

    /**
     * MapActivity requires this override; returning false reports that no route is being displayed
     * to the map service.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Event handler for the button clicks.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed reach default and do nothing.
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.img_btn_show_offer_details:

                // Marks the list button selected and the map button normal, using the drawable set
                // that matches the user type; this is the reverse of updateToggleButtons.
                if (normalUser.equals(ShowOffersActivity.userType)) {
                    mapViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_mapview_btn_normal));
                    listViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_listview_btn_selected));
                } else if (imperialUser.equals(ShowOffersActivity.userType)) {
                    mapViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_mapview_btn_normal_imp));
                    listViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_listview_btn_selected_imp));

                } else if (preferredUser.equals(ShowOffersActivity.userType)) {
                    mapViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_mapview_btn_normal_pre));
                    listViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_listview_btn_selected_pre));
                } else if (classicUser.equals(ShowOffersActivity.userType)) {
                    mapViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_mapview_btn_normal_cla));
                    listViewButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_listview_btn_selected_cla));
                }
            /* Show the List and hide the map */
                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_btn_show_offer_on_map: // Display the Offer on the map
                // Switches the toggle images and reveals the map before the pin is placed.
                updateToggleButtons();
                mapView.invalidate();

                // GeoPoint takes integer microdegrees. Latitude "19.07" becomes 19.07 * 1E6 =
                // 19070000, and the int cast truncates any fraction.
                GeoPoint point = new GeoPoint(
                        (int) (Double.valueOf(offerLatitude) * 1E6),
                        (int) (Double.valueOf(offerLongitude) * 1E6)); // Location.
                // Removes any earlier pin or route, so that only the offer pin remains on the map.
                overlays = mapView.getOverlays();
                overlays.clear();

                // Add offer location.
                PlaceOverlay itemizedOverlay = new PlaceOverlay(mapIcon, this,
                        overlayTapListener);

                // The pin's title is the offer name and its snippet the address, both available to
                // the tap listener.
                itemizedOverlay.addItem(new OverlayItem(point, offerName,
                        offerAddress)); // Location.

                overlays.add(itemizedOverlay);
                // Centres the map on the offer and sets zoom level 15, the same level used for
                // routes.
                MapController mapController = mapView.getController();
                mapController.animateTo(point);
                mapController.setZoom(15);

                break; // Fetch and show directions from the current location to
            // the offer location.

            case R.id.get_direction_to_offer: /*
             * Internet connection is a must to fetch the
			 * directions.
			 */

                if (HttpPoster.isNetworkAvailable(OffersDetailActivity.this)) {
                    fetchDirections();
                } /* Show a Toast notification if there is no network */
                else {
                    Toast.makeText(OffersDetailActivity.this, noNetworkMessage,
                            Toast.LENGTH_LONG).show();
                }
                break;

            // finish runs before startActivity. CLEAR_TOP removes any activities above an existing
            // instance of the target from the back stack.
            case R.id.menu:
                Intent intent = new Intent(this, HDFCBank.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Marks the map button selected for the current user type and, if the detail panel is visible,
     * hides it and shows the map. fetchDirections calls it first, so the map is visible when the
     * route arrives.
     */
    private void updateToggleButtons() {
        if (normalUser.equals(ShowOffersActivity.userType)) {
            listViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_listview_btn_normal));
            mapViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_mapview_btn_selected));
        } else if (imperialUser.equals(ShowOffersActivity.userType)) {
            listViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_listview_btn_normal_imp));
            mapViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_mapview_btn_selected_imp));

        } else if (preferredUser.equals(ShowOffersActivity.userType)) {
            listViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_listview_btn_normal_pre));
            mapViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_mapview_btn_selected_pre));
        } else if (classicUser.equals(ShowOffersActivity.userType)) {
            listViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_listview_btn_normal_cla));
            mapViewButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.show_mapview_btn_selected_cla));
        }
        // The check makes repeated calls harmless when the map is already showing.
        if (detailLayout.getVisibility() == View.VISIBLE) { /*
															 * Hide the list and
															 * show the map
															 */
            detailLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the directions asynchronously.
     */
    private void fetchDirections() {
        // Passes the current location, the offer and the via point in that order; doInBackground
        // reads them by index 0, 1 and 2.
        updateToggleButtons();
        directionsTask = (DirectionsTask) new DirectionsTask().execute(
                new String[]{destinationLatLng, originLatLng, viaLatLng});
    } // end fetchDirections.

    /**
     * AsyncTask to get the directions between the current/origin location and
     * destination asynchronously.
     */
    private class DirectionsTask extends BackgroundTask<String, Void, String> {
        /**
         * Reuses one ProgressDialog across requests and creates it on first use. The user cannot
         * cancel it, so it stays until onPostExecute dismisses it. Any failure while showing it is
         * printed and ignored, so the request still runs.
         */
        @Override
        public void onPreExecute() {
            try { // Show the progressDialog only when it is invoked.
                if (progressDialog == null)
                    // if progressDialog is not created, create it..
                    progressDialog = new ProgressDialog(OffersDetailActivity.this);
                progressDialog.setMessage("Getting Directions...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Executes the request in the background.
         *
         * @param locationData the from, to and via coordinates.
         */

        @Override
        public String doInBackground(String... locationData) { // Asynchronous
            // background call.
            String dirData = null;
			/* Consume the API service to fetch the directions. */
            String fromLatLong = locationData[0]; // from
            // Index 0 is the current position and becomes the from parameter; index 1 is the offer
            // and becomes to.
            String toLatLong = locationData[1]; // to
            String viaLatLong = locationData[2]; // via from
            try { // Construct a HTTP post request.
                // Builds the directions URL from HttpPoster's base URL, with the key and
                // rtype=json in the path; the route options below travel as POST name-value pairs.
                URL mappingApi = new URL(
                        HttpPoster.getBaseUrl() + "/v2.0/directions/key="
                                + "YOUR_MAPMYINDIA_KEY" + "&"
                                + "rtype=" + "json");
				/* To store the name-value pairs. */
                List<NameValuePair> parameters = new ArrayList<NameValuePair>(
                        7);
                // The seven pairs fill the list exactly at the initial capacity given above.
                parameters.add(new BasicNameValuePair("from", fromLatLong));
                parameters.add(new BasicNameValuePair("to", toLatLong));
                parameters.add(new BasicNameValuePair("via1", viaLatLong));
                parameters.add(new BasicNameValuePair("route", "0"));
                parameters.add(new BasicNameValuePair("vehicle", "0"));
                parameters.add(new BasicNameValuePair("avoid", "0,1"));
                parameters.add(new BasicNameValuePair("q", "0"));

                // A MalformedURLException sets the "unknown_host" sentinel, which onPostExecute
                // turns into an error dialog. An IOException leaves dirData null, which
                // onPostExecute drops without a message.
                dirData = new HttpPoster().post(mappingApi,
                        OffersDetailActivity.this, parameters);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                dirData = "unknown_host";
            } catch (IOException e) {
                e.printStackTrace();
            }
            try { // Get the initial reverse geocoded response.
                // Create a URL for the desired page; the reverse
                // geocoding
                // URL.

                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // A new SAX parser is built for each request, and its XMLReader receives the
                // content handler below.
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();

                // Reverse geocodes the current location as XML, passing longitude as x and
                // latitude as y.
                URL reverseGeocodingUrl = new URL(
                        HttpPoster.getBaseUrl() + "/v2.0/reversegeocode/key="
                                + "YOUR_MAPMYINDIA_KEY" + "&"
                                + "rtype=" + "xml" + "&" +
                                "x=" + currentLongitude + "&" + "y="
                        + currentLatitude);

                // Assign ContentHandler to XMLReader
                reverseGeocodeResults = new ArrayList<AddressDetail>();
                // The handler is given the freshly created reverseGeocodeResults list to fill
                // while the stream is parsed.
                AddressXmlHandler xmlhandler = new AddressXmlHandler(
                        reverseGeocodeResults);
                xmlReader.setContentHandler(xmlhandler);

                // Parse the "InXML"
                xmlReader
                        .parse(new InputSource(reverseGeocodingUrl.openStream()));

            } catch (Exception e) {
                // A failure here is only logged, so the directions reply is still returned.
                Log.e("Error", "Parsing data" + e.toString());
            }
            // Keeps the locality, subLocality and city of the last result only; with no results
            // they keep whatever values they had before.
            for (int i = 0; i < reverseGeocodeResults.size(); i++) {
                locality = reverseGeocodeResults.get(i).getLocality();
                subLocality = reverseGeocodeResults.get(i).getSubLocality();
                city = reverseGeocodeResults.get(i).getCity();
            }
            return dirData;
        }

        /**
         * Parses the directions in response to the request and displays them on
         * map.
         *
         * @param val the direction response.
         */

        @Override
        public void onPostExecute(String val) {
            // Dismiss/Close the dialog once the job is done.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Drops null, and any reply under 20 characters other than the sentinel, without
            // telling the user. An empty body returns here, while "unknown_host" (12 characters)
            // goes on to the dialog below.
            if (null == val || (val.length() < 20 && !"unknown_host".equalsIgnoreCase(val))) {
                return;
            }
            try {
                // An access-denied reply and the sentinel both show the same unable-to-connect
                // dialog instead of being parsed.
                if (val != null && val.contains("403 Access Denied")) {
                    showInfoDialog("Unable to connect",
                            "No directions at the moment. Please, Try again later");
                    return;
                }
                if ("unknown_host".equalsIgnoreCase(val)) {
                    showInfoDialog("Unable to connect",
                            "No directions at the moment. Please, Try again later");
                    return;
                }
                // Reads distance and time, which are copied into every advice entry, plus the
                // endpoint and via fields. A missing key throws a JSONException, which the outer
                // catch logs before any overlay has changed.
                JSONObject json = new JSONObject(val);
                JSONObject result = json.getJSONObject("result");
                distance = result.getString("distance");
                time = result.getString("time");
                // get the initial turn by turn data and store it from future.
                fromX = result.getString("fromX");
                fromY = result.getString("fromY");
                toX = result.getString("toX");
                toY = result.getString("toY");
                String via1X = result.getString("via1X");
                String via1Y = result.getString("via1Y");
                final String path = result.getString("path");/* Path is delimited by (|) and co-ordinates are delimited by ($) */
                // A path shorter than two characters cannot hold a coordinate pair, so a Bad
                // Location dialog is shown instead.
                if (path.length() < 2 || "".equalsIgnoreCase(path)) {
                    showInfoDialog("Bad Location",
                            "No directions at the moment.");
                    return;
                }
                // The path is a pipe-separated list of lng$lat pairs: "72.87$19.07|72.88$19.08"
                // gives two pairs, and each one is later split on $.
                final String[] pairs = path.split("\\|");/* Split on the pipe (|) symbol */
                try {
                    SAXParserFactory parserFactory = SAXParserFactory
                            .newInstance();
                    SAXParser parser = parserFactory.newSAXParser();
                    XMLReader xmlReader = parser.getXMLReader();

                    // Reverse geocodes the route end point toX, toY, replacing
                    // reverseGeocodeResults; this request is made from within onPostExecute.
                    URL reverseGeocodingUrl = new URL(
                            HttpPoster.getBaseUrl() + "/v2.0/reversegeocode/key="
                                    + "YOUR_MAPMYINDIA_KEY"
                                    + "&"
                                    + "rtype="
                                    + "xml"
                                    + "&"
                                    + "x="
                                    + toX
                                    + "&" + "y=" + toY);

                    // Assign ContentHandler to XMLReader
                    reverseGeocodeResults = new ArrayList<AddressDetail>();
                    AddressXmlHandler xmlhandler = new AddressXmlHandler(
                            reverseGeocodeResults);
                    xmlReader.setContentHandler(xmlhandler);

                    // Parse the "InXML"
                    xmlReader.parse(new InputSource(reverseGeocodingUrl
                            .openStream()));

                } catch (Exception e) {
                    Log.e("Error", "Parsing data" + e.toString());
                }
                // Refreshes locality and subLocality and stores the result's city value in state.
                // city keeps the value from doInBackground, which the start marker uses.
                for (int i = 0; i < reverseGeocodeResults.size(); i++) {
                    locality = reverseGeocodeResults.get(i).getLocality();
                    subLocality = reverseGeocodeResults.get(i)
                            .getSubLocality();
                    state = reverseGeocodeResults.get(i).getCity();
                }
                // Collects every path point in order; this no-argument RouteOverlay is read for
                // its points and is never added to the map.
                RouteOverlay line = new RouteOverlay();

                for (String pair : pairs) { // For each pair of coordinate.
                    // Single turn by turn step.
                    String[] lngLat = pair.split("\\$");
                    double lng = Double.parseDouble(lngLat[0]);
                    double lat = Double.parseDouble(lngLat[1]);
                    // Each pair gives longitude then latitude, and GeoPoint takes latitude first.
                    // "72.87$19.07" becomes GeoPoint(19070000, 72870000).
                    GeoPoint point = new GeoPoint((int) (lat * 1E6),
                            (int) (lng * 1E6));
                    line.addPoint(point);
                } // for each turn by turn step

                // Center and zoom the map.
                currentPoint = line.points.get(0);
                final MapController mapController = mapView.getController();
                mapController.animateTo(currentPoint);
                mapController.setZoom(15);

                overlays = mapView.getOverlays();

                // Clears the single offer pin or an earlier route. overlays refers to this same
                // list, so the adds below go onto the map.
                if (mapView.getOverlays() != null)
                    mapView.getOverlays().clear();

                // The start marker uses the arrow drawable, and its snippet is city from the
                // current-location reverse geocode.
                PlaceOverlay destinationOverlay = new PlaceOverlay(getResources()
                        .getDrawable(R.drawable.arrow), OffersDetailActivity.this,
                        overlayTapListener);

                // The start marker's title depends on the from_current_location extra read in
                // onCreate.
                if (fromCurrentLocation) {
                    destinationOverlay.addItem(new OverlayItem(currentPoint,
                            "Current Location", city));
                } else {
                    destinationOverlay.addItem(new OverlayItem(currentPoint,
                            "City", city));
                }
                overlays.add(destinationOverlay);


                int size = line.points.size();
                // The last path point carries the offer marker, using the category map icon plus
                // the offer name and address.
                GeoPoint offerPoint = line.points.get(size - 1);

                // Add overlay for the destination address/location.
                final PlaceOverlay originOverlay = new PlaceOverlay(mapIcon,
                        OffersDetailActivity.this, overlayTapListener);

                originOverlay.addItem(new OverlayItem(offerPoint, offerName,
                        offerAddress));
                overlays.add(originOverlay);

                // Draw the route, one segment between each pair of consecutive points.
                for (int i = 1; i < line.points.size(); i++) {

                    // Each step adds a thin blue segment from the previous point to the next, so n
                    // points give n - 1 segments; three points give segments 0-1 and 1-2.
                    previousPoint = currentPoint;

                    currentPoint = line.points.get(i);

                    RouteOverlay segment = new RouteOverlay(previousPoint,
                            currentPoint, 2, Color.BLUE);

                    overlays.add(segment);
                }
                // Overlay over the last segment of the path.
                RouteOverlay secondLastSegment = new RouteOverlay(
                        OffersDetailActivity.this, previousPoint, currentPoint, 3);

                // After the loop, previousPoint and currentPoint are the last two path points. The
                // context-taking RouteOverlay built from them with argument 3 covers the final
                // step again.
                overlays.add(secondLastSegment);
                JSONArray adv = null;
                try {
                    adv = result.getJSONArray("advices");
                }

                catch (Exception e3) {
                }

                // Each advice becomes one map holding its own step fields plus the overall
                // distance and time. A malformed entry is printed and skipped while later entries
                // are still read, and nothing in this class clears adviceList between requests.
                for (int i = 0; i < adv.length(); i++) {
                    try {
                        JSONObject adviceObject = adv.getJSONObject(i);
                        String meters_from_route_start = adviceObject
                                .getString("meters_from_route_start");
                        String meters_to_next_advice = adviceObject
                                .getString("meters_to_next_advice");
                        String advice_text = adviceObject.getString("advice_text");
                        JSONObject advice_location = adviceObject
                                .getJSONObject("advice_location");
                        String xLocation = advice_location.getString("x");
                        String yLocation = advice_location.getString("y");

                        // Keys are fixed strings; x and y keep the advice location exactly as the
                        // JSON gives it.
                        HashMap<String, String> hmap = new HashMap<String, String>();
                        hmap.put("distance", distance);
                        hmap.put("time", time);
                        hmap.put("meters_from_route_start",
                                meters_from_route_start);
                        hmap.put("meters_to_next_advice",
                                meters_to_next_advice);
                        hmap.put("advice_text", advice_text);
                        hmap.put("x", xLocation);
                        hmap.put("y", yLocation);
                        adviceList.add(hmap);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("DirectionData---CurLoc---", "Exception e:" + e.getMessage());
            }
        } // postExecute.

    } // end DirectionsTask.

    /**
     * Communicate with the user using AlertDialog. Displays the passed message
     * box as an Alert.
     *
     * @param title   -the title of the alert dialog.
     * @param message -the alert message to display.
     */
    private void showInfoDialog(String title, String message) {
        // Inflates the addressdialog layout into an AddressDialog with zero padding, and the
        // dialog cannot be cancelled. The exit image is then wired to a DismissClickListener that
        // receives the dialog.
        LayoutInflater li = LayoutInflater.from(this);

        View addressDailogView = li.inflate(R.layout.addressdialog, null);
        AlertDialog errorDialog = new AddressDialog(this);
        errorDialog.setInverseBackgroundForced(true);

        errorDialog.setView(addressDailogView, 0, 0, 0, 0);
        errorDialog.setCancelable(false);
        // System drawable resource id.
        errorDialog.setIcon(android.R.drawable.btn_default);
        // The dialog is shown before its title and message are filled in, and the views are found
        // afterwards inside the inflated layout.
        errorDialog.show();

        ImageView dismissButton = (ImageView) addressDailogView
                .findViewById(R.id.exit);
        dismissButton.setOnClickListener(new DismissClickListener(this,
                errorDialog));
        TextView addTitle = (TextView) addressDailogView
                .findViewById(R.id.addtitle);
        addTitle.setText(title);
        TextView addDetails = (TextView) addressDailogView
                .findViewById(R.id.adddetails);
        addDetails.setText(message);
        // Shown again once the title and message texts are set.
        errorDialog.show();
    }

    /**
     * A plain AlertDialog used to show the address/info dialog.
     */
    class AddressDialog extends AlertDialog {
        /**
         * The default constructor.
         *
         * @param context    -the context of the underlying activity.
         */
        protected AddressDialog(Context context) {
            // AlertDialog's one-argument constructor is protected, so this subclass lets
            // showInfoDialog create an instance directly.
            super(context);
        }

    }

    /**
     * Call this method once you get the category to apply the drawables
     * appropriately.
     */
    private void applyCategoryDrawables() {
        // Adding Categories
        if (category.equalsIgnoreCase("Grocery")) {
            // Matches category ignoring case and sets all three drawables together in each branch.
            // For example, "grocery" and "RETAIL" both get the grocery icons with the retail
            // background.
            mapIcon = getResources().getDrawable(R.drawable.grocery_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.grocery_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_retail);
        } else if (category.equalsIgnoreCase("Retail")) {
            mapIcon = getResources().getDrawable(R.drawable.grocery_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.grocery_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_retail);
        } else if (category.equalsIgnoreCase("Shopping")
                || category.equalsIgnoreCase("Apparels")) {
            // Shopping and Apparels share one set of icons and the shopping background.
            mapIcon = getResources()
                    .getDrawable(R.drawable.apparels_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.apparels_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_shopping);
        } else if (category.equalsIgnoreCase("Café")
                || category.equalsIgnoreCase("Cafe")) {
            // Both the accented and the plain spelling select the cafe drawables.
            mapIcon = getResources().getDrawable(R.drawable.cafe_map_icon);
            listingIcon = getResources().getDrawable(R.drawable.cafe_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_cafe);
        } else if (category.equalsIgnoreCase("Restaurant")
                || category.equalsIgnoreCase("Dining")) {
            // Restaurant and Dining share the restaurant icons.
            mapIcon = getResources().getDrawable(R.drawable.rest_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.resturant_listing_icon);
            backgroundDrawable = getResources()
                    .getDrawable(R.drawable.bg_restaurant);
        } else if (category.equalsIgnoreCase("Personal Care")) {
            mapIcon = getResources().getDrawable(
                    R.drawable.personal_care_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.personal_care_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_personal_care);
        } else if (category.equalsIgnoreCase("Fuel")) {
            mapIcon = getResources().getDrawable(R.drawable.fuel_map_icon);
            listingIcon = getResources().getDrawable(R.drawable.fuel_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_fuel);
        } else if (category.equalsIgnoreCase("Electronics")) {
            mapIcon = getResources().getDrawable(
                    R.drawable.electronics_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.electronics_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_electronics);
        } else if (category.equalsIgnoreCase("Telecom")) {
            mapIcon = getResources().getDrawable(R.drawable.telecom_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.telecom_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_telecom);
        } else if (category.equalsIgnoreCase("Offer") || category.equalsIgnoreCase("offers")) {
            // Offer and offers here, and Tyre below, all use the offers icon with the adventure
            // background.
            mapIcon = getResources().getDrawable(R.drawable.offers_icon);
            listingIcon = getResources().getDrawable(R.drawable.offer);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
        } else if (category.equalsIgnoreCase("Telecommunication")) {
            // Gets the same three drawables as Telecom.
            mapIcon = getResources().getDrawable(R.drawable.telecom_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.telecom_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_telecom);
        } else if (category.equalsIgnoreCase("Hotel")) {
            // Hotel reuses the restaurant map icon but has its own listing icon and background.
            mapIcon = getResources().getDrawable(R.drawable.rest_map_icon);
            listingIcon = getResources().getDrawable(R.drawable.hotel_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_hotel);
        } else if (category.equalsIgnoreCase("Tyre")) {
            mapIcon = getResources().getDrawable(R.drawable.offers_icon);
            listingIcon = getResources().getDrawable(R.drawable.offer);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
        } else if (category.equalsIgnoreCase("Entertainment")) {
            mapIcon = getResources().getDrawable(
                    R.drawable.entertainment_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.entertainment_listing_icon);
            backgroundDrawable = getResources().getDrawable(
                    R.drawable.bg_entertainment);
        } else if (category.equalsIgnoreCase("Movies")) {
            mapIcon = getResources().getDrawable(R.drawable.movies_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.movies_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_movies);
        } else if (category.equalsIgnoreCase("Travel")) {
            mapIcon = getResources().getDrawable(R.drawable.travel_map_icon);
            listingIcon = getResources()
                    .getDrawable(R.drawable.travel_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_travel);
        } else if (category.equalsIgnoreCase("Adventure")) {
            mapIcon = getResources().getDrawable(
                    R.drawable.adventure_map_icon);
            listingIcon = getResources().getDrawable(
                    R.drawable.adventure_listing_icon);
            backgroundDrawable = getResources().getDrawable(
                    R.drawable.bg_adventure);
        } else if (category.equalsIgnoreCase("Sport")) {
            mapIcon = getResources().getDrawable(R.drawable.sport_map_icon);
            listingIcon = getResources()
                    .getDrawable(R.drawable.sport_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_sport);
        } else if (category.equalsIgnoreCase("Others")) {
            mapIcon = getResources().getDrawable(R.drawable.other_map_icon);
            listingIcon = getResources()
                    .getDrawable(R.drawable.other_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_others);
        } else {
            // Any category not listed above gets the same drawables as Others.
            mapIcon = getResources().getDrawable(R.drawable.other_map_icon);
            listingIcon = getResources()
                    .getDrawable(R.drawable.other_listing_icon);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_others);
        }
    } // End applyCategoryDrawables.
}
