/*
 * Stand-in for Amazon Mobile Analytics' EventClient (the SDK is not served here): creates,
 * records and submits events.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface EventClient {

    AnalyticsEvent createEvent(String eventType);

    void recordEvent(AnalyticsEvent event);

    void submitEvents();
}
