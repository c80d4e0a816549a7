/*
 * Drives the library end to end through BI under Robolectric, answering its uploads with a
 * MockWebServer and reading its SQLite file directly. Each test uses its own instance name, so
 * each gets a separate database file, named after it in lowercase. The NetworkBlocker lambda
 * passed to config decides whether a built tracker's first sync and later uploads may run. Stored
 * rows are always read through the polling rows helper, since the test cannot tell when a write
 * has landed.
 */
package com.zenvitec.bi

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Build
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BITest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Timestamps differ on each run, so they are matched to this second-precision UTC pattern
     * instead of compared.
     */
    private val utc = Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\dZ""")

    @After
    fun stopServer() = server.shutdown()

    /**
     * The events URL ends with a slash, so the app id is appended as the last path segment, giving
     * the POST /events/app1 checked below.
     */
    private fun config(networkBlocker: NetworkBlocker) = BIConfig(
        "app1", DefaultHeaderBuilder("uuid-1"), DefaultParamsBuilder(), networkBlocker, server.url("/events/").toString()
    )

    /** Polls the database file until [done] holds for the rows of [sql], for thirty seconds at most. */
    private fun rows(
        database: String,
        sql: String = "SELECT unit_id, type, name, attributes FROM events ORDER BY id",
        done: (List<List<String?>>) -> Boolean
    ): List<List<String?>> {
        // On timeout the last rows read are returned even if done never held, so the caller's
        // assertion shows what was found.
        val end = System.currentTimeMillis() + 30_000
        var rows = emptyList<List<String?>>()
        while (System.currentTimeMillis() < end) {
            try {
                val path = context.getDatabasePath(database).path
                // The file is reopened on each poll and closed by use, so each pass reads the
                // latest committed rows.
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

    /**
     * Waits up to 30 seconds for the next request; the !! fails the test when none arrives.
     */
    private fun takeBody(): JsonObject =
        JsonParser.parseString(server.takeRequest(30, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject

    /**
     * An empty event_type_filter in the reply leaves no event type filtered out.
     */
    private fun ok(body: String = """{"event_type_filter":[]}""") = MockResponse().setBody(body)

    @Test
    fun trackedEventsLandInTheInstancesOwnDatabase() {
        // The blocker always answers true, so these events are only stored, never uploaded.
        val tracker = BI(context, "Main", config { true }).buildEventTracker()
        tracker.trackEvent(7, "click", "button")
        tracker.trackEvent(0, "view", "screen", mapOf<String, Any>("level" to 3))

        // A unit id of 0 is expected as NULL and an attributes map as its JSON text; without a map
        // the column stays NULL.
        val expected = listOf(listOf("7", "click", "button", null), listOf(null, "view", "screen", "{\"level\":3}"))
        assertEquals(expected, rows("bi-database_main") { it.size == 2 })
    }

    @Test
    fun aStartUploadsTheStoredEventsDeletesThemAndStopsStoringFilteredTypes() {
        BI(context, "up", config { true }).buildEventTracker().apply {
            trackEvent(7, "click", "button")
            trackEvent(0, "view", "screen", mapOf<String, Any>("level" to 3))
        }
        rows("bi-database_up") { it.size == 2 }
        // Queued before the unblocked tracker is built, since building it starts the sync that
        // sends the request.
        server.enqueue(ok("""{"event_type_filter":["ad"]}"""))

        val tracker = BI(context, "up", config { false }).buildEventTracker()
        val request = server.takeRequest(30, TimeUnit.SECONDS)!!
        assertEquals("POST /events/app1", "${request.method} ${request.path}")
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("uuid-1", request.getHeader("Buzz-UUId"))
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        // Each timestamp is checked and removed, so the rest of the body can be compared as a
        // whole.
        assertTrue(body.remove("timestamp").asString.matches(utc))
        body.getAsJsonArray("events").forEach { assertTrue(it.asJsonObject.remove("created_at").asString.matches(utc)) }
        // The newest event comes first, and columns stored as NULL are absent from the JSON.
        val expected = """{"events":[{"type":"view","name":"screen","attributes":"{\"level\":3}"},
            {"unit_id":7,"type":"click","name":"button"}],"app_id":"app1","version":"51804",
            "device_os":"${Build.VERSION.SDK_INT}","device_name":"${Build.MODEL}"}"""
        assertEquals(JsonParser.parseString(expected), body)
        // A successful reply deletes every uploaded row.
        assertEquals(emptyList<Any>(), rows("bi-database_up") { it.isEmpty() })

        tracker.trackEvent(1, "ad", "banner")
        tracker.trackEvent(1, "click", "banner")
        // The ad event is expected unsaved because the server's last reply listed ad in
        // event_type_filter.
        assertEquals(listOf(listOf("1", "click", "banner", null)), rows("bi-database_up") { it.isNotEmpty() })
    }

    @Test
    fun moreThan200TrackedEventsSyncAndRefusedRowsGoOutLaterInPagesOf300() {
        // Blocks only the sync at start, so that every event below is counted by the running tracker.
        val checks = AtomicInteger()
        val tracker = BI(context, "many", config { checks.getAndIncrement() == 0 }).buildEventTracker()
        // The first upload gets a 500, so its 201 rows stay stored.
        server.enqueue(MockResponse().setResponseCode(500))
        repeat(201) { tracker.trackEvent(1, "click", "first") }
        assertEquals(201, takeBody().getAsJsonArray("events").size())

        server.enqueue(ok())
        server.enqueue(ok())
        // With the 201 refused rows this makes 402 stored, sent as a page of 300 and then one of
        // 102.
        repeat(201) { tracker.trackEvent(1, "click", "second") }
        assertEquals(300, takeBody().getAsJsonArray("events").size())
        assertEquals(102, takeBody().getAsJsonArray("events").size())
        assertEquals(emptyList<Any>(), rows("bi-database_many") { it.isEmpty() })
    }

    @Test
    fun staleRowsAreDeletedUnsentAtASyncButNotWhileBlocked() {
        BI(context, "old", config { true }).buildEventTracker().trackEvent(1, "click", "fresh")
        rows("bi-database_old") { it.size == 1 }
        // 25 hours back makes these rows just over a day old, enough to count as stale.
        val dayAndMinuteAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L
        SQLiteDatabase.openDatabase(context.getDatabasePath("bi-database_old").path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            repeat(301) { db.execSQL("INSERT INTO events (type, name, created_at) VALUES (?, ?, ?)", arrayOf("click", "stale", dayAndMinuteAgo)) }
        }

        BI(context, "old", config { true }).buildEventTracker()
        // While blocked, no request arrives within a second and none of the 302 rows are deleted.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        assertEquals(302, rows("bi-database_old") { true }.size)

        server.enqueue(ok())
        BI(context, "old", config { false }).buildEventTracker()
        val events = takeBody().getAsJsonArray("events")
        // Only the fresh row is sent; the 301 stale rows are dropped unsent.
        assertEquals(listOf("fresh"), events.map { it.asJsonObject["name"].asString })
        assertEquals(emptyList<Any>(), rows("bi-database_old") { it.isEmpty() })
    }

    @Test
    fun aVersion1DatabaseOpensAtVersion3WithItsRows() {
        val file = context.getDatabasePath("bi-database_v1")
        file.parentFile!!.mkdirs()
        // Builds a version 1 file by hand: its events table has no unit_id column, and
        // user_version is set to 1.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type TEXT, name TEXT, " +
                    "attributes TEXT, created_at INTEGER NOT NULL)"
            )
            db.execSQL("INSERT INTO events (type, name, created_at) VALUES (?, ?, ?)", arrayOf("click", "kept", System.currentTimeMillis()))
            db.version = 1
        }

        BI(context, "v1", config { true }).buildEventTracker().trackEvent(2, "click", "new")

        // The row carried over from version 1 gets a NULL unit_id.
        val expected = listOf(listOf(null, "click", "kept", null), listOf("2", "click", "new", null))
        assertEquals(expected, rows("bi-database_v1") { it.size == 2 })
        assertEquals(listOf(listOf("3")), rows("bi-database_v1", "PRAGMA user_version") { true })
    }
}
