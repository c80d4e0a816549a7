/*
 * Defines the Room database holding EventData rows at schema version 3, and a factory that opens
 * one database file per instance name, with the two step-wise migrations registered.
 */
package com.zenvitec.bi.data.repository.event.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zenvitec.bi.data.model.EventData
import java.util.Locale

@Database(entities = [EventData::class], version = 3)
abstract class BIDatabase : RoomDatabase() {

    companion object {
        /**
         * Adds a nullable unit_id column, so rows from version 1 keep their data and read null
         * there.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE events ADD COLUMN unit_id INTEGER")
            }
        }

        /**
         * Indexes created_at, the column that the time-window reads and the stale-event delete in
         * EventsDao filter on.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE INDEX IF NOT EXISTS index_events_created_at ON events(created_at)")
            }
        }

        @JvmStatic
        fun createInstance(context: Context, instanceName: String): BIDatabase {
            // Example: "Main" gives "bi-database_main", while an empty name gives plain
            // "bi-database", so each name gets its own file.
            val additionalName = if (instanceName.isNotEmpty()) {
                "_" + instanceName.lowercase(Locale.getDefault())
            } else instanceName
            val dbName = "bi-database" + additionalName
            return Room.databaseBuilder(context, BIDatabase::class.java, dbName)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build()
        }
    }

    abstract fun eventDao(): EventsDao
}
