/*
 * Drives the Add screen's directory search on a simulated device, and also calls Catalogue.search
 * directly. One MockWebServer answers for both directory sources: its dispatcher joins the encoded
 * path and the term into a key, looks it up in answers, and returns a 500 for any key that is
 * missing. So each test fills answers before the search that needs them. init points the two
 * catalogue system properties at /itunes and /fyyd on that server, point can move them mid-test,
 * and clear removes them and stops the server after each test. Feeds and their episodes are served
 * separately by a Served instance.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.net.Catalogue
import com.syvefen.readerspodcasts.net.Catalogue.Found
import com.syvefen.readerspodcasts.phone.Device
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Searching the podcast directory on the Add screen, previewing a show and following it. */
@RunWith(RobolectricTestRunner::class)
class DirectoryTest {
    /**
     * Keys look like "/itunes/search owls": the encoded request path, one space, then the term.
     * Values are response bodies.
     */
    private val answers = mutableMapOf<String, String>()

    /** Both sources on one server: "PATH TERM" -> body; anything else fails with 500. */
    private val dir = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val u = request.requestUrl!!
                // queryParameter returns the decoded term, so a term sent percent-encoded still
                // matches a key written with a plain space, such as "x y".
                val body = answers[u.encodedPath + " " + u.queryParameter("term")]
                // Any unlisted key gets a 500, so leaving one source's key out makes that source
                // fail. Every path under /down fails this way.
                return body?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
            }
        }
        // The server is started here, inside its own initializer, because the init block below
        // runs after the property initializers and needs dir.url to work.
        start()
    }

    init {
        // Each test starts with both sources on this server. saysWhatWentWrong later moves them
        // with point.
        point("/itunes", "/fyyd")
    }

    private fun point(itunes: String, fyyd: String) {
        // dir.url resolves the prefix against the server's host and port. Only the URL string is
        // stored in the property.
        System.setProperty("readerspodcasts.catalogue.itunes", dir.url(itunes).toString())
        System.setProperty("readerspodcasts.catalogue.fyyd", dir.url(fyyd).toString())
    }

    /**
     * Renders the Found entries as a JSON answer with resultCount and results. With no arguments
     * it gives {"resultCount":0,"results":[]}. Values are inserted without escaping, so the test
     * strings contain no quotes.
     */
    private fun itunes(vararg f: Found) = """{"resultCount":${f.size},"results":[${f.joinToString(",") {
        """{"feedUrl":"${it.url}","collectionName":"${it.title}","artistName":"${it.author}","trackCount":${it.episodes}}"""
    }}]}"""

    /**
     * Same idea for the second source: status 1 and a data array, using its own field names
     * (xmlURL, episode_count) for the same four values.
     */
    private fun fyyd(vararg f: Found) = """{"status":1,"data":[${f.joinToString(",") {
        """{"xmlURL":"${it.url}","title":"${it.title}","author":"${it.author}","episode_count":${it.episodes}}"""
    }}]}"""

    @After
    fun clear() {
        // Cleared so that the URLs of this server, which is shut down next, do not reach later
        // tests.
        System.clearProperty("readerspodcasts.catalogue.itunes")
        System.clearProperty("readerspodcasts.catalogue.fyyd")
        dir.shutdown()
    }

    /**
     * Types the query, submits it, and waits for the shows text. On failure the message lists
     * every text on screen.
     */
    private fun Device.search(query: String, shows: String) {
        type(query)
        enter()
        assertTrue(texts().toString(), waitFor(shows))
    }

    /**
     * One show that both sources report must appear once. Previewing it fetches its feed, and
     * following it must not add a second fetch or a second feed.
     */
    @Test
    fun findsPreviewsAndFollowsAShow() = Served().use { feeds ->
        feeds.routes["/owls.xml"] = rss("Night Owls", feeds.base, Item("e1", "First light"))
        val owls = Found(feeds.url("/owls.xml"), "Night Owls", "Ann Author", 1)
        answers["/itunes/search owls"] = itunes(owls)
        answers["/fyyd/search/podcast owls"] = fyyd(owls)
        val phone = Device()
        phone.tap("Add a podcast")
        phone.search("owls", "Night Owls")
        assertEquals(1, phone.texts().count { it == "Night Owls" })
        phone.tap("Night Owls")
        assertTrue(phone.waitFor("First light"))
        phone.tap("Follow")
        assertTrue(phone.waitFor("Following Night Owls"))
        // Home opens the show, whose feed only the preview fetched.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(listOf("‹ Go back", "First light")))
        // requestCount counts every request the feed server has received, and the preview's fetch
        // is already one of them.
        assertEquals(1, feeds.server.requestCount)
        // Found again, it is marked followed and its preview opens it.
        phone.tap("Podcasts")
        phone.tap("Add a podcast")
        // "✓" only appears once the result is marked as followed.
        phone.search("owls", "✓")
        phone.tap("Night Owls")
        assertTrue(phone.texts().contains("You already follow this podcast"))
        phone.tap("Open")
        assertTrue(phone.texts().toString(), phone.texts().contains("‹ Go back"))
        // Open on an already followed show leaves the store with a single feed.
        assertEquals(1, phone.activity.app.store.feeds.value.size)
        phone.close()
    }

    /**
     * A blank query sends nothing. An empty answer shows "Nothing found" without naming a source.
     * One failing source is named while the other's results still show. When both fail, a single
     * unreachable message replaces the rest.
     */
    @Test
    fun saysWhatWentWrong() {
        answers["/itunes/search zzz"] = itunes()
        answers["/fyyd/search/podcast zzz"] = fyyd()
        // There is no fyyd key for owls, so that source answers 500 while this one returns a
        // result.
        answers["/itunes/search owls"] = itunes(Found("http://127.0.0.1:1/o.xml", "Night Owls", "Ann", 0))
        val phone = Device()
        phone.tap("Add a podcast")
        phone.type("  ")
        phone.enter()
        // Gives a search time to go out, if one were sent, before the request count is checked.
        phone.settle(1000)
        assertEquals(0, dir.requestCount)
        phone.search("zzz", "Nothing found")
        assertFalse(phone.texts().any { "answer" in it || it == "Podcast directory" })
        phone.search("owls", "fyyd did not answer")
        assertTrue(phone.texts().contains("Night Owls"))
        // Both sources now fall under /down, which has no keys, so every request gets a 500.
        point("/down", "/down")
        phone.search("zzz", "The directory cannot be reached")
        assertFalse(phone.texts().any { "answer" in it || "Nothing" in it })
        phone.close()
    }

    @Test
    fun mergesSourcesInOrderEachFeedOnce() = runBlocking {
        val a = Found("https://www.Example.com/a/", "A", "Ann", 3)
        val b = Found("https://b.example/feed", "B", "", 0)
        val c = Found("https://c.example/feed", "C", "Cy", 9)
        answers["/itunes/search x y"] = itunes(a, Found("", "No feed", "", 1), b)
        answers["/fyyd/search/podcast x y"] = fyyd(Found("http://example.com/a", "A again", "", 0), c, b)
        assertEquals(Catalogue.Outcome(listOf(a, b, c), emptyList()), Catalogue.search(" x y "))
        answers["/fyyd/search/podcast z"] = fyyd(c)
        // The first source has no key for z and answers 500, so only c comes back and that source
        // is named as failed.
        assertEquals(Catalogue.Outcome(listOf(c), listOf("Apple Podcasts")), Catalogue.search("z"))
        // An answer that is not the directory's JSON counts as a failure too.
        answers["/itunes/search w"] = "<html>busy</html>"
        // An HTML body from the first source and a missing key for the second make both fail, and
        // they are listed in source order.
        assertEquals(Catalogue.Outcome(emptyList(), listOf("Apple Podcasts", "fyyd")), Catalogue.search("w"))
    }
}
