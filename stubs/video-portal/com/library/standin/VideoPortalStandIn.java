/*
 * Stand-in for the video portal (its guest SOAP service at /services/MibevoPortalGuestService/),
 * a plain JDK HTTP server on 127.0.0.1 that tests start. It holds the rooms the bank opens for
 * its agents, lets a guest log in to a room and link the endpoint the SDK gives, and carries
 * what the SDK stand-in asks of a room: join, leave, chat, and the events for the guest (the
 * agent's chat, the end of the conference). The agent's side is driven through the public
 * methods.
 */
package com.library.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;

public class VideoPortalStandIn {

    public static final String SERVICE_PATH = "/services/MibevoPortalGuestService/";
    private static final String NS = "http://portal.mibevo.com/guest";

    /** One conference room with the bank's agent in it. */
    public static class Room {
        public final String key;
        public final String agentName;
        /** The chat as [sender, text], in order. */
        public final List<String[]> chat = new ArrayList<String[]>();
        final List<Guest> guests = new ArrayList<Guest>();
        volatile boolean ended;

        Room(String key, String agentName) {
            this.key = key;
            this.agentName = agentName;
        }

        public synchronized int participants() {
            int n = ended ? 0 : 1;
            for (Guest g : guests) {
                if (g.joined) {
                    n++;
                }
            }
            return n;
        }

        public synchronized List<String> joinedGuests() {
            List<String> names = new ArrayList<String>();
            for (Guest g : guests) {
                if (g.joined) {
                    names.add(g.name);
                }
            }
            return names;
        }

        public synchronized List<String[]> chat() {
            return new ArrayList<String[]>(chat);
        }

        public boolean isEnded() {
            return ended;
        }
    }

    static class Guest {
        final int id;
        final String name;
        final Room room;
        volatile String eid;
        volatile boolean joined;
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

        Guest(int id, String name, Room room) {
            this.id = id;
            this.name = name;
            this.room = room;
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private final Map<Integer, Guest> guests = new ConcurrentHashMap<Integer, Guest>();
    private final Map<String, Guest> endpoints = new ConcurrentHashMap<String, Guest>();
    private final AtomicInteger nextGuest = new AtomicInteger(100);
    private HttpServer server;

    public VideoPortalStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "portal-stand-in");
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

    /** The portal's address, e.g. http://127.0.0.1:port. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The link the bank gives out for a room: portal, "/flex", then "key=". */
    public String roomUrl(String key) {
        return baseUrl() + "/flex.html?roomdirect.html&key=" + key;
    }

    // ------------------------------------------------------------ the agent's side

    public Room openRoom(String key, String agentName) {
        Room room = new Room(key, agentName);
        rooms.put(key, room);
        return room;
    }

    public Room room(String key) {
        return rooms.get(key);
    }

    public void agentSays(String key, String text) {
        Room room = rooms.get(key);
        synchronized (room) {
            room.chat.add(new String[] {room.agentName, text});
            for (Guest g : room.guests) {
                if (g.joined) {
                    g.events.add("<ns1:event type=\"chat\" from=\"" + Soap.esc(room.agentName) + "\">"
                            + Soap.esc(text) + "</ns1:event>");
                }
            }
        }
    }

    public void endRoom(String key) {
        Room room = rooms.get(key);
        synchronized (room) {
            room.ended = true;
            for (Guest g : room.guests) {
                if (g.joined) {
                    g.events.add("<ns1:event type=\"ended\">The conference has ended</ns1:event>");
                }
            }
        }
    }

    // ------------------------------------------------------------ the guest service

    private void serve(HttpExchange exchange) throws IOException {
        Element op = Soap.operation(Soap.readAll(exchange.getRequestBody()));
        if (op == null) {
            Soap.reply(exchange, 500, Soap.fault("not a SOAP request"));
            return;
        }
        String name = Soap.localName(op);
        String answer;
        try {
            if (name.equals("LogInAsGuestRequest")) {
                answer = logInAsGuest(Soap.child(op, "roomKey"), Soap.child(op, "guestName"));
            } else if (name.equals("LinkEndpointToGuestRequest")) {
                answer = linkEndpoint(Soap.child(op, "guestID"), Soap.child(op, "EID"));
            } else if (name.equals("JoinRoomRequest")) {
                answer = joinRoom(Soap.child(op, "EID"), Soap.child(op, "roomKey"));
            } else if (name.equals("GetEventsRequest")) {
                answer = events(Soap.child(op, "EID"));
            } else if (name.equals("SendChatRequest")) {
                answer = chat(Soap.child(op, "EID"), Soap.child(op, "message"));
            } else if (name.equals("LeaveRoomRequest")) {
                answer = leave(Soap.child(op, "EID"));
            } else {
                throw new IllegalArgumentException("unknown operation " + name);
            }
        } catch (RuntimeException e) {
            Soap.reply(exchange, 500, Soap.fault(e.getMessage()));
            return;
        }
        Soap.reply(exchange, 200, Soap.envelope(answer));
    }

    private static String response(String name, String content) {
        return "<ns1:" + name + " xmlns:ns1=\"" + NS + "\">" + content + "</ns1:" + name + ">";
    }

    private String logInAsGuest(String roomKey, String guestName) {
        Room room = roomKey == null ? null : rooms.get(roomKey);
        if (room == null || room.ended) {
            throw new IllegalArgumentException("no such room");
        }
        Guest guest = new Guest(nextGuest.getAndIncrement(), guestName, room);
        guests.put(guest.id, guest);
        synchronized (room) {
            room.guests.add(guest);
        }
        return response("LogInAsGuestResponse", "<ns1:guestID>" + guest.id + "</ns1:guestID>");
    }

    private String linkEndpoint(String guestId, String eid) {
        Guest guest = guests.get(Integer.valueOf(guestId.trim()));
        if (guest == null || eid == null || eid.length() == 0) {
            throw new IllegalArgumentException("no such guest");
        }
        guest.eid = eid;
        endpoints.put(eid, guest);
        return response("LinkEndpointToGuestResponse", "<ns1:OK>OK</ns1:OK>");
    }

    private Guest endpoint(String eid) {
        Guest guest = eid == null ? null : endpoints.get(eid);
        if (guest == null) {
            throw new IllegalArgumentException("endpoint not linked");
        }
        return guest;
    }

    private String joinRoom(String eid, String roomKey) {
        Guest guest = endpoint(eid);
        if (!guest.room.key.equals(roomKey) || guest.room.ended) {
            throw new IllegalArgumentException("not a guest of this room");
        }
        guest.joined = true;
        return response("JoinRoomResponse", participants(guest));
    }

    private String events(String eid) {
        Guest guest = endpoint(eid);
        StringBuilder sb = new StringBuilder();
        try {
            String first = guest.events.poll(1, TimeUnit.SECONDS);
            if (first != null) {
                sb.append(first);
                String next;
                while ((next = guest.events.poll()) != null) {
                    sb.append(next);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return response("GetEventsResponse", participants(guest) + sb);
    }

    private String chat(String eid, String message) {
        Guest guest = endpoint(eid);
        synchronized (guest.room) {
            guest.room.chat.add(new String[] {guest.name, message});
        }
        return response("SendChatResponse", "<ns1:OK>OK</ns1:OK>");
    }

    private String leave(String eid) {
        Guest guest = endpoint(eid);
        guest.joined = false;
        return response("LeaveRoomResponse", "<ns1:OK>OK</ns1:OK>");
    }

    private static String participants(Guest guest) {
        return "<ns1:participants>" + guest.room.participants() + "</ns1:participants>";
    }
}
