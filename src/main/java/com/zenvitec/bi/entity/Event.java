/*
 * Tracked event value built through the nested Builder, which lets callers set any subset of
 * fields. Unset fields keep Java defaults, 0 or null, except createdAt, which defaults to the time
 * the Builder was created.
 */
package com.zenvitec.bi.entity;

import java.util.Map;

public class Event {
    private final long unitId;
    private final String type;
    private final String name;
    private final Map<String, Object> attributes;
    private final long createdAt;

    private Event(long unitId, String type, String name, Map<String, Object> attributes, long createdAt) {
        this.unitId = unitId;
        this.type = type;
        this.name = name;
        // Stored as given, without copying, so later changes to the caller's map show up in the
        // event.
        this.attributes = attributes;
        this.createdAt = createdAt;
    }

    public long getUnitId() {
        return unitId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public static class Builder {

        private long unitId;
        private String type;
        private String name;
        private Map<String, Object> attributes;
        /**
         * Captured when the Builder is constructed, not when build() runs, so a Builder reused for
         * several events gives them all the same timestamp unless createdAt is set.
         */
        private long createdAt = System.currentTimeMillis();

        public Builder unitId(long value) {
            unitId = value;
            return this;
        }

        public Builder type(String value) {
            type = value;
            return this;
        }

        public Builder name(String value) {
            name = value;
            return this;
        }

        public Builder attributes(Map<String, Object> attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder createdAt(long value) {
            createdAt = value;
            return this;
        }

        public Event build() {
            return new Event(unitId, type, name, attributes, createdAt);
        }
    }
}
