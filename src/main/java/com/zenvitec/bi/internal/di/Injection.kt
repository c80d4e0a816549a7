/*
 * Wires up the event-tracking chain by hand: one EventTracker wraps a SaveEvent use case, which
 * wraps EventsRepositoryImpl, which gets its local and remote event sources and its two mappers.
 * The database and the event filter are built once, when the object is constructed. Every other
 * part is built anew each time buildEventTracker runs. Configuration values come from biConfig
 * alone.
 */
package com.zenvitec.bi.internal.di

import android.content.Context
import android.content.SharedPreferences
import com.zenvitec.bi.BIConfig
import com.zenvitec.bi.domain.EventsRepository
import com.zenvitec.bi.domain.SaveEvent as SaveEventUseCase
import com.zenvitec.bi.internal.data.EventsRepositoryImpl
import com.zenvitec.bi.internal.data.filter.EventFilter
import com.zenvitec.bi.internal.data.model.mapper.EventDtoMapper
import com.zenvitec.bi.internal.data.model.mapper.EventEntityMapper
import com.zenvitec.bi.internal.data.source.event.EventsLocalDataSource
import com.zenvitec.bi.internal.data.source.event.EventsRemoteDataSource
import com.zenvitec.bi.internal.data.source.event.local.BIDatabase
import com.zenvitec.bi.internal.data.source.event.local.EventsLocalDataSourceImpl
import com.zenvitec.bi.internal.data.source.event.remote.EventsRemoteDataSourceImpl
import com.zenvitec.bi.presentation.EventTracker

internal class Injection(private val context: Context, instanceName: String, private val biConfig: BIConfig) {

    /**
     * One EventFilter instance is handed to both the local and the remote data source, so both
     * apply the same filter object.
     */
    private val eventFilter = EventFilter()
    /**
     * Opened eagerly at construction and tied to instanceName; every local data source built later
     * reuses this instance through eventDao().
     */
    private val database = BIDatabase.createInstance(context, instanceName)
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)

    private fun createSaveEventUseCase(): SaveEventUseCase {
        return SaveEventUseCase(
            createEventsRepository()
        )
    }

    /**
     * Each call creates new local and remote sources and mappers; appId and networkBlocker are
     * taken straight from biConfig.
     */
    private fun createEventsRepository(): EventsRepository {
        return EventsRepositoryImpl(
            appId = biConfig.appId,
            localEventsDataSource = createEventsLocalDataSource(),
            remoteEventsDataSource = createEventsRemoteDataSource(),
            eventEntityMapper = createEventEntityMapper(),
            eventDTOMapper = createEventDtoMapper(),
            networkBlocker = biConfig.networkBlocker
        )
    }

    private fun createEventEntityMapper(): EventEntityMapper {
        return EventEntityMapper()
    }

    private fun createEventDtoMapper(): EventDtoMapper {
        return EventDtoMapper()
    }

    private fun createEventsLocalDataSource(): EventsLocalDataSource {
        return EventsLocalDataSourceImpl(
            dao = database.eventDao(),
            eventFilter,
        )
    }

    /**
     * The URL, headers builder and params builder all come from biConfig, so requests follow
     * whatever the caller configured.
     */
    private fun createEventsRemoteDataSource(): EventsRemoteDataSource {
        return EventsRemoteDataSourceImpl(
            headersBuilder = biConfig.headersBuilder,
            paramsBuilder = biConfig.paramsBuilder,
            eventFilter = eventFilter,
            eventsUrl = biConfig.eventsUrl
        )
    }

    /**
     * Public entry point; calling it twice yields two independent chains that share only the
     * database and the filter.
     */
    fun buildEventTracker(): EventTracker {
        return EventTracker(
            createSaveEventUseCase()
        )
    }

    companion object {
        private const val SHARED_PREFERENCE_NAME = "com.zenvitec.bi.SharedPreference"
    }

}
