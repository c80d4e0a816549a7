/*
 * Turns a domain Event into a database EventEntity by copying its plain fields and storing its
 * attributes as a Gson JSON string. A serialization failure yields null rather than a partial
 * entity.
 */
package com.zenvitec.bi.internal.data.model.mapper

import com.zenvitec.bi.entity.Event
import com.zenvitec.bi.internal.data.model.event.EventEntity
import com.google.gson.Gson

internal class EventEntityMapper {

    fun transform(event: Event): EventEntity? {
        val builder = EventEntity.Builder()
            .unitId(event.unitId)
            .type(event.type)
            .name(event.name)
            .createdAt(event.createdAt)

        event.attributes?.let {
            try {
                builder.attributes(Gson().toJson(it))
            } catch (exception: Exception) {
                return null
            }
        }

        return builder.build()
    }
}
