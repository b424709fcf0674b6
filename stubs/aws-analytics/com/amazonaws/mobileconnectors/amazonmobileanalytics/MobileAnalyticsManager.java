/*
 * Stand-in for Amazon Mobile Analytics' MobileAnalyticsManager (the SDK is not served here and
 * there is no AWS to report to). One manager per app id; its event client keeps the events
 * recorded and submitted in memory, its session client tracks whether the session is running.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<String, MobileAnalyticsManager>();

    private final LocalEventClient eventClient = new LocalEventClient();
    private final LocalSessionClient sessionClient = new LocalSessionClient();

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        if (context == null || appId == null || appId.length() == 0 || identityPoolId == null
                || identityPoolId.length() == 0) {
            throw new InitializationException("Cannot initialize without a context, app id and identity pool id");
        }
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    static final class LocalEventClient implements EventClient {
        final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();
        final List<AnalyticsEvent> submitted = new ArrayList<AnalyticsEvent>();

        @Override
        public AnalyticsEvent createEvent(String eventType) {
            return new LocalEvent(eventType);
        }

        @Override
        public synchronized void recordEvent(AnalyticsEvent event) {
            recorded.add(event);
        }

        @Override
        public synchronized void submitEvents() {
            submitted.addAll(recorded);
            recorded.clear();
        }
    }

    static final class LocalSessionClient implements SessionClient {
        boolean running;

        @Override
        public void pauseSession() {
            running = false;
        }

        @Override
        public void resumeSession() {
            running = true;
        }
    }

    static final class LocalEvent implements AnalyticsEvent {
        private final String eventType;
        private final Map<String, String> attributes = new HashMap<String, String>();

        LocalEvent(String eventType) {
            this.eventType = eventType;
        }

        @Override
        public String getEventType() {
            return eventType;
        }

        @Override
        public void addAttribute(String name, String value) {
            attributes.put(name, value);
        }

        @Override
        public String getAttribute(String name) {
            return attributes.get(name);
        }
    }
}
