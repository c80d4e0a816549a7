/*
 * Declares the Room database that holds the events table at schema version 3, and builds named
 * instances of it. Upgrades from versions 1 and 2 run the registered migrations. Any other version
 * change that has no migration path recreates the database.
 */
package com.zenvitec.bi.internal.data.source.event.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zenvitec.bi.internal.data.model.event.EventEntity
import java.util.Locale

@Database(entities = [EventEntity::class], version = 3)
internal abstract class BIDatabase : RoomDatabase() {

    abstract fun eventDao(): EventsDao

    companion object {
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE events ADD COLUMN unit_id INTEGER")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE INDEX IF NOT EXISTS index_events_created_at ON events(created_at)")
            }
        }

        @JvmStatic
        fun createInstance(context: Context, instanceName: String): BIDatabase {
            // A non-empty name gets its own file, so "Main" becomes "bi-database_main", while an
            // empty name uses "bi-database".
            val suffix = if (instanceName.isNotEmpty()) {
                "_${instanceName.lowercase(Locale.getDefault())}"
            } else {
                ""
            }
            return Room.databaseBuilder(
                context,
                BIDatabase::class.java,
                "bi-database$suffix"
            )
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
