/*
 * Room row for one event in the events table, indexed on created_at, with a UTC timestamp
 * formatter and a fluent Builder that fills every column. Builder stamps the current time whenever
 * an id is set, so createdAt must be called after id to keep any other timestamp.
 */
package com.zenvitec.bi.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Entity(tableName = "events", indices = [Index(value = ["created_at"])])
data class EventData(
        @field:PrimaryKey(autoGenerate = true)
        @field:ColumnInfo(name = "id") val id: Int,
        @field:ColumnInfo(name = "unit_id") val unitId: Long?,
        @field:ColumnInfo(name = "type") val type: String?,
        @field:ColumnInfo(name = "name") val name: String?,
        @field:ColumnInfo(name = "attributes") val attributes: String?,
        @field:ColumnInfo(name = "created_at") val createdAt: Long
) {
    /**
     * Formats createdAt (epoch millis) in UTC with a literal Z suffix; for example, 0 gives
     * 1970-01-01T00:00:00Z. A new formatter is built on every read, so no SimpleDateFormat
     * instance is shared between threads.
     */
    val createdAtString: String
        get() {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(Date(createdAt))
        }

    class Builder {
        private var id = 0
        /**
         * Defaults to 0, so a built event never has a null unitId even though the column allows
         * null.
         */
        private var unitId: Long = 0
        private var type: String? = null
        private var name: String? = null
        private var attributes: String? = null
        private var createdAt: Long = 0

        fun id(id: Int): Builder {
            this.id = id
            this.createdAt = System.currentTimeMillis()
            return this
        }

        fun unitId(unitId: Long): Builder {
            this.unitId = unitId
            return this
        }

        fun type(type: String?): Builder {
            this.type = type
            return this
        }

        fun name(name: String?): Builder {
            this.name = name
            return this
        }

        fun attributes(attributes: String?): Builder {
            this.attributes = attributes
            return this
        }

        fun createdAt(createdAt: Long): Builder {
            this.createdAt = createdAt
            return this
        }

        fun build(): EventData {
            return EventData(id, unitId, type, name, attributes, createdAt)
        }
    }
}
