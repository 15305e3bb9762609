/*
 * An immutable pair of name and tag that EventDispatcher.dispatch hands to every plug-in's
 * trackEvent.
 */
package com.jaltevia.ad.core.bean;

/**
 * An attribution event by name; AdJust looks its token up under the name followed by the tag.
 */
public class EventBean {
    private String eventName;
    private String tag;

    public EventBean(String eventName, String tag) {
        this.eventName = eventName;
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }
}
