/*
 * Declares the one call that hands an event over to be saved.
 */
package com.zenvitec.bi.domain;

import com.zenvitec.bi.entity.Event;

public interface EventsRepository {
    void saveEvent(Event event);
}
