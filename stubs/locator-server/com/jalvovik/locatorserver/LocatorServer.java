/*
 * Stand-in for the locator's servers, which can't be had here: the places server (ATMs and
 * branches near a point), geocoding, reverse geocoding, directions, and the offers server (city and
 * area lists, offers near a city). A small HTTP server on 127.0.0.1 (any free port) built on the
 * JDK's com.sun.net.httpserver, answering from LocatorData: it searches names, measures great-circle
 * distances and draws straight-line routes. Tests start it in-process and point
 * com.jalvovik.network.HttpPoster's base URL at it; `main` starts it for a run.
 *
 * Calls (form-encoded POST unless said otherwise; the geocoding paths carry their parameters in the
 * last path segment, "key=...&rtype=json|xml[&x=lon&y=lat]"):
 *   /v2.0/geocode/...          addr                 -> {result:{type,address,lev,pos:{lat,lon}},alternates:[...]}
 *   /v2.0/reversegeocode/...   GET x=lon, y=lat     -> rtype=xml: <results><result><locality/><subLocality/><city/><state/></result></results>,
 *                                                      else JSON {results:[{locality,subLocality,city,state}]}
 *   /v2.0/directions/...       from, to, via1 ("lon,lat") -> {result:{distance,time,fromX..toY,via1X,via1Y,path:"lon$lat|...",advices:[...]}}
 *   /newhdfcapi/poi.do         x=lat, y=lon, radius (km), type (all|ATMs|Branches) -> {list:[...]}
 *   /hdfcoffers/master.do      master=City | master=Area&City=  -> {dropdown:[...]} or {output:"..."}
 *   /hdfcoffers/offers.do      x=lat, y=lon, radius (km), City, Area, EMI ("Y": EMI offers only) -> {offers:[...]} or {output:"..."}
 */
package com.jalvovik.locatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class LocatorServer {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double CITY_SPEED_KMH = 25.0;
    private final LocatorData data = new LocatorData();
    private final HttpServer server;

    private LocatorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/v2.0/geocode/", new Answer() {
            public String answer(Map<String, String> p) {
                return geocode(p.get("addr"));
            }
        });
        handle("/v2.0/reversegeocode/", new Answer() {
            public String answer(Map<String, String> p) {
                return reverseGeocode(p.get("x"), p.get("y"), "xml".equals(p.get("rtype")));
            }
        });
        handle("/v2.0/directions/", new Answer() {
            public String answer(Map<String, String> p) {
                return directions(p.get("from"), p.get("via1"), p.get("to"));
            }
        });
        handle("/newhdfcapi/poi.do", new Answer() {
            public String answer(Map<String, String> p) {
                return places(p.get("x"), p.get("y"), p.get("radius"), p.get("type"));
            }
        });
        handle("/hdfcoffers/master.do", new Answer() {
            public String answer(Map<String, String> p) {
                return master(p.get("master"), p.get("City"));
            }
        });
        handle("/hdfcoffers/offers.do", new Answer() {
            public String answer(Map<String, String> p) {
                return offers(p.get("x"), p.get("y"), p.get("radius"), p.get("City"), p.get("Area"), p.get("EMI"));
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static LocatorServer start() throws IOException {
        return new LocatorServer(0);
    }

    /** http://127.0.0.1:port, what the app's locator base URL is set to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LocatorServer s = new LocatorServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    private interface Answer {
        /** The reply's body; throws IllegalArgumentException on a bad request. */
        String answer(Map<String, String> params);
    }

    private void handle(String path, final Answer answer) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String body;
                try {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    String uriPath = exchange.getRequestURI().getRawPath();
                    String last = uriPath.substring(uriPath.lastIndexOf('/') + 1);
                    if (last.contains("=")) {
                        parseForm(last, params);
                    }
                    if (exchange.getRequestURI().getRawQuery() != null) {
                        parseForm(exchange.getRequestURI().getRawQuery(), params);
                    }
                    parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
                    body = answer.answer(params);
                } catch (RuntimeException e) {
                    status = 400;
                    body = "bad request: " + e.getMessage();
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        body.startsWith("<") ? "text/xml; charset=UTF-8" : "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double number(String value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + name + ": " + value);
        }
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static String round(double value, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    // ---- geocoding

    private String geocode(String addr) {
        String q = norm(addr);
        LocatorData.Place exact = null;
        List<LocatorData.Place> partial = new ArrayList<LocatorData.Place>();
        for (LocatorData.Place place : data.places) {
            String name = norm(place.name);
            String label = norm(place.label());
            if (q.length() == 0) {
                continue;
            }
            if (q.equals(name) || q.equals(label) || q.equals(name + ", " + norm(place.city))) {
                if (exact == null) {
                    exact = place;
                }
            } else if (label.contains(q) || q.contains(name)) {
                partial.add(place);
            }
        }
        JsonObject result;
        if (exact != null) {
            result = geocodeEntry(exact, "exact");
        } else if (!partial.isEmpty()) {
            result = geocodeEntry(partial.get(0), "best");
        } else {
            result = new JsonObject();
            result.addProperty("type", "none");
            result.addProperty("address", "");
            result.addProperty("lev", "");
            JsonObject pos = new JsonObject();
            pos.addProperty("lat", "0");
            pos.addProperty("lon", "0");
            result.add("pos", pos);
        }
        JsonArray alternates = new JsonArray();
        for (LocatorData.Place place : partial) {
            alternates.add(geocodeEntry(place, "alternate"));
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.add("alternates", alternates);
        return reply.toString();
    }

    private static JsonObject geocodeEntry(LocatorData.Place place, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("address", place.label());
        entry.addProperty("lev", place.isCity() ? "city" : "locality");
        JsonObject pos = new JsonObject();
        pos.addProperty("lat", round(place.lat, 6));
        pos.addProperty("lon", round(place.lon, 6));
        entry.add("pos", pos);
        return entry;
    }

    private String reverseGeocode(String x, String y, boolean xmlReply) {
        double lon = number(x, "x");
        double lat = number(y, "y");
        LocatorData.Place nearest = null;
        double best = Double.MAX_VALUE;
        for (LocatorData.Place place : data.places) {
            double d = distanceKm(lat, lon, place.lat, place.lon);
            if (!place.isCity() && d < best) {
                best = d;
                nearest = place;
            }
        }
        if (!xmlReply) {
            JsonArray results = new JsonArray();
            if (nearest != null) {
                JsonObject result = new JsonObject();
                result.addProperty("locality", nearest.name);
                result.addProperty("subLocality", nearest.subLocality);
                result.addProperty("city", nearest.city);
                result.addProperty("state", nearest.state);
                results.add(result);
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return reply.toString();
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results>");
        if (nearest != null) {
            xml.append("<result><locality>").append(xmlText(nearest.name))
                    .append("</locality><subLocality>").append(xmlText(nearest.subLocality))
                    .append("</subLocality><city>").append(xmlText(nearest.city))
                    .append("</city><state>").append(xmlText(nearest.state))
                    .append("</state></result>");
        }
        return xml.append("</results>").toString();
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- directions: a straight line through from, via1 and to, a point about every 200 m

    private String directions(String from, String via, String to) {
        double[] a = lonLat(from, "from");
        double[] b = via == null || via.length() == 0 ? null : lonLat(via, "via1");
        double[] c = lonLat(to, "to");
        List<double[]> stops = new ArrayList<double[]>();
        stops.add(a);
        if (b != null && !(b[0] == c[0] && b[1] == c[1]) && !(b[0] == a[0] && b[1] == a[1])) {
            stops.add(b);
        }
        stops.add(c);
        StringBuilder path = new StringBuilder();
        JsonArray advices = new JsonArray();
        double done = 0;
        appendPoint(path, a);
        for (int leg = 1; leg < stops.size(); leg++) {
            double[] p = stops.get(leg - 1);
            double[] q = stops.get(leg);
            double km = distanceKm(p[1], p[0], q[1], q[0]);
            int steps = Math.max(1, Math.min(50, (int) Math.ceil(km / 0.2)));
            for (int i = 1; i <= steps; i++) {
                double t = (double) i / steps;
                appendPoint(path.append('|'), new double[] { p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t });
            }
            advices.add(advice(done * 1000, km * 1000,
                    "Head " + heading(p, q) + " for " + round(km, 2) + " km", p));
            done += km;
        }
        advices.add(advice(done * 1000, 0, "You have reached your destination", c));
        JsonObject result = new JsonObject();
        result.addProperty("distance", round(done, 2) + " km");
        result.addProperty("time", Math.max(1, Math.round(done / CITY_SPEED_KMH * 60)) + " min");
        result.addProperty("fromX", round(a[0], 6));
        result.addProperty("fromY", round(a[1], 6));
        result.addProperty("toX", round(c[0], 6));
        result.addProperty("toY", round(c[1], 6));
        double[] v = b != null ? b : c;
        result.addProperty("via1X", round(v[0], 6));
        result.addProperty("via1Y", round(v[1], 6));
        result.addProperty("path", path.toString());
        result.add("advices", advices);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply.toString();
    }

    private static double[] lonLat(String value, String name) {
        if (value == null || !value.contains(",")) {
            throw new IllegalArgumentException("bad " + name + ": " + value);
        }
        String[] parts = value.split(",");
        return new double[] { number(parts[0], name), number(parts[1], name) };
    }

    private static void appendPoint(StringBuilder path, double[] lonLat) {
        path.append(round(lonLat[0], 6)).append('$').append(round(lonLat[1], 6));
    }

    private static JsonObject advice(double fromStart, double toNext, String text, double[] at) {
        JsonObject advice = new JsonObject();
        advice.addProperty("meters_from_route_start", String.valueOf(Math.round(fromStart)));
        advice.addProperty("meters_to_next_advice", String.valueOf(Math.round(toNext)));
        advice.addProperty("advice_text", text);
        JsonObject location = new JsonObject();
        location.addProperty("x", round(at[0], 6));
        location.addProperty("y", round(at[1], 6));
        advice.add("advice_location", location);
        return advice;
    }

    private static String heading(double[] p, double[] q) {
        double dLon = Math.toRadians(q[0] - p[0]);
        double lat1 = Math.toRadians(p[1]);
        double lat2 = Math.toRadians(q[1]);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        String[] names = { "north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west" };
        return names[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
    }

    // ---- places

    private String places(String x, String y, String radius, String type) {
        final double lat = number(x, "x");
        final double lon = number(y, "y");
        double km = number(radius, "radius");
        List<LocatorData.Poi> found = new ArrayList<LocatorData.Poi>();
        for (LocatorData.Poi poi : data.pois) {
            boolean wanted = type == null || type.equalsIgnoreCase("all") || type.equalsIgnoreCase(poi.type);
            if (wanted && distanceKm(lat, lon, poi.lat, poi.lon) <= km) {
                found.add(poi);
            }
        }
        Collections.sort(found, new Comparator<LocatorData.Poi>() {
            public int compare(LocatorData.Poi a, LocatorData.Poi b) {
                return Double.compare(distanceKm(lat, lon, a.lat, a.lon), distanceKm(lat, lon, b.lat, b.lon));
            }
        });
        JsonArray list = new JsonArray();
        for (LocatorData.Poi poi : found) {
            JsonObject o = new JsonObject();
            o.addProperty("city", poi.city);
            o.addProperty("address", poi.address);
            o.addProperty("landmark", poi.landmark);
            o.addProperty("locality", poi.locality);
            o.addProperty("phone", poi.phone);
            o.addProperty("fax", "");
            o.addProperty("atmInfo", poi.atm);
            o.addProperty("lockerInfo", poi.locker);
            boolean branch = poi.type.equals("Branches");
            o.addProperty("weekdayInfo", branch ? "Mon-Fri 9:30 AM - 4:30 PM" : "Open 24 hours");
            o.addProperty("weekendinfo", branch ? "Sat 9:30 AM - 1:00 PM" : "Open 24 hours");
            o.addProperty("weeklyoffinfo", branch ? "Sunday" : "");
            o.addProperty("latitude", round(poi.lat, 6));
            o.addProperty("longitude", round(poi.lon, 6));
            o.addProperty("flggold", poi.gold);
            o.addProperty("flgsilver", poi.silver);
            o.addProperty("ifccode", poi.ifsc);
            o.addProperty("type", poi.type);
            o.addProperty("distance", round(distanceKm(lat, lon, poi.lat, poi.lon), 2));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply.toString();
    }

    // ---- offers

    private String master(String master, String city) {
        TreeSet<String> names = new TreeSet<String>();
        if ("City".equalsIgnoreCase(master)) {
            for (LocatorData.Offer offer : data.offers) {
                names.add(offer.city);
            }
        } else if ("Area".equalsIgnoreCase(master)) {
            for (LocatorData.Offer offer : data.offers) {
                if (offer.city.equalsIgnoreCase(norm(city))) {
                    names.add(offer.area);
                }
            }
            if (names.isEmpty()) {
                return message("No area found for " + city);
            }
        } else {
            throw new IllegalArgumentException("bad master: " + master);
        }
        JsonArray dropdown = new JsonArray();
        for (String name : names) {
            dropdown.add(name);
        }
        JsonObject reply = new JsonObject();
        reply.add("dropdown", dropdown);
        return reply.toString();
    }

    private String offers(String x, String y, String radius, String city, String area, String emi) {
        final double lat = number(x, "x");
        final double lon = number(y, "y");
        double km = number(radius, "radius");
        List<LocatorData.Offer> found = new ArrayList<LocatorData.Offer>();
        for (LocatorData.Offer offer : data.offers) {
            if (norm(city).length() != 0 && !offer.city.equalsIgnoreCase(norm(city))) {
                continue;
            }
            if (norm(area).length() != 0 && !offer.area.equalsIgnoreCase(norm(area))) {
                continue;
            }
            if ("Y".equalsIgnoreCase(emi) && !offer.emi) {
                continue;
            }
            if (distanceKm(lat, lon, offer.lat, offer.lon) <= km) {
                found.add(offer);
            }
        }
        if (found.isEmpty()) {
            return message("No offers found");
        }
        Collections.sort(found, new Comparator<LocatorData.Offer>() {
            public int compare(LocatorData.Offer a, LocatorData.Offer b) {
                return Double.compare(distanceKm(lat, lon, a.lat, a.lon), distanceKm(lat, lon, b.lat, b.lon));
            }
        });
        JsonArray list = new JsonArray();
        for (LocatorData.Offer offer : found) {
            JsonObject o = new JsonObject();
            o.addProperty("name", offer.name);
            o.addProperty("offers", offer.offers);
            o.addProperty("category", offer.category);
            o.addProperty("validity", offer.validity);
            o.addProperty("address", offer.address);
            o.addProperty("city", offer.city);
            o.addProperty("area", offer.area);
            o.addProperty("emi", offer.emi ? "Y" : "N");
            o.addProperty("latitude", round(offer.lat, 6));
            o.addProperty("longitude", round(offer.lon, 6));
            o.addProperty("distance", round(distanceKm(lat, lon, offer.lat, offer.lon), 2));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("offers", list);
        return reply.toString();
    }

    private static String message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("output", text);
        return reply.toString();
    }
}
