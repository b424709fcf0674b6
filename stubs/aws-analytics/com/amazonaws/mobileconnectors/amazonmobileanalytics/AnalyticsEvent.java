/*
 * Stand-in for Amazon Mobile Analytics' AnalyticsEvent (the SDK is not served here): an event type
 * with string attributes.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface AnalyticsEvent {

    String getEventType();

    void addAttribute(String name, String value);

    String getAttribute(String name);
}
