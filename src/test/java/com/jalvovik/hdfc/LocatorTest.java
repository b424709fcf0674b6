package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.jalvovik.locatorserver.LocatorServer;
import com.jalvovik.network.HttpPoster;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The locator and the offer search from HDFCBank, against the stand-in servers on this machine.
 * The device stands in Andheri West, Mumbai.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {
    private static final double LAT = 19.1197, LON = 72.8468;
    private LocatorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocatorServer.start();
        HttpPoster.setBaseUrl(server.getBaseUrl());
        // the screens' background tasks run as they are started; their results come on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() {
        server.stop();
        HttpPoster.setBaseUrl(null);
    }

    /** What HDFCBank starts when one of its entries is tapped. */
    private Intent fromHome(int entry) {
        HDFCBank home = Robolectric.buildActivity(HDFCBank.class).setup().get();
        home.findViewById(entry).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Title and point of every marker on the map. */
    private static List<String> markers(List<Overlay> overlays) {
        List<String> found = new ArrayList<String>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof PlaceOverlay) {
                PlaceOverlay places = (PlaceOverlay) overlay;
                for (int i = 0; i < places.size(); i++) {
                    GeoPoint p = places.getItem(i).getPoint();
                    found.add(places.getItem(i).getTitle() + "@" + p.getLatitudeE6() + "," + p.getLongitudeE6());
                }
            }
        }
        return found;
    }

    private static int routeSegments(List<Overlay> overlays) {
        int n = 0;
        for (Overlay overlay : overlays) {
            n += overlay instanceof RouteOverlay ? 1 : 0;
        }
        return n;
    }

    private static List<String> rows(ListView list, String key) {
        List<String> values = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add(((java.util.Map<?, ?>) adapter.getItem(i)).get(key).toString());
        }
        return values;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MapViewActivity openLocator() {
        Intent intent = fromHome(R.id.hdfc_home_locator);
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        return start(MapViewActivity.class, intent);
    }

    @Test
    public void locatorShowsNearbyPlacesListsDetailsAndSearchesAnArea() {
        MapViewActivity map = openLocator();

        // within the default 5 km: one branch and two ATMs, and the current location
        assertEquals(4, map.mapview.getOverlays().size());
        assertTrue(markers(map.mapview.getOverlays()).contains("Current Location@19119700,72846800"));
        assertTrue(markers(map.mapview.getOverlays()).contains("Contoso@19119000,72846000"));
        assertEquals(3, map.PlaceData.size());

        // tapping the branch's marker shows its address
        PlaceOverlay branch = (PlaceOverlay) map.mapview.getOverlays().get(1);
        assertTrue(branch.onTap(branch.getItem(0).getPoint(), map.mapview));
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ground Floor, Link Road, Andheri West",
                ((TextView) address.findViewById(R.id.adddetails)).getText().toString());
        address.dismiss();

        click(map, R.id.navatm);
        click(map, R.id.btnList);
        assertEquals(View.VISIBLE, map.listview.getVisibility());
        assertEquals(List.of("Andheri Station ATM", "Andheri East ATM"), rows(map.listview, "landmark"));
        tapRow(map.listview, 1);
        assertEquals("Andheri East ATM", text(map, R.id.area));
        assertEquals("Andheri-Kurla Road, Andheri East", text(map, R.id.adddetail));

        click(map, R.id.navbranch);
        click(map, R.id.btnList);
        assertEquals(List.of("Andheri West Branch"), rows(map.listview, "landmark"));
        tapRow(map.listview, 0);
        assertEquals("022-26701111", text(map, R.id.num));
        assertEquals("BANK0000101", text(map, R.id.ifsccode));
        assertEquals(View.VISIBLE, map.findViewById(R.id.locfac).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.silverfac).getVisibility());

        // a search by area: Bandra's places replace Andheri's
        click(map, R.id.edit);
        map.editarea.setText("Bandra");
        click(map, R.id.go);
        assertEquals("Bandra", text(map, R.id.searcharea));
        List<String> found = new ArrayList<String>();
        for (java.util.Map<String, String> place : map.PlaceData) {
            found.add(place.get("landmark"));
        }
        assertTrue(found.toString(), found.contains("Bandra Branch") && found.contains("Bandra Station ATM"));
        assertTrue(found.toString(), !found.contains("Andheri West Branch"));
        assertEquals(19059600, map.mapview.getMapCenter().getLatitudeE6());
    }

    @Test
    public void aPlaceWithoutCoordinatesIsLeftOffTheMapAndTheOtherPlacesStillGetMarkers() throws Exception {
        // between the app and the stand-in: the place list also carries an ATM the server has no position for
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", exchange -> {
            HttpURLConnection to = (HttpURLConnection) new URL(server.getBaseUrl() + exchange.getRequestURI())
                    .openConnection();
            byte[] form = exchange.getRequestBody().readAllBytes();
            if (form.length > 0) {
                to.setDoOutput(true);
                to.getOutputStream().write(form);
            }
            String reply = new String(to.getInputStream().readAllBytes(), "UTF-8").replace("{\"list\":[",
                    "{\"list\":[{\"landmark\":\"Andheri Market ATM\",\"address\":\"Market Road, Andheri West\","
                            + "\"latitude\":\"\",\"longitude\":\"72.8470\",\"type\":\"ATMs\"},");
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        relay.start();
        HttpPoster.setBaseUrl("http://127.0.0.1:" + relay.getAddress().getPort());
        try {
            MapViewActivity map = openLocator();
            assertEquals(4, map.PlaceData.size());
            List<String> marks = markers(map.mapview.getOverlays());
            assertTrue(marks.toString(), marks.contains("Contoso@19119000,72846000")
                    && marks.contains("Contoso ATM@19120500,72847500") && marks.contains("Contoso ATM@19113600,72869700"));

            click(map, R.id.navatm);
            assertEquals(List.of("Contoso ATM@19120500,72847500", "Contoso ATM@19113600,72869700"),
                    markers(map.mapview.getOverlays()));
        } finally {
            relay.stop(0);
        }
    }

    @Test
    public void theCurrentLocationMarkerNamesTheLocality() {
        MapViewActivity map = openLocator();
        String locality = null;
        for (Overlay overlay : map.mapview.getOverlays()) {
            if (overlay instanceof PlaceOverlay && "Current Location".equals(((PlaceOverlay) overlay).getItem(0).getTitle())) {
                locality = ((PlaceOverlay) overlay).getItem(0).getSnippet();
            }
        }
        assertEquals("Andheri", locality);
    }

    @Test
    public void eachAreaSearchListsItsOwnSuggestions() {
        MapViewActivity map = openLocator();
        for (String area : new String[] {"Pune", "Kora"}) {
            click(map, R.id.edit);
            map.editarea.setText(area);
            click(map, R.id.go);
        }
        assertEquals(List.of("Koramangala, Bengaluru, Karnataka"), rows(map.suggestlist, "address"));
        tapRow(map.suggestlist, 0);
        assertEquals(12935200, map.mapview.getMapCenter().getLatitudeE6());
    }

    @Test
    public void directionsToAChosenAtmShowTheRouteAndItsSteps() {
        MapViewActivity map = openLocator();
        click(map, R.id.navatm);
        click(map, R.id.btnList);
        // the second ATM of the ATM list: the route must end there, not at the second place of all
        tapRow(map.listview, 1);
        click(map, R.id.btnDirection);

        List<Overlay> overlays = map.mapview.getOverlays();
        List<String> marks = markers(overlays);
        assertEquals("Current Location@19119700,72846800", marks.get(0));
        assertEquals("Contoso ATM@19113600,72869700", marks.get(1));
        assertTrue(routeSegments(overlays) > 5);

        click(map, R.id.btnText);
        assertEquals("2.50 KM", text(map, R.id.distance));
        assertEquals("6 min", text(map, R.id.time));
        ListView steps = map.listview;
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("Head east for 2.50 km", rows(steps, "advice_text").get(0));
        assertEquals("You have reached your destination", rows(steps, "advice_text").get(1));
    }

    @Test
    public void aListRowsDirectionIconShowsTheRouteOverTheMapAndPlacesBringsTheListBack() {
        MapViewActivity map = openLocator();
        click(map, R.id.btnList);
        map.listview.getAdapter().getView(2, null, map.listview).findViewById(R.id.direct).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, map.listview.getVisibility());
        assertEquals("Contoso ATM@19113600,72869700", markers(map.mapview.getOverlays()).get(1));
        assertTrue(routeSegments(map.mapview.getOverlays()) > 5);
        click(map, R.id.showbtn);
        assertEquals(View.VISIBLE, map.listview.getVisibility());
    }

    @Test
    public void theRadiusSettingChangesWhatTheLocatorFinds() {
        MapViewActivity map = openLocator();
        assertEquals(3, map.PlaceData.size());

        map.Settings(null);
        Intent settingsIntent = shadowOf(map).getNextStartedActivity();
        SettingsActivity settings = start(SettingsActivity.class, settingsIntent);
        assertEquals("Search radius: 5 km", text(settings, R.id.hdfc_radius_text));
        ((SeekBar) settings.findViewById(R.id.hdfc_radius_bar)).setProgress(9);
        click(settings, R.id.hdfc_radius_save);
        assertEquals(10000, app.getSharedPreferences("settings", 0).getInt("radius", 0));

        MapViewActivity wider = start(MapViewActivity.class, shadowOf(settings).getNextStartedActivity());
        List<String> found = new ArrayList<String>();
        for (java.util.Map<String, String> place : wider.PlaceData) {
            found.add(place.get("landmark"));
        }
        assertEquals(7, found.size());
        assertTrue(found.toString(), found.contains("Powai Branch") && found.contains("Bandra Branch"));
    }

    /** The offer search as a user fills it: a city, an area picked from the list, the EMI box. */
    private AdvancSearchActivity openOfferSearch() {
        Intent intent = fromHome(R.id.hdfc_home_offers);
        assertEquals(AdvancSearchActivity.class.getName(), intent.getComponent().getClassName());
        return start(AdvancSearchActivity.class, intent);
    }

    private ShowOffersActivity searchOffers() {
        AdvancSearchActivity search = openOfferSearch();
        search.cityInput.setText("Mumbai");
        click(search, R.id.downArea);
        ListView areas = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(List.of("Select Area", "Andheri", "Bandra", "Colaba", "Dadar", "Powai"),
                List.of(areas.getAdapter().getItem(0), areas.getAdapter().getItem(1), areas.getAdapter().getItem(2),
                        areas.getAdapter().getItem(3), areas.getAdapter().getItem(4), areas.getAdapter().getItem(5)));
        tapRow(areas, 1);
        assertEquals("Andheri", text(search, R.id.text_area));
        ((CheckBox) search.findViewById(R.id.ck_box_emi)).setChecked(true);
        click(search, R.id.img_btn_adv_search);

        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowOffersActivity.class.getName(), results.getComponent().getClassName());
        assertTrue((results.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return start(ShowOffersActivity.class, results);
    }

    @Test
    public void offerSearchByCityAreaRadiusAndCardListsTheOffers() {
        ShowOffersActivity offers = searchOffers();
        ListView list = (ListView) offers.findViewById(R.id.hdfc_offers_list);
        // Andheri's EMI offer within 10 km of the city centre; Bandra's and the others' are left out
        assertEquals(List.of("Lifestyle Store"), rows(list, "name"));
        assertEquals("Offers in Andheri, Mumbai", text(offers, R.id.hdfc_offers_title));
    }

    @Test
    public void offerSearchRefusesAnEmptyCityReportsNoNetworkAndNoOffers() {
        AdvancSearchActivity search = openOfferSearch();
        click(search, R.id.img_btn_adv_search);
        assertEquals("Please enter City first!", ShadowToast.getTextOfLatestToast());

        // 5 km from the centre of Mumbai has no EMI offer
        search.cityInput.setText("Mumbai");
        ((CheckBox) search.findViewById(R.id.ck_box_emi)).setChecked(true);
        ((SeekBar) search.findViewById(R.id.seekbar)).setProgress(50);
        assertEquals("(5 KM 0 M)", text(search, R.id.radius));
        click(search, R.id.img_btn_adv_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Offers!", ((TextView) dialog.findViewById(R.id.addtitle)).getText().toString());
        assertNull(shadowOf(search).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(search, R.id.img_btn_adv_search);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOffersDetailsShowOnTheMapWithTheRouteToIt() {
        ShowOffersActivity offers = searchOffers();
        tapRow((ListView) offers.findViewById(R.id.hdfc_offers_list), 0);
        OffersDetailActivity detail = start(OffersDetailActivity.class, shadowOf(offers).getNextStartedActivity());
        assertEquals("Lifestyle Store", text(detail, R.id.text_offer_name));
        assertEquals("Valid till: 31 Dec 2025", text(detail, R.id.text_offer_validity));

        click(detail, R.id.get_direction_to_offer);
        assertEquals(View.VISIBLE, detail.mapView.getVisibility());
        List<Overlay> overlays = detail.mapView.getOverlays();
        // from the searched city's centre to the offer
        assertEquals(List.of("City@19076000,72877700", "Lifestyle Store@19118000,72848000"), markers(overlays));
        assertTrue(routeSegments(overlays) > 5);
    }
}
