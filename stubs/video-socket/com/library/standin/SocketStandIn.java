/*
 * Stand-in for the bank's socket server, a plain JDK HTTP server on 127.0.0.1 that tests start.
 * A customer's app opens GET /socket?user=<name> and keeps it open; each message for that
 * customer is written to it as one line. A customer has one line: a newer one takes the messages and
 * the older one ends. The bank stand-in (or a test) sends the messages.
 */
package com.library.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SocketStandIn {

    private final Map<String, LinkedBlockingDeque<String>> lines =
            new ConcurrentHashMap<String, LinkedBlockingDeque<String>>();
    private final Map<String, Object> newest = new ConcurrentHashMap<String, Object>();
    private final Map<String, Integer> connected = new ConcurrentHashMap<String, Integer>();
    private volatile boolean running;
    private HttpServer server;

    public SocketStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/socket", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "socket-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        running = true;
        server.start();
        return this;
    }

    public void stop() {
        running = false;
        if (server != null) {
            server.stop(0);
        }
    }

    /** The address the app connects to, e.g. http://127.0.0.1:port. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void send(String user, String message) {
        queue(user).add(message);
    }

    public boolean isConnected(String user) {
        Integer n = connected.get(user);
        return n != null && n > 0;
    }

    public boolean awaitConnected(String user, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!isConnected(user)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    private LinkedBlockingDeque<String> queue(String user) {
        LinkedBlockingDeque<String> q = lines.get(user);
        if (q == null) {
            lines.putIfAbsent(user, new LinkedBlockingDeque<String>());
            q = lines.get(user);
        }
        return q;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String user = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("user=")) {
                    user = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        if (user == null || user.length() == 0) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        LinkedBlockingDeque<String> q = queue(user);
        Object line = new Object();
        newest.put(user, line);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        synchronized (connected) {
            Integer n = connected.get(user);
            connected.put(user, n == null ? 1 : n + 1);
        }
        try {
            // a first empty line tells the client it is through
            out.write("\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (running && newest.get(user) == line) {
                String message = q.poll(200, TimeUnit.MILLISECONDS);
                if (message != null && newest.get(user) != line) {
                    q.addFirst(message);
                } else if (message != null) {
                    try {
                        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    } catch (IOException e) {
                        q.addFirst(message);
                        throw e;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (connected) {
                Integer n = connected.get(user);
                connected.put(user, n == null ? 0 : n - 1);
            }
            exchange.close();
        }
    }
}
