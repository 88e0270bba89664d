/*
 * Tests exporting and importing OPML and settings files through Settings, with a document picker
 * supplying each file. file makes a temp file with the given text. pickShows taps a row, hands the
 * picker a file, and waits for the result text. opmlInAndOut covers an empty list, nested outlines
 * with a repeated address, a second import, an export that reads back with entity-free titles, and
 * sharing. settingsOutAndBackIn exports, wipes the feed and the preferences, rejects a file that
 * is not a settings file, then imports and compares feed, episode and preference values.
 */
package com.syvefen.readerspodcasts

import android.content.Intent
import com.syvefen.readerspodcasts.data.*
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.phone.Device
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A file holding [text]. */
internal fun file(text: String = "") = File.createTempFile("doc", ".txt").apply { writeText(text) }

/** Taps [row], picks [picked], waits until the screen [shows] the outcome. */
internal fun Device.pickShows(row: String, picked: File, shows: String) {
    // The order matters: the row is tapped first, then pick supplies the file, then the outcome is
    // awaited.
    tap(row)
    pick(picked)
    // The expected text doubles as the failure message.
    assertTrue(shows, waitFor(shows))
}

/** OPML and settings files out and back in, through Settings and the document pickers. */
@RunWith(RobolectricTestRunner::class)
class ExchangeTest {

    @Test
    fun opmlInAndOut() {
        Served().use { web ->
            web.routes["/a"] = rss("Show A", web.base, Item("a1"))
            // The entity-encoded title must come back from the export as the plain "B & <Co>".
            web.routes["/b"] = rss("B &amp; &lt;Co>", web.base, Item("b1"))
            // Nested; one address twice.
            val list = file("<opml><body><outline text='x'><outline xmlUrl='${web.url("/a")}'/></outline>" +
                "<outline xmlUrl='${web.url("/b")}'/><outline xmlUrl='${web.url("/a")}'/></body></opml>")
            val phone = Device()
            val import = "Import podcasts (OPML)"
            phone.tap("Settings")
            // An OPML body with no outlines adds nothing.
            phone.pickShows(import, file("<opml><body/></opml>"), "No podcasts found")
            // The outline nested inside x is found, and the repeated /a address counts once,
            // giving 2.
            phone.pickShows(import, list, "2 podcasts added")
            // Every address in the list is already followed, so this import adds nothing.
            phone.pickShows(import, list, "You already follow every podcast")
            val out = file()
            // The message names the file with Exports.OPML_NAME, while the bytes go into out.
            phone.pickShows("Export podcasts (OPML)", out, "Saved to " + Exports.OPML_NAME)
            // Sorted by URL because the export order is not part of the check. /a sorts before /b.
            assertEquals(listOf(Opml.Line(web.url("/a"), "Show A"), Opml.Line(web.url("/b"), "B & <Co>")),
                out.inputStream().use(Opml::parse).sortedBy { it.url })
            phone.tap("Share")
            // Share must start an ACTION_CHOOSER intent.
            assertTrue(phone.started().any { it.action == Intent.ACTION_CHOOSER })
            phone.close()
        }
    }

    @Test
    fun settingsOutAndBackIn() {
        Served().use { web ->
            web.routes["/a"] = rss("Show A", web.base, Item("a1"))
            val phone = Device()
            val app = phone.activity.app
            // The feed is added directly, not through the UI. getOrThrow fails the test if that
            // does not work.
            val feed = runBlocking { Refresher.add(app, app.store, web.url("/a")) }.getOrThrow()
            app.store.updateFeed(feed.id) { it.copy(autoDownload = true, keepCount = 3) }
            val ep = app.store.episodes.value.single().id
            // Feed options, episode progress and a preference are all set so the import has
            // something of each kind to restore.
            app.store.updateEpisode(ep) { it.copy(state = State.STARTED, positionMs = 5000, starred = true) }
            app.prefs.update { it.copy(speed = 1.5f) }
            // The settings after the speed change, which the import must reproduce exactly.
            val kept = app.prefs.settings.value
            val saved = file()
            phone.tap("Settings")
            phone.pickShows("Export settings", saved, "Saved to " + Exports.SETTINGS_NAME)
            phone.back()
            // Removing the feed and resetting to default Settings makes anything restored later
            // come only from the import.
            app.store.removeFeed(feed.id)
            app.prefs.update { Settings() }
            // An OPML file must be rejected as a settings file.
            phone.pickShows("Import settings", file("<opml/>"), "This settings file cannot be read")
            phone.pickShows("Import settings", saved, "Settings imported")
            assertEquals(kept, app.prefs.settings.value)
            // The !! fails the test if the import did not bring back a feed under the same id.
            assertEquals(true to 3, app.store.feed(feed.id)!!.let { it.autoDownload to it.keepCount })
            val e = app.store.episodes.value.single()
            // The single episode comes back with its saved state, position and star.
            assertEquals(listOf(State.STARTED, 5000L, true), listOf(e.state, e.positionMs, e.starred))
            phone.close()
        }
    }
}
