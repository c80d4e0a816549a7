package com.zenvitec.bi.internal.data.source.event

import com.zenvitec.bi.internal.data.model.event.EventDto

internal interface EventsRemoteDataSource {
    /**
     * Returns the events that were sent, or an empty list when the server did not take them.
     */
    suspend fun saveEvents(appId: String, events: Collection<EventDto>): Collection<EventDto>
}
