/*
 * Stand-in for the money manager's own app server (no such server can be had here). A small HTTP
 * server on 127.0.0.1 (any free port) built on the JDK's com.sun.net.httpserver. It keeps what the
 * app sends (installs, users, transactions, accounts, bills and billers, feedback, locations,
 * notifications, splits, backups, files) in memory and returns it where the app asks for it, and
 * it serves the master data (billers, biller types, bank SMS templates, banks, categories, message
 * templates, payment templates, wallets, app properties, referral campaigns, merchants) from the
 * JSON files of the folder it is given. Tests start it in-process; `main` starts it for a run.
 */
package com.branevex.appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    /** Path under which the app's API lives, as in the app's base URL. */
    public static final String API_PATH = "/services/api/";

    /** The app's JSON date format. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /** Error codes the app reads from a user reply. */
    public static final int ERROR_CREDENTIALS_MISMATCH = 1001;
    public static final int ERROR_NO_SUCH_ACCOUNT = 1002;

    /** Master data files, by the name the server serves them under. */
    private static final String[][] MASTER_FILES = {
            {"billers", "billers.json"},
            {"billertypes", "biller_type.json"},
            {"banks", "banks.json"},
            {"smsbanking", "bank_sms_template.json"},
            {"categories", "category.json"},
            {"msgtemplates", "msg_templates.json"},
            {"paymenttemplates", "payment_templates.json"},
            {"wallettypes", "wallet_type.json"},
            {"appproperties", "app_property.json"},
            {"referralcampaigns", "referral_campaign.json"},
            {"merchants", "merchants.json"},
    };

    /** What each upload collection is keyed by (a JSON key of the app's model). */
    private static final Map<String, String> UPLOAD_KEYS = new HashMap<String, String>();

    static {
        UPLOAD_KEYS.put("transactions", "msgId");
        UPLOAD_KEYS.put("accounts", "accountId");
        UPLOAD_KEYS.put("feedbacks", "id");
        UPLOAD_KEYS.put("locations", "id");
        UPLOAD_KEYS.put("userbills", "userBillId");
        UPLOAD_KEYS.put("userbillers", "userBillerId");
        UPLOAD_KEYS.put("notifications", "userNotificationId");
        UPLOAD_KEYS.put("categories", "id");
        UPLOAD_KEYS.put("pkginfos", "id");
        UPLOAD_KEYS.put("billpaymenttxnlogs", "id");
        UPLOAD_KEYS.put("userwallets", "id");
        UPLOAD_KEYS.put("userwallettxns", "id");
        UPLOAD_KEYS.put("coupons", "id");
        UPLOAD_KEYS.put("userreferrers", "id");
    }

    /** Split tables: shared between the users named in them, keyed by their JSON "id". */
    private static final String[] SPLIT_TABLES = {"splitgroups", "splitgroupmembers", "splittransactiondata", "splittransactions"};

    private final File dataDir;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private HttpServer server;

    private final Map<String, List<JsonObject>> masterData = new LinkedHashMap<String, List<JsonObject>>();
    private final List<JsonObject> installs = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** userId -> collection -> key -> record */
    private final Map<String, Map<String, Map<String, Stored>>> userData = new HashMap<String, Map<String, Map<String, Stored>>>();
    /** split table -> id -> record */
    private final Map<String, Map<String, Stored>> splitData = new HashMap<String, Map<String, Stored>>();
    private final Map<String, Backup> backups = new LinkedHashMap<String, Backup>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> verificationCodes = new HashMap<String, String>();
    private final Map<String, AtomicInteger> requestCounts = new HashMap<String, AtomicInteger>();
    private final Map<String, Integer> failedLookups = new HashMap<String, Integer>();
    private final List<String> invites = new ArrayList<String>();

    private static final class Stored {
        final JsonObject json;
        final long received;

        Stored(JsonObject json, long received) {
            this.json = json;
            this.received = received;
        }
    }

    private static final class Backup {
        String id;
        String userId;
        byte[] data;
        JsonObject meta;
    }

    /** Thrown by a handler to answer with an HTTP error status. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * @param dataDir folder holding the master data JSON files (arrays of the app's models)
     */
    public AppServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/app-server/data");
        AppServer server = new AppServer(dir);
        server.start();
        System.out.println(server.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        loadMasterData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL the app's setting points at, e.g. http://127.0.0.1:40123/services/api */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH.substring(0, API_PATH.length() - 1);
    }

    private void loadMasterData() throws IOException {
        for (String[] entry : MASTER_FILES) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            File f = new File(dataDir, entry[1]);
            if (f.exists()) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                    for (JsonElement e : new JsonParser().parse(reader).getAsJsonArray()) {
                        list.add(e.getAsJsonObject());
                    }
                }
            }
            masterData.put(entry[0], list);
        }
    }

    // ---------------------------------------------------------------- calls for tests and the start

    /** What the app sent to an upload collection (transactions, feedbacks, ...), for one user. */
    public synchronized List<JsonObject> records(String userId, String collection) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        Map<String, Stored> map = userCollection(userId, collection);
        for (Stored s : map.values()) {
            list.add(s.json.deepCopy());
        }
        return list;
    }

    /** Every install report received. */
    public synchronized List<JsonObject> installs() {
        return new ArrayList<JsonObject>(installs);
    }

    /** The users registered, by id. */
    public synchronized Map<String, JsonObject> users() {
        return new LinkedHashMap<String, JsonObject>(users);
    }

    /** The verification code the server sent by SMS to the user's phone, or null. */
    public synchronized String verificationCode(String userId) {
        return verificationCodes.get(userId);
    }

    /** How many requests reached a path (without the API prefix), e.g. "transactions". */
    public synchronized int requestCount(String path) {
        AtomicInteger n = requestCounts.get(path);
        return n == null ? 0 : n.get();
    }

    /** The phones sent an invite to the app by a split member, in order. */
    public synchronized List<String> invites() {
        return new ArrayList<String>(invites);
    }

    /** Number of backups stored. */
    public synchronized int backupCount() {
        return backups.size();
    }

    /**
     * Adds or replaces a master data entry (matched on the given key), stamping its dateModified
     * with now, as an edit on the server would.
     */
    public synchronized void putMasterData(String name, String key, JsonObject entry) {
        entry.addProperty("dateModified", formatDate(new Date()));
        List<JsonObject> list = masterData.get(name);
        for (int i = 0; i < list.size(); i++) {
            JsonElement k = list.get(i).get(key);
            if (k != null && k.equals(entry.get(key))) {
                list.set(i, entry);
                return;
            }
        }
        list.add(entry);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json";
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(API_PATH)) {
                throw new HttpError(404, "not found");
            }
            String call = path.substring(API_PATH.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] input = readAll(exchange.getRequestBody());
            Object reply;
            synchronized (this) {
                count(call);
                JsonObject user = authenticate(exchange, query);
                reply = dispatch(exchange.getRequestMethod(), call, query, input, user, exchange);
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                contentType = "application/octet-stream";
            } else {
                body = gson.toJson(reply instanceof JsonElement ? (JsonElement) reply : gson.toJsonTree(reply))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            body = gson.toJson(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = gson.toJson(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && "application/json".equals(contentType)) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private void count(String call) {
        String key = call;
        AtomicInteger n = requestCounts.get(key);
        if (n == null) {
            n = new AtomicInteger();
            requestCounts.put(key, n);
        }
        n.incrementAndGet();
    }

    /**
     * The app signs the full URL (userKey and st included) with HMAC-SHA256 keyed by the user's
     * private key and sends it as Security-Token. For a known user with a key, a wrong token is
     * refused; calls without a user key (install reports, lookups) pass unsigned.
     */
    private JsonObject authenticate(HttpExchange exchange, Map<String, String> query) {
        String userKey = query.get("userKey");
        if (userKey == null || userKey.isEmpty()) {
            return null;
        }
        JsonObject user = users.get(userKey);
        if (user == null) {
            return null;
        }
        String key = string(user, "privateKey");
        if (key == null || key.isEmpty()) {
            return user;
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath()
                + "?" + exchange.getRequestURI().getRawQuery();
        String token = exchange.getRequestHeaders().getFirst("Security-Token");
        if (!hmac(key, url).equals(token)) {
            throw new HttpError(401, "bad security token");
        }
        user.addProperty("lastPingDate", formatDate(new Date()));
        return user;
    }

    private Object dispatch(String method, String call, Map<String, String> query, byte[] input, JsonObject user,
            HttpExchange exchange) {
        boolean post = "POST".equals(method);
        boolean get = "GET".equals(method);
        // paths named by the app's BaseClient and its clients
        if (post && call.equals("installs")) {
            installs.add(parse(input).getAsJsonObject());
            return new JsonPrimitive("registered");
        }
        if (post && call.equals("installs/check")) {
            return checkInstall(parse(input).getAsJsonObject());
        }
        if (post && call.equals("smsbanking/banks")) {
            return bankSmsTemplates(parse(input).getAsJsonArray());
        }
        if (get && call.equals("billers")) {
            return master("billers", null);
        }
        if (get && call.equals("billertypes/all")) {
            return master("billertypes", null);
        }
        if (get && call.endsWith("/modified")) {
            String name = call.substring(0, call.length() - "/modified".length());
            if (masterData.containsKey(name)) {
                return master(name, new Date(Long.parseLong(query.get("date"))));
            }
        }
        if (get && masterData.containsKey(call) && !call.equals("merchants")) {
            return master(call, null);
        }
        if (post && call.equals("msgtemplates")) {
            return msgTemplates(parse(input).getAsJsonArray());
        }
        // users and phone verification
        if (post && call.equals("users")) {
            return verifyUser(parse(input).getAsJsonObject());
        }
        if (post && call.equals("backups/lookup")) {
            return lookupBackup(parse(input).getAsJsonObject());
        }
        if (get && call.startsWith("backups/") && call.endsWith("/file")) {
            Backup backup = backups.get(call.substring("backups/".length(), call.length() - "/file".length()));
            if (backup == null) {
                throw new HttpError(404, "no such backup");
            }
            return backup.data;
        }
        if (get && call.startsWith("files/")) {
            byte[] data = files.get(call.substring("files/".length()));
            if (data == null) {
                throw new HttpError(404, "no such file");
            }
            return data;
        }
        // everything below acts for a signed-in user
        if (user == null) {
            throw new HttpError(403, "unknown user");
        }
        String userId = string(user, "id");
        if (post && call.equals("users/update")) {
            return updateUser(user, parse(input).getAsJsonObject());
        }
        if (post && call.equals("users/referrer")) {
            return referrerStatus(user, parse(input).getAsJsonObject());
        }
        if (post && call.equals("users/mobile")) {
            return syncMobile(user, parse(input).getAsJsonObject());
        }
        if (post && call.equals("users/mobile/verify")) {
            return verifyCode(user, parse(input).getAsJsonObject());
        }
        if (post && call.equals("users/mobile/misscall")) {
            JsonObject req = parse(input).getAsJsonObject();
            user.addProperty("missCallNumber", string(req, "phoneNumber"));
            return result(true);
        }
        if (post && call.equals("referrals/redeem")) {
            return redeemReferral(user, parse(input).getAsJsonObject());
        }
        if (post && call.equals("transactions")) {
            JsonArray txns = parse(input).getAsJsonArray();
            store(userId, "transactions", txns);
            return merchantIdentifiers(txns);
        }
        if (post && UPLOAD_KEYS.containsKey(call)) {
            return store(userId, call, parse(input).getAsJsonArray());
        }
        if (get && UPLOAD_KEYS.containsKey(call)) {
            return changedSince(userCollection(userId, call), query);
        }
        if (post && call.equals("splits")) {
            storeSplits(parse(input).getAsJsonObject());
            return splitsFor(user, query);
        }
        if (get && call.equals("splits")) {
            return splitsFor(user, query);
        }
        if (post && call.equals("splits/invite")) {
            return splitInvite(parse(input).getAsJsonObject());
        }
        if (post && call.equals("backups")) {
            return storeBackup(user, input, exchange);
        }
        if ("PUT".equals(method) && call.startsWith("files/")) {
            files.put(call.substring("files/".length()), input);
            return result(true);
        }
        throw new HttpError(404, "no such call: " + method + " " + call);
    }

    // ---------------------------------------------------------------- master data

    private JsonArray master(String name, Date modifiedAfter) {
        JsonArray array = new JsonArray();
        for (JsonObject o : masterData.get(name)) {
            JsonObject dated = o.has("dateModified") || !o.has("merchant") ? o : o.getAsJsonObject("merchant");
            if (modifiedAfter == null || isAfter(dated, "dateModified", modifiedAfter.getTime())) {
                array.add(o.deepCopy());
            }
        }
        return array;
    }

    private JsonArray bankSmsTemplates(JsonArray bankIds) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : bankIds) {
            ids.add(e.getAsString().toLowerCase(Locale.ROOT));
        }
        JsonArray array = new JsonArray();
        for (JsonObject o : masterData.get("smsbanking")) {
            String bankId = string(o, "bankId");
            if (bankId != null && ids.contains(bankId.toLowerCase(Locale.ROOT))) {
                array.add(o.deepCopy());
            }
        }
        return array;
    }

    private JsonArray msgTemplates(JsonArray addresses) {
        List<String> list = new ArrayList<String>();
        for (JsonElement e : addresses) {
            list.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
        }
        JsonArray array = new JsonArray();
        for (JsonObject o : masterData.get("msgtemplates")) {
            String address = string(o, "address");
            if (address != null && list.contains(address.toLowerCase(Locale.ROOT))) {
                array.add(o.deepCopy());
            }
        }
        return array;
    }

    /** The merchant identifiers known for the vendors of the uploaded transactions. */
    private JsonArray merchantIdentifiers(JsonArray txns) {
        JsonArray array = new JsonArray();
        List<String> seen = new ArrayList<String>();
        for (JsonElement e : txns) {
            String vendor = string(e.getAsJsonObject(), "vendor");
            if (vendor == null || seen.contains(vendor.toLowerCase(Locale.ROOT))) {
                continue;
            }
            for (JsonObject mi : masterData.get("merchants")) {
                String identifier = string(mi, "identifier");
                if (identifier != null && identifier.equalsIgnoreCase(vendor)) {
                    JsonObject copy = mi.deepCopy();
                    // answered under the vendor as the app wrote it
                    copy.addProperty("identifier", vendor);
                    array.add(copy);
                    seen.add(vendor.toLowerCase(Locale.ROOT));
                    break;
                }
            }
        }
        return array;
    }

    // ---------------------------------------------------------------- installs and users

    private JsonArray checkInstall(JsonObject install) {
        installs.add(install);
        List<String> emails = new ArrayList<String>();
        String emailIds = string(install, "emailIds");
        if (emailIds != null) {
            for (String s : emailIds.split(",")) {
                if (!s.trim().isEmpty()) {
                    emails.add(s.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        String deviceId = string(install, "deviceId");
        JsonArray array = new JsonArray();
        for (JsonObject u : users.values()) {
            String email = string(u, "email");
            boolean sameEmail = email != null && emails.contains(email.toLowerCase(Locale.ROOT));
            boolean sameDevice = deviceId != null && !deviceId.isEmpty() && deviceId.equals(string(u, "deviceId"));
            if (sameEmail || sameDevice) {
                // only what the account picker shows: no keys, no backup link
                JsonObject found = new JsonObject();
                copy(u, found, "id", "email", "username", "firstName", "lastName");
                found.add("existingUserLastPingDate", u.get("lastPingDate"));
                // an account without a PIN was registered with its user name as the password
                String password = string(u, "password");
                found.addProperty("pinSet", password != null && !password.equalsIgnoreCase(string(u, "username")));
                Backup latest = latestBackup(string(u, "id"));
                if (latest != null) {
                    JsonObject meta = latest.meta.deepCopy();
                    meta.remove("link");
                    found.add("latestBackup", meta);
                }
                array.add(found);
            }
        }
        return array;
    }

    private JsonObject verifyUser(JsonObject sent) {
        String email = string(sent, "email");
        if (email == null || email.isEmpty()) {
            throw new HttpError(400, "email missing");
        }
        JsonObject existing = findByEmail(email);
        if (existing != null) {
            if (!samePassword(existing, sent)) {
                JsonObject refused = new JsonObject();
                refused.addProperty("errorCode", ERROR_CREDENTIALS_MISMATCH);
                return refused;
            }
            JsonObject reply = userReply(existing);
            reply.addProperty("existingUser", true);
            reply.add("existingUserLastPingDate", existing.get("lastPingDate"));
            copy(sent, existing, "registrationId", "deviceId", "imeiNumber", "appName", "appVersion", "deviceModel",
                    "deviceManufacturer", "deviceSdk");
            existing.addProperty("lastPingDate", formatDate(new Date()));
            return reply;
        }
        JsonObject user = sent.deepCopy();
        String id = newId();
        user.addProperty("id", id);
        user.addProperty("privateKey", newKey());
        user.addProperty("referralCode", newReferralCode());
        user.addProperty("referralEnabled", referralForNewUser(user));
        if (bool(user, "referralEnabled")) {
            user.addProperty("referralEnabledDate", formatDate(new Date()));
        }
        user.addProperty("mobileVerified", false);
        user.addProperty("dateCreated", formatDate(new Date()));
        user.addProperty("lastPingDate", formatDate(new Date()));
        users.put(id, user);
        JsonObject reply = userReply(user);
        reply.addProperty("existingUser", false);
        return reply;
    }

    private JsonObject userReply(JsonObject user) {
        JsonObject reply = new JsonObject();
        copy(user, reply, "id", "email", "username", "firstName", "lastName", "phoneNumber", "mobileVerified",
                "referralCode", "referralEnabled", "referralEnabledDate", "dateCreated");
        reply.add("privateKeyOnCreate", user.get("privateKey"));
        reply.addProperty("errorCode", 0);
        return reply;
    }

    private JsonObject updateUser(JsonObject user, JsonObject sent) {
        copy(sent, user, "firstName", "lastName", "addressLine", "city", "province", "country", "postalCode",
                "registrationId", "appVersion", "deviceModel", "deviceManufacturer", "deviceSdk");
        JsonObject reply = userReply(user);
        reply.remove("privateKeyOnCreate");
        return reply;
    }

    /** Referral turns on once the user's bank SMS show enough credit and debit transactions. */
    private JsonObject referrerStatus(JsonObject user, JsonObject req) {
        int count = req.has("crdrTxn") ? req.get("crdrTxn").getAsInt() : 0;
        user.addProperty("crdrTxn", count);
        if (!bool(user, "referralEnabled") && count >= referralMinTxnCount()) {
            user.addProperty("referralEnabled", true);
            user.addProperty("referralEnabledDate", formatDate(new Date()));
        }
        JsonObject reply = userReply(user);
        reply.remove("privateKeyOnCreate");
        return reply;
    }

    /**
     * A new user gets referral when the "referral.enabled.new" property is on and an enabled campaign covers the
     * app version the user registers with.
     */
    private boolean referralForNewUser(JsonObject user) {
        boolean on = false;
        for (JsonObject p : masterData.get("appproperties")) {
            on |= "referral.enabled.new".equals(string(p, "id")) && "true".equalsIgnoreCase(string(p, "value"));
        }
        for (JsonObject c : masterData.get("referralcampaigns")) {
            if (on && bool(c, "enabled") && user.has("appVersion")
                    && Integer.parseInt(string(c, "appVersionCode")) <= user.get("appVersion").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    private int referralMinTxnCount() {
        for (JsonObject p : masterData.get("appproperties")) {
            if ("referral.min.txn.count".equals(string(p, "id"))) {
                return Integer.parseInt(string(p, "value"));
            }
        }
        return 5;
    }

    /**
     * Stores the user's phone. When the phone is proven on the device already (autoVerify), the
     * number is verified at once; otherwise a 6-digit code goes out by SMS (kept for
     * verificationCode) and the number waits for it.
     */
    private JsonObject syncMobile(JsonObject user, JsonObject req) {
        String phone = string(req, "phoneNumber");
        if (phone == null || phone.isEmpty()) {
            return result(false);
        }
        user.addProperty("phoneNumber", phone);
        copy(req, user, "firstName", "lastName");
        if (bool(req, "autoVerify")) {
            user.addProperty("mobileVerified", true);
            verificationCodes.remove(string(user, "id"));
        } else {
            user.addProperty("mobileVerified", false);
            verificationCodes.put(string(user, "id"), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        }
        return result(true);
    }

    private JsonObject verifyCode(JsonObject user, JsonObject req) {
        String code = verificationCodes.get(string(user, "id"));
        boolean ok = code != null && code.equals(string(req, "verificationCode"));
        if (ok) {
            user.addProperty("mobileVerified", true);
            verificationCodes.remove(string(user, "id"));
        }
        return result(ok);
    }

    /**
     * Redeems another user's referral code once per user: the referee and the referrer each get a
     * coupon and a referrer row, which come down with the next referral sync.
     */
    private JsonObject redeemReferral(JsonObject user, JsonObject req) {
        JsonObject reply = new JsonObject();
        String code = string(req, "referralCode");
        JsonObject referrer = null;
        for (JsonObject u : users.values()) {
            if (code != null && code.equalsIgnoreCase(string(u, "referralCode"))) {
                referrer = u;
            }
        }
        String userId = string(user, "id");
        if (referrer == null) {
            reply.addProperty("referralRewarded", false);
            reply.addProperty("message", "Invalid referral code");
        } else if (string(referrer, "id").equals(userId)) {
            reply.addProperty("referralRewarded", false);
            reply.addProperty("message", "You cannot redeem your own referral code");
        } else if (user.has("referredByCode") && !user.get("referredByCode").isJsonNull()) {
            reply.addProperty("referralRewarded", false);
            reply.addProperty("message", "Referral already redeemed");
        } else {
            user.addProperty("referredByCode", code);
            String now = formatDate(new Date());
            JsonObject row = new JsonObject();
            row.addProperty("id", newId());
            row.addProperty("referredByUserId", string(referrer, "id"));
            row.addProperty("referredUserId", userId);
            row.addProperty("referralCode", code);
            row.addProperty("status", true);
            row.addProperty("statusDate", now);
            row.addProperty("referralstatusDesc", "Rewarded");
            row.addProperty("dateCreated", now);
            row.addProperty("dateModified", now);
            JsonArray rows = new JsonArray();
            rows.add(row);
            store(userId, "userreferrers", rows);
            store(string(referrer, "id"), "userreferrers", rows);
            giveCoupon(userId, "Referral bonus");
            giveCoupon(string(referrer, "id"), "Referral reward");
            reply.addProperty("referralRewarded", true);
            reply.addProperty("message", "Referral redeemed");
        }
        return reply;
    }

    private void giveCoupon(String userId, String reason) {
        String now = formatDate(new Date());
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", sequence.incrementAndGet());
        coupon.addProperty("userId", userId);
        coupon.addProperty("campaignName", "referral");
        coupon.addProperty("couponCode", newReferralCode());
        coupon.addProperty("amount", 50.0);
        coupon.addProperty("assignedReason", reason);
        coupon.addProperty("dateAssigned", now);
        coupon.addProperty("dateCreated", now);
        coupon.addProperty("dateModified", now);
        JsonArray rows = new JsonArray();
        rows.add(coupon);
        store(userId, "coupons", rows);
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(string(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private static boolean samePassword(JsonObject stored, JsonObject sent) {
        String a = string(stored, "password");
        String b = string(sent, "password");
        return a == null ? b == null : a.equals(b);
    }

    // ---------------------------------------------------------------- the user's data

    private Map<String, Stored> userCollection(String userId, String collection) {
        Map<String, Map<String, Stored>> all = userData.get(userId);
        if (all == null) {
            all = new HashMap<String, Map<String, Stored>>();
            userData.put(userId, all);
        }
        Map<String, Stored> map = all.get(collection);
        if (map == null) {
            map = new LinkedHashMap<String, Stored>();
            all.put(collection, map);
        }
        return map;
    }

    /** Keeps each row (a later copy of the same row replaces it) and answers the saved copies. */
    private JsonArray store(String userId, String collection, JsonArray rows) {
        Map<String, Stored> map = userCollection(userId, collection);
        String keyName = UPLOAD_KEYS.get(collection);
        long now = System.currentTimeMillis();
        JsonArray saved = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String key = string(row, keyName);
            if (key == null) {
                key = "row-" + sequence.incrementAndGet();
            }
            map.put(key, new Stored(row, now));
            saved.add(row);
        }
        return saved;
    }

    private JsonArray changedSince(Map<String, Stored> map, Map<String, String> query) {
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0L;
        JsonArray array = new JsonArray();
        for (Stored s : map.values()) {
            if (s.received > since) {
                array.add(s.json.deepCopy());
            }
        }
        return array;
    }

    private void storeSplits(JsonObject sent) {
        long now = System.currentTimeMillis();
        for (String table : SPLIT_TABLES) {
            if (!sent.has(table) || !sent.get(table).isJsonArray()) {
                continue;
            }
            Map<String, Stored> map = splitData.get(table);
            if (map == null) {
                map = new LinkedHashMap<String, Stored>();
                splitData.put(table, map);
            }
            for (JsonElement e : sent.getAsJsonArray(table)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                map.put(string(row, "id"), new Stored(row, now));
            }
        }
    }

    /**
     * The split rows that concern the user (the groups the user's phone is a member of, their
     * members, expenses and shares) that reached the server after the given time.
     */
    private JsonObject splitsFor(JsonObject user, Map<String, String> query) {
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0L;
        String phone = string(user, "phoneNumber");
        List<String> groupIds = new ArrayList<String>();
        for (Stored s : table("splitgroupmembers")) {
            if (phone != null && phone.equals(string(s.json, "phoneNumber"))) {
                groupIds.add(string(s.json, "splitGroupId"));
            }
        }
        List<String> dataIds = new ArrayList<String>();
        JsonObject reply = new JsonObject();
        JsonArray groups = new JsonArray();
        JsonArray members = new JsonArray();
        JsonArray datas = new JsonArray();
        JsonArray shares = new JsonArray();
        for (Stored s : table("splitgroups")) {
            if (groupIds.contains(string(s.json, "id")) && s.received > since) {
                groups.add(s.json.deepCopy());
            }
        }
        for (Stored s : table("splitgroupmembers")) {
            if (groupIds.contains(string(s.json, "splitGroupId")) && s.received > since) {
                members.add(s.json.deepCopy());
            }
        }
        for (Stored s : table("splittransactiondata")) {
            if (groupIds.contains(string(s.json, "splitGroupId"))) {
                dataIds.add(string(s.json, "id"));
                if (s.received > since) {
                    datas.add(s.json.deepCopy());
                }
            }
        }
        for (Stored s : table("splittransactions")) {
            if (dataIds.contains(string(s.json, "splitTransactionDataId")) && s.received > since) {
                shares.add(s.json.deepCopy());
            }
        }
        reply.add("splitgroups", groups);
        reply.add("splitgroupmembers", members);
        reply.add("splittransactiondata", datas);
        reply.add("splittransactions", shares);
        return reply;
    }

    /**
     * A split member's invite to the app: a phone that belongs to a verified user needs none (and
     * the answer says so); any other phone is sent one (kept for invites()).
     */
    private JsonObject splitInvite(JsonObject req) {
        String phone = string(req, "phoneNumber");
        if (phone == null || phone.isEmpty()) {
            return result(false);
        }
        boolean verified = false;
        for (JsonObject u : users.values()) {
            if (phone.equals(string(u, "phoneNumber")) && bool(u, "mobileVerified")) {
                verified = true;
            }
        }
        if (!verified) {
            invites.add(phone);
        }
        JsonObject reply = result(true);
        reply.addProperty("mobileVerified", verified);
        return reply;
    }

    private List<Stored> table(String name) {
        Map<String, Stored> map = splitData.get(name);
        return map == null ? Collections.<Stored>emptyList() : new ArrayList<Stored>(map.values());
    }

    // ---------------------------------------------------------------- backups

    private JsonObject storeBackup(JsonObject user, byte[] data, HttpExchange exchange) {
        if (data.length == 0) {
            throw new HttpError(400, "empty backup");
        }
        Backup backup = new Backup();
        backup.id = newId();
        backup.userId = string(user, "id");
        backup.data = data;
        JsonObject meta = new JsonObject();
        String version = exchange.getRequestHeaders().getFirst("X-MV-Backup-Version");
        meta.addProperty("version", version == null ? 1 : Integer.parseInt(version));
        meta.addProperty("dateCreated", System.currentTimeMillis());
        meta.addProperty("deviceModel", exchange.getRequestHeaders().getFirst("X-MV-Device-Model"));
        meta.addProperty("deviceManufacturer", exchange.getRequestHeaders().getFirst("X-MV-Device-Manufacturer"));
        meta.addProperty("link", "http://" + exchange.getRequestHeaders().getFirst("Host") + API_PATH + "backups/"
                + backup.id + "/file");
        backup.meta = meta;
        backups.put(backup.id, backup);
        return meta.deepCopy();
    }

    private Backup latestBackup(String userId) {
        Backup latest = null;
        for (Backup b : backups.values()) {
            if (b.userId.equals(userId)) {
                latest = b;
            }
        }
        return latest;
    }

    /**
     * Finds the account of an email with its passcode: the whole user (keys included) with its
     * latest backup, or an error code (wrong passcode, no such account).
     */
    private JsonObject lookupBackup(JsonObject req) {
        String email = string(req, "email");
        JsonObject reply = new JsonObject();
        JsonObject user = email == null ? null : findByEmail(email);
        if (user == null) {
            reply.addProperty("errorCode", ERROR_NO_SUCH_ACCOUNT);
            return reply;
        }
        JsonObject sent = new JsonObject();
        // the forgot mode (an account without a PIN) sends no passcode: such an account was registered with its user name
        String passcode = string(req, "passcode");
        sent.addProperty("password", passcode != null ? passcode : string(user, "username"));
        if (!samePassword(user, sent)) {
            int failures = failedLookups.containsKey(email) ? failedLookups.get(email) + 1 : 1;
            failedLookups.put(email, failures);
            reply.addProperty("errorCode", ERROR_CREDENTIALS_MISMATCH);
            return reply;
        }
        failedLookups.remove(email);
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("lastPingDate")) {
                reply.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        reply.addProperty("errorCode", 0);
        Backup latest = latestBackup(string(user, "id"));
        reply.add("latestBackup", latest == null ? JsonNull.INSTANCE : latest.meta.deepCopy());
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        return o;
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    private String newKey() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    private String newReferralCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            if (from.has(name)) {
                to.add(name, from.get(name).deepCopy());
            }
        }
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean isAfter(JsonObject o, String name, long time) {
        String value = string(o, name);
        if (value == null) {
            return false;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value).getTime() > time;
        } catch (ParseException e) {
            return false;
        }
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static JsonElement parse(byte[] input) {
        return new JsonParser().parse(new String(input, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
