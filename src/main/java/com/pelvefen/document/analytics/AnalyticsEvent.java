/*
 * A name/value pair for analytics: boolean values become "yes" or "no" and ints become their
 * decimal string.
 */
package com.pelvefen.document.analytics;

public class AnalyticsEvent {
    public String name;
    public String value;

    public AnalyticsEvent(String name, boolean value){
        this(name, value?"yes":"no");
    }

    public AnalyticsEvent(String name, int value){
        this(name, String.valueOf(value));
    }

    public AnalyticsEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
