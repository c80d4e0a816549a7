/*
 * Turns one stored event row into the object that is uploaded, copying each field unchanged and
 * taking the creation time from the row's string form.
 */
package com.zenvitec.bi.internal.data.model.mapper

import com.zenvitec.bi.internal.data.model.event.EventDto
import com.zenvitec.bi.internal.data.model.event.EventEntity

internal class EventDtoMapper {

    fun transform(eventEntity: EventEntity): EventDto {
        return EventDto(
            unitId = eventEntity.unitId,
            type = eventEntity.type,
            name = eventEntity.name,
            createdAt = eventEntity.createdAtString,
            attributes = eventEntity.attributes
        )
    }
}
