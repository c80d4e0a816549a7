/*
 * Declares the Room queries over the events table, each filtered on a created_at epoch time that
 * the caller passes in.
 */
package com.zenvitec.bi.internal.data.source.event.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvitec.bi.internal.data.model.event.EventEntity

@Dao
internal interface EventsDao {

    /**
     * Returns the newest rows first by id, capped at limit. Rows whose created_at equals from are
     * excluded.
     */
    @Query("SELECT * FROM events WHERE created_at > :from ORDER BY id DESC LIMIT :limit")
    suspend fun getEvents(from: Long, limit: Int): List<EventEntity>

    @Query("SELECT COUNT(id) FROM events WHERE created_at > :from ORDER BY id DESC")
    suspend fun getEventsCount(from: Long): Int

    /**
     * REPLACE overwrites any existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(eventData: Collection<EventEntity>)

    @Query("DELETE FROM events WHERE id IN (:ids)")
    suspend fun deleteEvents(ids: List<Int>)

    @Query("SELECT COUNT(id) FROM events WHERE created_at < :upperBound")
    suspend fun getStaleEventsCount(upperBound: Long): Int

    /**
     * Removes at most limit matching rows per call, so a large backlog takes repeated calls to
     * clear.
     */
    @Query("DELETE FROM events WHERE id IN (SELECT id FROM events WHERE created_at < :upperBound LIMIT :limit)")
    suspend fun deleteStaleEvents(upperBound: Long, limit: Int)
}
