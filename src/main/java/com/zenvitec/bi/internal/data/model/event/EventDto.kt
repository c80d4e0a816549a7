/*
 * Gson form of one event under snake_case keys, holding created_at and attributes as strings
 * rather than a number and map.
 */
package com.zenvitec.bi.internal.data.model.event

import com.google.gson.annotations.SerializedName

internal data class EventDto(
    @SerializedName("unit_id") val unitId: Long?,
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("attributes") val attributes: String?
)
