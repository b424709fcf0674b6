/*
 * Stand-in for the bank's video banking web service (SOAP at /ws/vbcms?wsdl, namespace
 * http://webservice.viccms.rank.com/), a plain JDK HTTP server on 127.0.0.1 that tests start.
 * It answers the operations the library's tasks call, decrypting and encrypting the fields the
 * way the library does, and keeps what it is sent: customers, calls, call ends and misses,
 * feedback, schedules, uploads, presence answers. It also serves the bandwidth check's download
 * (/speedtest). Its agent desk (pickUp, directCall, hold, unhold, hangup...) opens rooms at the
 * portal stand-in and tells the customer's app through the socket stand-in.
 */
package com.library.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BankServiceStandIn {

    // the secret the library and the bank share
    private static final String PASSWORD = "KEY_PLACEHOLDER";
    private static final byte[] ENC_SALT = "SALT_ENC".getBytes(StandardCharsets.UTF_8);
    private static final byte[] MAC_SALT = "SALT_MAC".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "PLACEHOLDER_IV16".getBytes(StandardCharsets.UTF_8);

    /** A call the bank knows of. */
    public static class Call {
        public final String callId;
        public final String customerId;
        public final String segment;
        public final String service;
        public final String language;
        public volatile String agentId;
        public volatile String roomKey;
        /** "queued", "assigned", then what the app reported: "ended", "missed"... */
        public volatile String state;

        Call(String callId, String customerId, String segment, String service, String language) {
            this.callId = callId;
            this.customerId = customerId;
            this.segment = segment;
            this.service = service;
            this.language = language;
            this.state = "queued";
        }
    }

    // what the service was sent, by operation, each a map of the fields as the bank reads them
    public final Map<String, Map<String, String>> customers = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
    public final List<Map<String, String>> callInfoRequests = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> callEnds = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> missedCalls = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> schedules = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<byte[]> uploadedFiles = new CopyOnWriteArrayList<byte[]>();
    public final List<Map<String, String>> loginInfo = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> audioVideo = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> privacy = new CopyOnWriteArrayList<Map<String, String>>();

    // how the bank answers
    public volatile List<String> services = new ArrayList<String>(java.util.Arrays.asList(
            "Savings Account", "Loans", "Credit Cards"));
    /** While true a new call waits in the queue ("Not Initiated") until pickUp. */
    public volatile boolean agentsBusy = false;
    public volatile boolean downTime = false;
    public volatile String downTimeStart = "22:00", downTimeEnd = "23:00",
            downTimeReason = "Scheduled maintenance";
    public volatile String agentId = "AG1001";
    public volatile String agentName = "Asha Rao";
    public volatile int speedTestBytes = 1024 * 1024;

    private final VideoPortalStandIn portal;
    private final SocketStandIn socket;
    private final AES256JNCryptor cryptor = new AES256JNCryptor();
    private final Map<String, String> encrypted = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextCall = new AtomicInteger(5001);
    private final AtomicInteger nextSchedule = new AtomicInteger(1);
    private SecretKey encKey, macKey;
    private HttpServer server;

    public BankServiceStandIn(VideoPortalStandIn portal, SocketStandIn socket) {
        this.portal = portal;
        this.socket = socket;
    }

    public BankServiceStandIn start() throws IOException {
        try {
            encKey = cryptor.keyForPassword(PASSWORD.toCharArray(), ENC_SALT);
            macKey = cryptor.keyForPassword(PASSWORD.toCharArray(), MAC_SALT);
        } catch (Exception e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/vbcms", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.createContext("/speedtest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                speedTest(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "bank-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base URL to give initLibrary: the service is at base + "/ws/vbcms?wsdl". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------ the agent desk

    /** An agent takes a queued call: the room opens and the customer is told. */
    public void pickUp(String callId) {
        Call call = calls.get(callId);
        assign(call);
        socket.send(call.customerId, "type:pickedUp");
    }

    /** The bank calls the customer; video or text. */
    public Call directCall(String customerId, boolean video) {
        Call call = newCall(customerId, video ? "Video" : "Text", "", "english");
        assign(call);
        socket.send(customerId, "type:directCall#url:" + portal.roomUrl(call.roomKey) + "#ids:"
                + call.callId + "||" + (video ? "vid" : "txt") + "||" + call.agentId);
        return call;
    }

    /** The call the customer scheduled is due: the bank rings the customer. */
    public Call scheduledCallDue(String customerId) {
        Call call = newCall(customerId, "Video", "", "english");
        assign(call);
        socket.send(customerId, "type:scheduleCall#url:" + portal.roomUrl(call.roomKey) + "#ids:"
                + call.callId + "||" + call.agentId);
        return call;
    }

    public void hold(String callId) {
        socket.send(calls.get(callId).customerId, "type:hold#callId:" + callId);
    }

    public void unhold(String callId) {
        socket.send(calls.get(callId).customerId, "type:unhold#callId:" + callId);
    }

    public void hangup(String callId) {
        socket.send(calls.get(callId).customerId, "type:hangup#callId:" + callId);
    }

    public void askLoginInfo(String customerId) {
        socket.send(customerId, "type:loginInfo");
    }

    private Call newCall(String customerId, String segment, String service, String language) {
        Call call = new Call(String.valueOf(nextCall.getAndIncrement()), customerId, segment,
                service, language);
        calls.put(call.callId, call);
        return call;
    }

    private void assign(Call call) {
        call.agentId = agentId;
        call.roomKey = "room" + call.callId;
        call.state = "assigned";
        portal.openRoom(call.roomKey, agentName);
    }

    // ------------------------------------------------------------ the web service

    private void serve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Soap.reply(exchange, 405, Soap.fault("POST only"));
            return;
        }
        Element op = Soap.operation(Soap.readAll(exchange.getRequestBody()));
        if (op == null) {
            Soap.reply(exchange, 500, Soap.fault("not a SOAP request"));
            return;
        }
        String name = Soap.localName(op);
        Map<String, String> in = fields(op);
        String out;
        if (name.equals("serviceList")) {
            out = serviceList(in);
        } else if (name.equals("customerDetails")) {
            out = customerDetails(in);
        } else if (name.equals("getIncomingCallInfo")) {
            out = incomingCallInfo(in);
        } else if (name.equals("getEmployeeImageByLoginId")) {
            out = employeeImage(in);
        } else if (name.equals("callCancel")) {
            callEnds.add(in);
            Call call = currentCall(in.get("userName"));
            if (call != null) {
                call.state = in.get("status");
            }
            out = "<return>ok</return>";
        } else if (name.equals("missedCall")) {
            missedCalls.add(in);
            Call call = calls.get(String.valueOf(in.get("callId")));
            if (call != null) {
                call.state = in.get("status");
            }
            out = "<return>ok</return>";
        } else if (name.equals("getCallEndsByCustomerInfo")) {
            out = callEndFeedback(in);
        } else if (name.equals("getScheduledCallByCustomerInfo")) {
            out = schedule(in);
        } else if (name.equals("uploadBinaryFile")) {
            out = upload(in);
        } else if (name.equals("loginInfo")) {
            loginInfo.add(in);
            out = "<return>ok</return>";
        } else if (name.equals("audioOrVideoInfo")) {
            audioVideo.add(in);
            out = "<return>ok</return>";
        } else if (name.equals("videoPrivacyNotification")) {
            privacy.add(in);
            out = "<return>ok</return>";
        } else {
            Soap.reply(exchange, 500, Soap.fault("unknown operation " + name));
            return;
        }
        Soap.reply(exchange, 200, Soap.envelope("<ns2:" + name
                + "Response xmlns:ns2=\"http://webservice.viccms.rank.com/\">" + out + "</ns2:" + name
                + "Response>"));
    }

    private static Map<String, String> fields(Element op) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                fields.put(Soap.localName((Element) n), n.getTextContent());
            }
        }
        return fields;
    }

    /** The fields of an encrypted request, decrypted; empty elements stay empty. */
    private Map<String, String> decrypted(Map<String, String> in) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : in.entrySet()) {
            out.put(e.getKey(), e.getValue().trim().length() == 0 ? "" : decrypt(e.getValue()));
        }
        return out;
    }

    private String serviceList(Map<String, String> in) {
        StringBuilder sb = new StringBuilder("<return>");
        if ("true".equals(decrypt(String.valueOf(in.get("status"))))) {
            for (String s : services) {
                sb.append("<service>").append(encrypt(s)).append("</service>");
            }
        }
        return sb.append("</return>").toString();
    }

    private String customerDetails(Map<String, String> in) {
        Map<String, String> customer = decrypted(in);
        String id = customer.get("customerId");
        if (id == null || id.length() == 0 || customer.get("firstName") == null
                || customer.get("firstName").length() == 0) {
            return "<return>failure</return>";
        }
        customers.put(id, customer);
        return "<return>success</return>";
    }

    /**
     * A new call (incommingCallId "na") is queued or handed to the agent; a known one is answered
     * with its state. The tags go in the order the library reads them by position.
     */
    private String incomingCallInfo(Map<String, String> in) {
        Map<String, String> req = decrypted(in);
        callInfoRequests.add(req);
        if (downTime) {
            return callInfo("", "", req.get("segment"), req.get("customerId"), req.get("language"),
                    req.get("service"), "serverIsOnDownTime", downTimeStart, downTimeEnd,
                    downTimeReason, "");
        }
        Call call = calls.get(String.valueOf(req.get("incommingCallId")));
        if (call == null) {
            call = newCall(req.get("customerId"), req.get("segment"), req.get("service"),
                    req.get("language"));
            if (!agentsBusy) {
                assign(call);
            }
        }
        if (call.agentId == null) {
            return callInfo("", call.callId, call.segment, call.customerId, call.language,
                    call.service, "Not Initiated", "", "", "", "");
        }
        return callInfo(call.agentId, call.callId, call.segment, call.customerId, call.language,
                call.service, "Initiated||" + agentName, "", "", "", portal.roomUrl(call.roomKey));
    }

    private String callInfo(String agent, String callId, String category, String customerId,
            String language, String service, String status, String start, String end,
            String reason, String url) {
        String[][] tags = {{"agentId", agent}, {"callId", callId}, {"category", category},
                {"customerId", customerId}, {"language", language}, {"service", service},
                {"status", status}, {"startTime", start}, {"endTime", end}, {"reason", reason},
                {"url", url}};
        StringBuilder sb = new StringBuilder("<return>");
        for (String[] tag : tags) {
            sb.append('<').append(tag[0]).append('>').append(encrypt(tag[1] == null ? "" : tag[1]))
                    .append("</").append(tag[0]).append('>');
        }
        return sb.append("</return>").toString();
    }

    private String employeeImage(Map<String, String> in) {
        if (!agentId.equals(in.get("agentLoginId"))) {
            return "<return><empName></empName><imagePath></imagePath></return>";
        }
        return "<return><empName>" + Soap.esc(agentName) + "</empName><imagePath>" + baseUrl()
                + "/images/" + agentId + ".png</imagePath></return>";
    }

    private String callEndFeedback(Map<String, String> in) {
        String text = String.valueOf(in.get("customerFeedback"));
        int bars = text.lastIndexOf("||");
        Map<String, String> entry = new LinkedHashMap<String, String>(in);
        entry.put("text", bars < 0 ? text : text.substring(0, bars));
        entry.put("rating", bars < 0 ? "" : text.substring(bars + 2));
        feedback.add(entry);
        boolean known = calls.containsKey(String.valueOf(in.get("callId")));
        return "<status>" + known + "</status>";
    }

    private String schedule(Map<String, String> in) {
        boolean complete = notEmpty(in.get("customerId")) && notEmpty(in.get("date"))
                && notEmpty(in.get("time"));
        if (!complete) {
            return "<ccmsScheduleId></ccmsScheduleId><status>Failed</status>";
        }
        String id = "SCH" + nextSchedule.getAndIncrement();
        Map<String, String> entry = new LinkedHashMap<String, String>(in);
        entry.put("ccmsScheduleId", id);
        schedules.add(entry);
        return "<ccmsScheduleId>" + id + "</ccmsScheduleId><status>Scheduled</status>";
    }

    private String upload(Map<String, String> in) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(String.valueOf(in.get("imageBytes")));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0 || !notEmpty(in.get("fileName"))) {
            return "<return>error</return>";
        }
        Map<String, String> entry = new LinkedHashMap<String, String>(in);
        entry.remove("imageBytes");
        entry.put("size", String.valueOf(bytes.length));
        uploads.add(entry);
        uploadedFiles.add(bytes);
        return "<return>FileName= " + Soap.esc(in.get("fileName")) + " Uploaded</return>";
    }

    private Call currentCall(String customerId) {
        Call latest = null;
        for (Call call : calls.values()) {
            if (call.customerId != null && call.customerId.equals(customerId)
                    && (latest == null || Integer.parseInt(call.callId) > Integer.parseInt(latest.callId))) {
                latest = call;
            }
        }
        return latest;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    private void speedTest(HttpExchange exchange) throws IOException {
        int size = speedTestBytes;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] block = new byte[8192];
        for (int sent = 0; sent < size; sent += block.length) {
            out.write(block, 0, Math.min(block.length, size - sent));
        }
        out.close();
    }

    // ------------------------------------------------------------ the shared secret

    public String encrypt(String plain) {
        String cached = encrypted.get(plain);
        if (cached != null) {
            return cached;
        }
        try {
            String value = Base64.getEncoder().encodeToString(cryptor.encryptData(
                    plain.getBytes(StandardCharsets.UTF_8), PASSWORD.toCharArray(), ENC_SALT,
                    MAC_SALT, IV));
            encrypted.put(plain, value);
            return value;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String value) {
        try {
            return new String(cryptor.decryptData(Base64.getMimeDecoder().decode(value.trim()),
                    encKey, macKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Call> callsOf(String customerId) {
        List<Call> list = new ArrayList<Call>();
        for (Call call : calls.values()) {
            if (customerId.equals(call.customerId)) {
                list.add(call);
            }
        }
        Collections.sort(list, new java.util.Comparator<Call>() {
            @Override
            public int compare(Call a, Call b) {
                return Integer.parseInt(a.callId) - Integer.parseInt(b.callId);
            }
        });
        return list;
    }
}
