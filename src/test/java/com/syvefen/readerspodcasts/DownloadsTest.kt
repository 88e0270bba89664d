/*
 * Exercises episode downloads on a simulated device: from the episode menu, while Wi-Fi is off,
 * automatically after a refresh with keepCount pruning, and when the server or the disk fails.
 * JUnit makes a fresh class instance for each test, so each test gets its own Device, which close
 * shuts down afterwards. follow adds the feed through Refresher rather than the UI, then switches
 * Home to the episode list so that menu can long-press episode titles. until retries its check up
 * to 100 times with a 200 ms settle in between, then fails and shows the screen texts.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.phone.Device
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Downloads from the episode menu and after a refresh, the Wi-Fi wait, and failures. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * Created per test instance. app is taken from it, so the store and prefs used below belong to
     * this device.
     */
    private val phone = Device()
    private val app = phone.app as App
    /**
     * The default 2 s WAV has 32,000 samples, so the file is 44 + 64,000 = 64,044 bytes.
     * Downloaded files are compared against this length.
     */
    private val tone = wav(File.createTempFile("tone", ".wav"))

    /** Follows the feed at /feed and lists all episodes on Home. */
    private fun follow(s: Served, vararg items: Item): Feed {
        s.routes["/feed"] = rss("Show", s.base, *items)
        // getOrThrow fails the test right here if the feed cannot be added.
        val feed = runBlocking { Refresher.add(app, app.store, s.url("/feed")).getOrThrow() }
        // Without the episodes view, episode rows such as "Alpha" would not be on Home for
        // longPress to find.
        app.prefs.view = "episodes"
        phone.settle()
        return feed
    }

    /**
     * Reads the current store every time it is called, so it sees later updates. first throws if
     * no episode has that title.
     */
    private fun ep(title: String) = app.store.episodes.value.first { it.title == title }

    private fun until(what: String, ok: () -> Boolean) {
        // ok is checked before each settle, so a condition that already holds costs no waiting.
        repeat(100) { if (ok()) return; phone.settle(200) }
        throw AssertionError("$what: ${phone.texts()}")
    }

    private fun menu(title: String, entry: String) {
        phone.longPress(title)
        phone.tap(entry)
    }

    /** The player holds the episode and has moved through it. */
    private fun plays(title: String) = phone.activity.ui.let { it.mediaId == ep(title).id && it.positionMs > 0 }

    @After
    fun close() = phone.close()

    private fun sees(text: String) = assertTrue(phone.texts().toString(), phone.waitFor(text))

    @Test
    fun downloadFromMenuPlaysTheFileThenRemoves() {
        val s = Served()
        // throttleBody sends 16,000 bytes every 300 ms, so the 64,044-byte file takes about 1.2 s.
        // That leaves time to see "Downloading" before "On the phone".
        s.routes["/a.wav"] = MockResponse().setBody(Buffer().write(tone.readBytes())).throttleBody(16_000, 300, java.util.concurrent.TimeUnit.MILLISECONDS)
        follow(s, Item("Alpha", enclosure = "/a.wav"))
        menu("Alpha", "Download")
        sees("Downloading")
        sees("On the phone")
        val path = ep("Alpha").localPath
        // A length equal to the source file shows the whole body was written.
        assertEquals(tone.length(), File(path).length())
        s.close() // only the file can play now
        phone.tap("Alpha")
        phone.tap("▶")
        until("plays") { plays("Alpha") }
        phone.back()
        menu("Alpha", "Remove from the phone")
        assertFalse(File(path).exists())
        // Removing the file also clears localPath to the empty string.
        assertEquals("", ep("Alpha").localPath)
    }

    /**
     * With Wi-Fi off, a download waits. Stop must both drop the waiting label and take the episode
     * off the Downloads queue. A second request waits again and finishes once Wi-Fi is back.
     */
    @Test
    fun wifiOnlyWaitsAndStopEndsTheWait() {
        Served(mutableMapOf("/b.wav" to tone)).use { s ->
            follow(s, Item("Bravo", enclosure = "/b.wav"))
            phone.wifi(false)
            menu("Bravo", "Download")
            sees("Waiting for Wi-Fi")
            menu("Bravo", "Stop the download")
            until("stopped") { phone.texts().none { "Waiting" in it } && !Downloads.isQueued(ep("Bravo").id) }
            menu("Bravo", "Download")
            sees("Waiting for Wi-Fi")
            phone.wifi(true)
            sees("On the phone")
        }
    }

    /**
     * New has the latest pubDate and the only served enclosure. Old and Starred get hand-made
     * local files instead. With autoDownload on and keepCount 1, a refresh downloads New, deletes
     * Old's file and clears its path, and keeps Starred's file because it is starred.
     */
    @Test
    fun refreshKeepsNewestAndDeletesOnlyDeletable() {
        Served(mutableMapOf("/n.wav" to tone)).use { s ->
            val feed = follow(s, Item("New", date = "Wed, 04 Jun 2025 08:00:00 GMT", enclosure = "/n.wav"),
                Item("Old", date = "Tue, 03 Jun 2025 08:00:00 GMT"), Item("Starred"))
            app.store.updateFeed(feed.id) { it.copy(autoDownload = true, keepCount = 1) }
            // Small files in filesDir stand in for downloads: setting localPath makes each episode
            // count as downloaded without the server being involved.
            val files = listOf("Old", "Starred").map { t ->
                val f = File(app.filesDir, t).apply { writeText(t) }
                app.store.updateEpisode(ep(t).id) { it.copy(localPath = f.path, starred = t == "Starred") }
                f
            }
            phone.tap("Refresh")
            until("newest downloaded") { ep("New").downloaded }
            assertEquals(tone.length(), File(ep("New").localPath).length())
            assertFalse(files[0].exists())
            assertEquals("", ep("Old").localPath)
            assertTrue(files[1].exists() && ep("Starred").downloaded)
        }
    }

    @Test
    fun failuresTellWhyAndLeaveNoFile() {
        // 200,000 zero bytes, with the connection dropped partway through the body.
        val cut = MockResponse().setBody(Buffer().write(ByteArray(200_000)))
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        Served(mutableMapOf("/cut.wav" to cut)).use { s ->
            val feed = follow(s, Item("Gone", enclosure = "/gone.wav"), Item("Cut", enclosure = "/cut.wav"), Item("Made"))
            // Episode files live under episodes/<feed id> in external storage, or in filesDir when
            // that is unavailable.
            val dir = File(app.getExternalFilesDir(null) ?: app.filesDir, "episodes/${feed.id}")
            for ((title, says) in listOf("Gone" to "The server answered HTTP 404", "Cut" to "The download was cut short")) {
                menu(title, "Download")
                sees(says)
                assertFalse(ep(title).downloaded)
                // dir.list() is null when the folder does not exist, which counts as empty. Either
                // way, no partial file may remain after a failure.
                assertEquals(listOf<String>(), dir.list()?.toList() ?: listOf<String>())
            }
            // A plain file is put where the episode folder belongs, so the folder cannot be
            // created for Made.
            dir.deleteRecursively()
            dir.parentFile!!.mkdirs()
            dir.writeText("in the way")
            menu("Made", "Download")
            sees("Cannot create")
            assertFalse(ep("Made").downloaded)
        }
        // The ENOSPC message mapping is checked directly, with no download involved.
        assertEquals("Not enough space on the phone",
            Errors.known(app, IOException("write failed: ENOSPC (No space left on device)")))
    }

}
