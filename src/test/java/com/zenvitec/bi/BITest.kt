package com.zenvitec.bi

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BITest {
    private val context = RuntimeEnvironment.getApplication()

    private fun config(networkBlocker: NetworkBlocker) =
        BIConfig("app1", DefaultHeaderBuilder("uuid-1"), DefaultParamsBuilder(), networkBlocker)

    /** Polls the database file until [done] holds for the rows of [sql], for ten seconds at most. */
    private fun rows(
        database: String,
        sql: String = "SELECT unit_id, type, name, attributes FROM events ORDER BY id",
        done: (List<List<String?>>) -> Boolean
    ): List<List<String?>> {
        val end = System.currentTimeMillis() + 10_000
        var rows = emptyList<List<String?>>()
        while (System.currentTimeMillis() < end) {
            try {
                val path = context.getDatabasePath(database).path
                rows = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                    db.rawQuery(sql, null).use { cursor ->
                        generateSequence { if (cursor.moveToNext()) List(cursor.columnCount) { cursor.getString(it) } else null }.toList()
                    }
                }
                if (done(rows)) break
            } catch (e: SQLiteException) {
                // the library has not created the file or its table yet
            }
            Thread.sleep(20)
        }
        return rows
    }

    @Test
    fun trackedEventsLandInTheInstancesOwnDatabase() {
        val tracker = BI(context, "Main", config { true }).buildEventTracker()
        tracker.trackEvent(7, "click", "button")
        tracker.trackEvent(0, "view", "screen", mapOf<String, Any>("level" to 3))

        val expected = listOf(listOf("7", "click", "button", null), listOf(null, "view", "screen", "{\"level\":3}"))
        assertEquals(expected, rows("bi-database_main") { it.size == 2 })
    }
}
