/*
 * Holds one event as an immutable value assembled through the nested Builder, whose setters each
 * store one field and return the same builder for chaining.
 */
package com.zenvitec.bi.internal.data.model.event

/**
 * Event data to be reported. Use [Builder] to create an Event.
 * @see EventDto
 * @see EventEntity
 */
class Event private constructor(
    val unitId: Long?,
    val type: String?,
    val name: String?,
    val attributes: Map<String, Any?>?,
    val createdAt: Long
) {

    class Builder {
        private var unitId: Long? = null
        private var type: String? = null
        private var name: String? = null
        private var attributes: Map<String, Any?>? = null
        /**
         * Defaults to when the builder was created, not when build is called; createdAt overrides
         * it.
         */
        private var createdAt: Long = System.currentTimeMillis()

        fun unitId(unitId: Long?): Builder {
            this.unitId = unitId
            return this
        }

        fun type(type: String): Builder {
            this.type = type
            return this
        }

        fun name(name: String): Builder {
            this.name = name
            return this
        }

        fun attributes(attributes: Map<String, Any?>?): Builder {
            this.attributes = attributes
            return this
        }

        fun createdAt(createdAt: Long): Builder {
            this.createdAt = createdAt
            return this
        }

        /**
         * Fields never set stay null, so type and name can be null even though their setters only
         * accept non-null strings.
         */
        fun build(): Event {
            return Event(
                unitId,
                type,
                name,
                attributes,
                createdAt
            )
        }
    }
}
