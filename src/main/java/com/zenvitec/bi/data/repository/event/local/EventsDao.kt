/*
 * Room DAO giving RxJava writes and reads over the events table, mostly windowed by created_at.
 */
package com.zenvitec.bi.data.repository.event.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvitec.bi.data.model.EventData
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface EventsDao {
    /**
     * REPLACE overwrites a stored row whose key clashes with an inserted one, instead of failing
     * the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEvent(eventData: Collection<EventData>): Completable

    /**
     * Keeps only rows created strictly after from, newest id first, capped at limit.
     */
    @Query("SELECT * FROM events WHERE created_at > :from ORDER BY id DESC LIMIT :limit")
    fun getEvents(from: Long, limit: Int): Single<List<EventData>>

    @Query("SELECT COUNT(id) FROM events WHERE created_at > :from ORDER BY id DESC")
    fun getEventsCount(from: Long): Single<Int>

    @Query("DELETE FROM events WHERE id IN (:ids)")
    fun deleteEvents(ids: List<Int>): Completable

    @Query("DELETE FROM events WHERE created_at < :upperBound")
    fun deleteEventsTo(upperBound: Long): Completable
}
