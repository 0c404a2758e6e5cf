/*
 * Stand-in for the SmartBeat crash-report SDK's com.smrtbeat.SmartBeat. Nothing is sent: it keeps
 * the user id, extra data and breadcrumbs it is told.
 */
package com.smrtbeat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartBeat {
    public static String userId;
    public static final Map<String, String> extraData = new LinkedHashMap<>();
    public static final List<String> breadcrumbs = new ArrayList<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static void leaveBreadcrumbs(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }
}
