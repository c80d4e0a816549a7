/*
 * Entry point for tracking events. Each call builds an Event from its arguments, timestamped at
 * the time of the call, and passes it to SaveEvent, which forwards it to the events repository.
 */
package com.zenvitec.bi.presentation;

import com.zenvitec.bi.domain.EventsRepository;
import com.zenvitec.bi.domain.SaveEvent;
import com.zenvitec.bi.entity.Event;

import java.util.Map;

public class EventTracker {
    private final SaveEvent saveEvent;

    public EventTracker(EventsRepository eventsRepository) {
        this(new SaveEvent(eventsRepository));
    }

    /**
     * Public so that the library's Injection can hand in its SaveEvent directly.
     */
    public EventTracker(SaveEvent saveEvent) {
        this.saveEvent = saveEvent;
    }

    public void trackEvent(long unitId, String type, String name) {
        // Events tracked without attributes carry a null attribute map, not an empty one.
        trackEvent(unitId, type, name, null);
    }

    public void trackEvent(long unitId, String type, String name, Map<String, Object> attributes) {
        Event event = new Event.Builder()
                .unitId(unitId)
                .type(type)
                .name(name)
                .attributes(attributes)
                .build();
        saveEvent.execute(event);
    }
}
