/*
 * Dav is a fake WebDAV server on MockWebServer that accepts only ann/pw, keeps every PUT body and
 * logs each request. transcribed merges one episode of feed "f" (titled "Show") into the store
 * with a one-line English transcript. The first test imports a credential file from Settings,
 * which sends at once. The second checks which episodes Shelf.pending picks and what Shelf.send
 * actually uploads.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.*
import com.syvefen.readerspodcasts.net.Shelf
import com.syvefen.readerspodcasts.phone.Device
import okhttp3.Credentials
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder
import java.util.concurrent.*
import java.util.zip.ZipInputStream

/** Transcripts go to the bookshelf (WebDAV) as EPUB books; the login comes from a file. */
@RunWith(RobolectricTestRunner::class)
class ShelfTest {
    /** WebDAV for ann/pw: HEAD finds what was PUT. */
    private class Dav : Dispatcher() {
        /**
         * Setting the dispatcher to this Dav routes every request to dispatch.
         */
        val server = MockWebServer().also { it.dispatcher = this }
        val url = server.url("/").toString()
        val files = mutableMapOf<String, ByteArray>()
        val log = mutableListOf<String>()
        /**
         * The lock guards files and log, which the server's threads write while the test reads
         * them.
         */
        override fun dispatch(r: RecordedRequest) = synchronized(this) {
            // Decoding the path makes keys match titles with spaces, such as "Ep 1".
            val path = URLDecoder.decode(r.path!!, "UTF-8")
            log += "${r.method} $path"
            MockResponse().setResponseCode(when {
                // The login is checked first, so a wrong password gets 401 for every method, HEAD
                // included.
                r.getHeader("Authorization") != Credentials.basic("ann", "pw") -> 401
                // HEAD finds only paths that were PUT or seeded by a test, which lets a sender
                // skip books already there.
                r.method == "HEAD" -> if (path in files) 200 else 404
                r.method == "PUT" -> 201.also { files[path] = r.body.readByteArray() }
                else -> 201
            })
        }
    }

    /**
     * change may alter the episode, for example its translation, sent or transcript fields, before
     * it is merged and its transcript saved.
     */
    private fun transcribed(app: App, title: String, change: (Episode) -> Episode = { it }) = change(
        Episode(title, "f", title, 0, "http://x/$title", transcript = true),
    ).also {
        app.store.merge(Feed("f", "http://x/f", "Show"), listOf(it))
        Transcripts.save(app, it.id, "en", listOf(Line(0, 900, "Hello there.")))
    }

    @Test
    fun loginFromAFileThenSendFromSettings() {
        val dav = Dav()
        val phone = Device()
        val app = phone.activity.app
        transcribed(app, "Ep 1")
        phone.tap("Settings")
        val login = "Import bookshelf credentials"
        // This file has a username and password but no address, so nothing is sent.
        phone.pickShows(login, file("username=ann\npassword=pw"), "No bookshelf address")
        // The import sends; the row counts what was sent.
        phone.pickShows(login, file("url=${dav.url}\nuser: ann\npassword=pw"), "1 transcript sent")
        // The expected sequence is HEAD (404, not there yet), two MKCOL for the transcriptions and
        // Show folders, then the PUT.
        assertEquals("HEAD MKCOL MKCOL PUT", dav.log.joinToString(" ") { it.substringBefore(' ') })
        // The EPUB is unzipped into a map from entry name to its text.
        val book = ZipInputStream(dav.files["/transcriptions/Show/Ep 1.epub"]!!.inputStream())
            .let { z -> generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() } }
        // The first entry must be the mimetype; a Map entry prints as key=value.
        assertEquals("mimetype=application/epub+zip", book.entries.first().toString())
        assertTrue("<p>Hello there.</p>" in book["OEBPS/text.xhtml"]!!)
        // A wrong password is refused; the new transcript waits.
        app.prefs.setShelf(dav.url, "ann", "bad")
        transcribed(app, "Ep 2")
        phone.tap("Send to the bookshelf")
        // Both the error and the unchanged waiting count must appear.
        assertTrue(phone.waitFor("Wrong bookshelf login") && phone.waitFor("1 transcript waiting"))
        phone.close()
    }

    @Test
    fun sendsWhatIsWantedAndNotWhatIsThere() {
        val dav = Dav()
        val app = RuntimeEnvironment.getApplication() as App
        // A was sent once, but its wanted German translation (saved next) makes it pending again.
        // B is already sent, and C has no transcript.
        transcribed(app, "A") { it.copy(translation = "de", sent = "t") }
        Transcripts.save(app, "A.de", "de", listOf(Line(0, 900, "Hallo.")))
        transcribed(app, "B") { it.copy(sent = "t") }
        transcribed(app, "C") { it.copy(transcript = false) }
        transcribed(app, "D")
        // D is unsent but already on the server.
        dav.files["/transcriptions/Show/D.epub"] = ByteArray(0)
        // pending includes D even though the server already has it; the send is what skips it.
        assertEquals(listOf("A", "D"), Shelf.pending(app).map { it.id }.sorted())
        app.prefs.setShelf(dav.url, "ann", "pw")
        val said = LinkedBlockingQueue<String>()
        // The message arrives through the callback, so a queue waits for it across threads.
        Shelf.send(app) { said.put(it) }
        // The count of 2 includes D, which was found by HEAD and not uploaded.
        assertEquals("Sent 2 to the bookshelf", said.poll(20, TimeUnit.SECONDS))
        // A lacked its translation; D was there.
        assertEquals(listOf("PUT /transcriptions/Show/A · de.epub"), dav.log.filter { it.startsWith("PUT") })
        // After the send, nothing is pending.
        assertTrue(Shelf.pending(app).isEmpty())
    }
}
