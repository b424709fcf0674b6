/*
 * Part of the stand-in for the locator's servers (places, geocoding, directions and offers; see
 * LocatorServer): the data they answer from. Sample places in four Indian cities.
 */
package com.jalvovik.locatorserver;

import java.util.ArrayList;
import java.util.List;

final class LocatorData {

    /** A city or one of its areas: name, city, state, latitude, longitude, sub-locality. */
    static final class Place {
        final String name, city, state, subLocality;
        final double lat, lon;

        Place(String name, String city, String state, double lat, double lon, String subLocality) {
            this.name = name;
            this.city = city;
            this.state = state;
            this.lat = lat;
            this.lon = lon;
            this.subLocality = subLocality;
        }

        boolean isCity() {
            return name.equals(city);
        }

        String label() {
            return isCity() ? name + ", " + state : name + ", " + city + ", " + state;
        }
    }

    /** An ATM or a branch. */
    static final class Poi {
        final String type, landmark, address, locality, city, phone, ifsc, atm, locker, gold, silver;
        final double lat, lon;

        Poi(String type, String landmark, String address, String locality, String city, double lat,
                double lon, String phone, String ifsc, String atm, String locker, String gold, String silver) {
            this.type = type;
            this.landmark = landmark;
            this.address = address;
            this.locality = locality;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
            this.phone = phone;
            this.ifsc = ifsc;
            this.atm = atm;
            this.locker = locker;
            this.gold = gold;
            this.silver = silver;
        }
    }

    /** A card offer at a shop. */
    static final class Offer {
        final String name, offers, category, validity, address, city, area;
        final double lat, lon;
        final boolean emi;

        Offer(String name, String offers, String category, String validity, String address,
                String city, String area, double lat, double lon, boolean emi) {
            this.name = name;
            this.offers = offers;
            this.category = category;
            this.validity = validity;
            this.address = address;
            this.city = city;
            this.area = area;
            this.lat = lat;
            this.lon = lon;
            this.emi = emi;
        }
    }

    final List<Place> places = new ArrayList<Place>();
    final List<Poi> pois = new ArrayList<Poi>();
    final List<Offer> offers = new ArrayList<Offer>();

    LocatorData() {
        city("Mumbai", "Maharashtra", 19.0760, 72.8777);
        area("Andheri", "Mumbai", "Maharashtra", 19.1197, 72.8468, "Andheri West");
        area("Bandra", "Mumbai", "Maharashtra", 19.0596, 72.8295, "Bandra West");
        area("Colaba", "Mumbai", "Maharashtra", 18.9067, 72.8147, "Colaba Causeway");
        area("Dadar", "Mumbai", "Maharashtra", 19.0178, 72.8478, "Dadar West");
        area("Powai", "Mumbai", "Maharashtra", 19.1176, 72.9060, "Hiranandani Gardens");
        city("Pune", "Maharashtra", 18.5204, 73.8567);
        area("Kothrud", "Pune", "Maharashtra", 18.5074, 73.8077, "Karve Road");
        area("Hinjewadi", "Pune", "Maharashtra", 18.5913, 73.7389, "Phase 1");
        area("Camp", "Pune", "Maharashtra", 18.5158, 73.8778, "MG Road");
        city("Delhi", "Delhi", 28.6139, 77.2090);
        area("Connaught Place", "Delhi", "Delhi", 28.6315, 77.2167, "Inner Circle");
        area("Saket", "Delhi", "Delhi", 28.5245, 77.2066, "Press Enclave");
        area("Karol Bagh", "Delhi", "Delhi", 28.6519, 77.1909, "Ajmal Khan Road");
        city("Bengaluru", "Karnataka", 12.9716, 77.5946);
        area("Koramangala", "Bengaluru", "Karnataka", 12.9352, 77.6245, "5th Block");
        area("Indiranagar", "Bengaluru", "Karnataka", 12.9784, 77.6408, "100 Feet Road");
        area("Whitefield", "Bengaluru", "Karnataka", 12.9698, 77.7500, "ITPL Road");

        branch("Andheri West Branch", "Ground Floor, Link Road, Andheri West", "Andheri", "Mumbai", 19.1190, 72.8460, "022-26701111", "BANK0000101", "Y", "Y", "Y", "N");
        atm("Andheri Station ATM", "Station Road, Andheri West", "Andheri", "Mumbai", 19.1205, 72.8475);
        atm("Andheri East ATM", "Andheri-Kurla Road, Andheri East", "Andheri", "Mumbai", 19.1136, 72.8697);
        branch("Bandra Branch", "Hill Road, Bandra West", "Bandra", "Mumbai", 19.0600, 72.8300, "022-26402222", "BANK0000102", "Y", "N", "N", "Y");
        atm("Bandra Station ATM", "Station Road, Bandra West", "Bandra", "Mumbai", 19.0545, 72.8403);
        branch("Colaba Branch", "Colaba Causeway, Colaba", "Colaba", "Mumbai", 18.9070, 72.8150, "022-22853333", "BANK0000103", "Y", "Y", "N", "N");
        atm("Dadar TT ATM", "Dadar TT Circle, Dadar East", "Dadar", "Mumbai", 19.0180, 72.8480);
        branch("Powai Branch", "Hiranandani Gardens, Powai", "Powai", "Mumbai", 19.1180, 72.9065, "022-25704444", "BANK0000104", "N", "Y", "Y", "Y");
        atm("Powai Lake ATM", "Adi Shankaracharya Marg, Powai", "Powai", "Mumbai", 19.1240, 72.9000);
        branch("Kothrud Branch", "Karve Road, Kothrud", "Kothrud", "Pune", 18.5080, 73.8085, "020-25435555", "BANK0000201", "Y", "Y", "N", "N");
        atm("Kothrud Depot ATM", "Paud Road, Kothrud", "Kothrud", "Pune", 18.5050, 73.8000);
        branch("Hinjewadi Branch", "Phase 1, Hinjewadi", "Hinjewadi", "Pune", 18.5915, 73.7390, "020-22936666", "BANK0000202", "Y", "N", "N", "N");
        atm("Camp ATM", "MG Road, Camp", "Camp", "Pune", 18.5160, 73.8780);
        branch("Connaught Place Branch", "Inner Circle, Connaught Place", "Connaught Place", "Delhi", 28.6320, 77.2170, "011-23417777", "BANK0000301", "Y", "Y", "Y", "Y");
        atm("Saket ATM", "Press Enclave Road, Saket", "Saket", "Delhi", 28.5250, 77.2070);
        branch("Koramangala Branch", "80 Feet Road, Koramangala", "Koramangala", "Bengaluru", 12.9355, 77.6250, "080-25538888", "BANK0000401", "Y", "Y", "N", "N");
        atm("Indiranagar ATM", "100 Feet Road, Indiranagar", "Indiranagar", "Bengaluru", 12.9780, 77.6400);

        offers.add(new Offer("Lifestyle Store", "10% off on apparel above Rs 2000", "Shopping", "31 Dec 2025", "Infiniti Mall, Link Road, Andheri West", "Mumbai", "Andheri", 19.1180, 72.8480, true));
        offers.add(new Offer("Cafe Mocha", "15% off on the bill", "Cafe", "30 Jun 2025", "Carter Road, Bandra West", "Mumbai", "Bandra", 19.0610, 72.8320, false));
        offers.add(new Offer("Croma", "No cost EMI on laptops", "Electronics", "31 Mar 2026", "Galleria, Hiranandani Gardens, Powai", "Mumbai", "Powai", 19.1190, 72.9050, true));
        offers.add(new Offer("Pizza Express", "Flat 20% off on dining", "Restaurant", "31 Dec 2025", "Colaba Causeway, Colaba", "Mumbai", "Colaba", 18.9100, 72.8150, false));
        offers.add(new Offer("City Fuel Station", "1% fuel surcharge waiver", "Fuel", "31 Dec 2025", "Dr Ambedkar Road, Dadar East", "Mumbai", "Dadar", 19.0190, 72.8440, false));
        offers.add(new Offer("Kothrud Kitchen", "Flat 15% off on dining", "Restaurant", "30 Sep 2025", "Karve Road, Kothrud", "Pune", "Kothrud", 18.5080, 73.8090, false));
        offers.add(new Offer("Tech World", "No cost EMI on phones", "Electronics", "31 Dec 2025", "Phase 1, Hinjewadi", "Pune", "Hinjewadi", 18.5920, 73.7400, true));
        offers.add(new Offer("Plaza Cinema", "Buy one ticket, get one free", "Movies", "31 Dec 2025", "H Block, Connaught Place", "Delhi", "Connaught Place", 28.6330, 77.2190, false));
        offers.add(new Offer("Citywalk Fashion", "EMI on purchases above Rs 5000", "Shopping", "31 Dec 2025", "Press Enclave Road, Saket", "Delhi", "Saket", 28.5280, 77.2190, true));
        offers.add(new Offer("Third Wave Cafe", "10% off on the bill", "Cafe", "30 Jun 2025", "5th Block, Koramangala", "Bengaluru", "Koramangala", 12.9340, 77.6230, false));
        offers.add(new Offer("Gadget Hub", "No cost EMI on televisions", "Electronics", "31 Mar 2026", "ITPL Road, Whitefield", "Bengaluru", "Whitefield", 12.9700, 77.7490, true));
    }

    private void city(String name, String state, double lat, double lon) {
        places.add(new Place(name, name, state, lat, lon, ""));
    }

    private void area(String name, String city, String state, double lat, double lon, String sub) {
        places.add(new Place(name, city, state, lat, lon, sub));
    }

    private void branch(String landmark, String address, String locality, String city, double lat,
            double lon, String phone, String ifsc, String atm, String locker, String gold, String silver) {
        pois.add(new Poi("Branches", landmark, address, locality, city, lat, lon, phone, ifsc, atm,
                locker, gold, silver));
    }

    private void atm(String landmark, String address, String locality, String city, double lat, double lon) {
        pois.add(new Poi("ATMs", landmark, address, locality, city, lat, lon, "", "", "Y", "N", "N", "N"));
    }
}
