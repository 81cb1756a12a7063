// Stand-in for the Leanplum SDK (a messaging and analytics service no registry serves): the user
// id, user attributes and tracked events are kept here, on the device, instead of being sent.
package com.leanplum;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {
    private static String userId;
    private static final Map<String, Object> userAttributes = new HashMap<>();
    private static final List<Map.Entry<String, Map<String, ?>>> events = new ArrayList<>();

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setUserAttributes(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public static synchronized Map<String, Object> getUserAttributes() {
        return new HashMap<>(userAttributes);
    }

    public static synchronized void track(String event, Map<String, ?> params) {
        events.add(new AbstractMap.SimpleEntry<>(event, params));
    }

    public static synchronized List<Map.Entry<String, Map<String, ?>>> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
