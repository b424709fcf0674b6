/*
 * Stand-in for the bank's socket server, a plain JDK HTTP server on 127.0.0.1 that tests start.
 * A customer's app opens GET /socket?user=<name> and keeps it open; each message for that
 * customer is written to it as one line. The bank stand-in (or a test) sends the messages.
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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SocketStandIn {

    private final Map<String, LinkedBlockingQueue<String>> lines =
            new ConcurrentHashMap<String, LinkedBlockingQueue<String>>();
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

    private LinkedBlockingQueue<String> queue(String user) {
        LinkedBlockingQueue<String> q = lines.get(user);
        if (q == null) {
            lines.putIfAbsent(user, new LinkedBlockingQueue<String>());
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
        LinkedBlockingQueue<String> q = queue(user);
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
            while (running) {
                String line = q.poll(200, TimeUnit.MILLISECONDS);
                if (line != null) {
                    try {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    } catch (IOException e) {
                        q.add(line);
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
