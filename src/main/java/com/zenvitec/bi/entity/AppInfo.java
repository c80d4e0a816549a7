/*
 * Holder of the settings stored or fetched for one app, with every field set once in the
 * constructor. creationTime is the millisecond timestamp that GetAppInfo checks against its
 * one-hour cache window.
 */
package com.zenvitec.bi.entity;

import java.util.Set;

public class AppInfo {
    private final String appId;
    private final String apiKey;
    private final String eventGuid;
    private final int period;
    private final Set<String> filter;
    private final long creationTime;

    public AppInfo(String appId, String apiKey, String eventGuid, int period, Set<String> filter, long creationTime) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.eventGuid = eventGuid;
        this.period = period;
        this.filter = filter;
        this.creationTime = creationTime;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getEventGuid() {
        return eventGuid;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Returns the set that was passed to the constructor, not a copy.
     */
    public Set<String> getFilter() {
        return filter;
    }

    public Long getCreationTime() {
        return creationTime;
    }
}
