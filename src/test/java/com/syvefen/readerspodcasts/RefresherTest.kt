/*
 * These tests cover the feed reader in four areas: parsing one RSS document into a feed and its
 * episodes, keeping a feed's stored episodes when a refresh fails, refusing video addresses, and
 * giving readable wording for known errors. The parsing test calls Refresher.parse directly on a
 * byte stream. The refresh test adds a feed from a local Served server through the application's
 * store, then changes what the server answers between refreshes.
 */
package com.syvefen.readerspodcasts

import android.os.Looper
import com.syvefen.readerspodcasts.data.episodeId
import com.syvefen.readerspodcasts.data.feedId
import com.syvefen.readerspodcasts.net.Refresher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.UnknownHostException
import java.time.Instant

/** How a feed is read, how a failing refresh is kept, what is refused, and the known errors' wording. */
@RunWith(RobolectricTestRunner::class)
class RefresherTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun readsChannelAndItems() {
        // The feed holds several edge cases: an image title placed before the channel title, a
        // doubly escaped HTML description, an item without an enclosure, an item without a guid,
        // and a second item that reuses guid g1.
        val xml = """<rss xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel><image><title>Logo</title></image>
<title>Show</title><itunes:author>Ann</itunes:author><description>&lt;p&gt;Tales &amp;amp; songs&lt;/p&gt;</description>
<item><title>A</title><guid>g1</guid><pubDate>Tue, 3 Jun 25 10:30:00 +0200</pubDate><enclosure url="http://h/a.mp3" type="audio/mpeg" length="42"/>
<itunes:duration>1:02:03</itunes:duration><itunes:season>2</itunes:season><itunes:episode>5</itunes:episode></item>
<item><title>No audio</title><guid>g2</guid></item><item><title>B</title><enclosure url="http://h/b.mp3"/><itunes:duration>1:30</itunes:duration></item>
<item><title>A again</title><guid>g1</guid><enclosure url="http://h/c.mp3"/></item></channel></rss>"""
        val p = Refresher.parse("http://h/f", xml.byteInputStream())
        // The description is first XML-decoded to "<p>Tales &amp; songs</p>", then its tags are
        // stripped and its entity decoded. The image's "Logo" title is not taken as the show's
        // title.
        assertEquals(listOf("Show", "Ann", "Tales & songs"), listOf(p.title, p.author, p.description))
        val id = feedId("http://h/f")
        // Only two episodes remain: "No audio" has no enclosure, and "A again" repeats guid g1, so
        // the first item keeps g1 with a.mp3.
        val (a, b) = p.episodes.also { assertEquals(2, it.size) }
        // The bytes come from the length attribute. The duration 1:02:03 is 3600 + 120 + 3 = 3723
        // s, which is 3,723,000 ms.
        assertEquals(listOf(episodeId(id, "g1"), id, "A", "http://h/a.mp3", "audio/mpeg", 42L, 3_723_000L, 2, 5),
            listOf(a.id, a.feedId, a.title, a.mediaUrl, a.mime, a.bytes, a.durationMs, a.season, a.number))
        // The pubDate 10:30 at +0200 is 08:30 UTC, and the two-digit year 25 is read as 2025.
        assertEquals(Instant.parse("2025-06-03T08:30:00Z").toEpochMilli(), a.published)
        assertEquals(listOf(episodeId(id, "http://h/b.mp3"), "audio/*", 90_000L, 0L), listOf(b.id, b.mime, b.durationMs, b.published))
    }

    @Test
    fun failingFeedKeepsItsEpisodesAndYoutubeIsRefused() = runBlocking {
        Served().use { s ->
            s.routes["/f"] = rss("Show", s.base, Item("a"), Item("b"))
            val feed = Refresher.add(app, app.store, s.url("/f")).getOrThrow()
            // Removing the route makes the server answer 404 for the feed.
            s.routes.remove("/f")
            Refresher.refreshAll(app, app.store)
            val failed = app.store.feed(feed.id)!!
            // A failed refresh records its error but leaves lastFetch at the add's value, and it
            // keeps both stored episodes.
            assertEquals(listOf("The server answered HTTP 404", feed.lastFetch, 2),
                listOf(failed.lastError, failed.lastFetch, app.store.episodesOf(feed.id).size))
            s.routes["/f"] = rss("Show", s.base, Item("a"))
            Refresher.refreshAll(app, app.store)
            // A successful refresh clears the error to an empty string.
            assertEquals("", app.store.feed(feed.id)!!.lastError)
        }
        for (address in listOf("youtube.com/@show", "https://m.youtube.com/watch?v=1", "youtu.be/1")) {
            // The cast fails the test unless add returns a Refused failure.
            val e = Refresher.add(app, app.store, address).exceptionOrNull() as Refresher.Refused
            assertEquals(R.string.youtube_not_here, e.reasonRes)
        }
        // Only the feed added first remains, because refused addresses store nothing.
        assertEquals(1, app.store.feeds.value.size)
        // refreshAll counted itself in Refresher.Live (snapshot state); Compose posted the news to the main
        // looper. Run it now: a post dropped at the test's end leaves Compose's dispatcher stuck for later tests.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun knownErrorsAreWorded() {
        // The CutShort is wrapped in another exception, and it is still recognised.
        assertEquals("The download was cut short", Errors.known(app, RuntimeException(CutShort())))
        assertEquals("Cannot create notes.txt", Errors.known(app, CannotCreate("notes.txt")))
        assertEquals("You are offline", Errors.known(app, UnknownHostException("h")))
        // Errors with no known wording give null.
        assertNull(Errors.known(app, IllegalStateException("other")))
    }
}
