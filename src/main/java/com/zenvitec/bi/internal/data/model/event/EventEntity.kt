/*
 * Stores one event as a Room row in the events table, indexed on created_at, with attributes kept
 * as a string; the Builder assembles rows and createdAtString renders the stored milliseconds as a
 * UTC timestamp.
 */
package com.zenvitec.bi.internal.data.model.event

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Entity(
    tableName = "events",
    indices = [
        Index("created_at")
    ]
)
/**
 * With autoGenerate, an id of 0 lets Room assign the next key on insert, which is what the
 * Builder's default gives.
 */
internal data class EventEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Int,
    @ColumnInfo(name = "unit_id")
    val unitId: Long?,
    @ColumnInfo(name = "type")
    val type: String?,
    @ColumnInfo(name = "name")
    val name: String?,
    @ColumnInfo(name = "attributes")
    val attributes: String?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long
) {

    val createdAtString: String
        get() {
            // With UTC forced below, createdAt 0 formats as 1970-01-01T00:00:00Z; the literal Z
            // suffix is only accurate because of that zone.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return simpleDateFormat.format(Date(createdAt))
        }

    class Builder {
        private var id: Int = 0
        private var unitId: Long? = null
        private var type: String? = null
        private var name: String? = null
        private var attributes: String? = null
        private var createdAt: Long = 0L

        fun id(id: Int): Builder {
            this.id = id
            // Setting the id also resets createdAt to now, so call createdAt after id or the
            // earlier value is lost.
            this.createdAt = System.currentTimeMillis()
            return this
        }

        fun unitId(unitId: Long?): Builder {
            // A unitId of 0 is stored as null, so 0 and absent read back the same.
            if (unitId == 0L) {
                this.unitId = null
            } else {
                this.unitId = unitId
            }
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

        fun build(): EventEntity {
            return EventEntity(
                id = id,
                unitId = unitId,
                type = type,
                name = name,
                attributes = attributes,
                createdAt = createdAt
            )
        }
    }
}
