/*
 * Tests Home's episode views, channel list, shelves, season filter, channel and episode menus, and
 * library search. start serves two feeds, adds them through Refresher, and only then creates the
 * Device, so the first screen already holds both shows. Only b1 has a served audio file, and the
 * Download and Play steps use that episode. has matches substrings of any on-screen text, and
 * shows and hides assert that for each argument. close shuts the phone only when start ran.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Line
import com.syvefen.readerspodcasts.data.Transcripts
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.phone.Device
import com.syvefen.readerspodcasts.ui.Screen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Home's channels, views and shelves, the channel and episode menus, and the library search. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val served = Served()
    private lateinit var phone: Device

    /**
     * Builds the pubDate text from a day prefix, so feeds can be ordered by date.
     */
    private fun d(day: String) = "$day Jun 2025 08:00:00 GMT"

    /** Follows Alpha (seasons 1 and 2) and Beta (no seasons, the newest episode), then starts. */
    private fun start(): Device {
        val b = served.base
        // Alpha has a1 in season 1, and a2 and a3 in season 2 as episodes 1 and 2.
        served.routes["/a"] = rss("Alpha Show", b, Item("a1", "Alpha first", d("Mon, 02"), season = 1, number = 1),
            Item("a2", "Alpha second", d("Tue, 03"), season = 2, number = 1),
            Item("a3", "Alpha third", d("Wed, 04"), season = 2, number = 2))
        // b1 carries Beta's latest date. b2 is five minutes long, the only episode given a
        // duration.
        served.routes["/b"] = rss("Beta Show", b, Item("b1", "Beta news", d("Thu, 05")),
            Item("b2", "Beta brief", d("Sun, 01"), duration = "00:05:00"))
        // Only b1's enclosure is served, from a WAV written to the cache directory.
        served.routes["/b1.wav"] = wav(java.io.File(app.cacheDir, "b1.wav"))
        runBlocking { listOf("/a", "/b").forEach { Refresher.add(app, app.store, served.url(it)).getOrThrow() } }
        phone = Device()
        return phone
    }

    private fun has(text: String) = phone.texts().any { it.contains(text) }
    private fun shows(vararg t: String) = t.forEach { assertTrue("$it in ${phone.texts()}", has(it)) }
    private fun hides(vararg t: String) = t.forEach { assertTrue("$it in ${phone.texts()}", !has(it)) }

    @After
    fun close() {
        // A test that fails before start leaves phone unset, and touching it would throw.
        if (::phone.isInitialized) phone.close()
        served.close()
    }

    @Test
    fun homeShowsViewsChannelsAndShelves() {
        // Set before start, so the first screen already uses them. With hideShort on, Beta brief
        // is expected to stay hidden.
        app.prefs.update { it.copy(defaultView = "episodes", hideShort = true) }
        start()
        shows("Beta news", "Alpha first")
        hides("Beta brief")
        phone.tap("Favourites")
        shows("No favourites yet")
        phone.tap("Downloaded")
        shows("No downloaded episodes")
        phone.tap("Podcasts")
        val t = phone.texts()
        // Beta Show, which has the newest episode, must come before Alpha Show. If Alpha is
        // missing, its index of -1 makes the range empty and the check fails.
        assertTrue(t.toString(), t.indexOf("Beta Show") in 0 until t.indexOf("Alpha Show"))
        // Alpha has three unheard episodes and Beta two.
        shows("3 unheard", "2 unheard")
        // setBusy shows its text on screen, and the empty string clears it.
        phone.activity.setBusy("Tidying up")
        phone.settle()
        shows("Tidying up")
        phone.activity.setBusy("")
        phone.tap("Alpha Show")
        // Opening Alpha lists season 2 with numbered titles, and season 1's episode is not among
        // them.
        shows("Season 2", "1. Alpha second", "2. Alpha third")
        hides("Alpha first")
        // Tapping Season 2 hides its episodes, and tapping Season 1 brings up Alpha first.
        phone.tap("Season 2")
        hides("Alpha third")
        phone.tap("Season 1")
        shows("Alpha first")
        phone.back()
        phone.tap("Beta Show")
        shows("Beta news")
        // A show without seasons shows no season row, and hideShort still hides Beta brief inside
        // the show.
        hides("Season", "Beta brief")
    }

    @Test
    fun channelMenuOpensSettingsAndUnfollows() {
        start()
        phone.longPress("Alpha Show")
        phone.tap("Podcast settings")
        phone.tap("Download new episodes")
        phone.tap("Skip at the start")
        phone.tap("30 s")
        shows("Download new episodes: On", "Skip at the start: 30 s")
        val alpha = app.store.feeds.value.first { it.title == "Alpha Show" }
        // Both choices made in the menu are stored on the feed: skipStartSec 30 and autoDownload
        // on.
        assertEquals(30 to true, alpha.skipStartSec to alpha.autoDownload)
        phone.back()
        phone.longPress("Alpha Show")
        phone.tap("Unfollow")
        hides("Alpha Show")
        // Unfollowing also removes the show's episodes from the store.
        assertTrue(app.store.episodesOf(alpha.id).isEmpty())
    }

    @Test
    fun episodeMenuActs() {
        start()
        phone.tap("Episodes")
        phone.longPress("Beta news")
        // Read along is not offered before the episode has a transcript.
        hides("Read along")
        phone.tap("Add to favourites")
        phone.tap("Favourites")
        shows("Beta news")
        phone.longPress("Beta news")
        phone.tap("Download")
        assertTrue(phone.waitFor("On the phone"))
        phone.tap("Downloaded")
        shows("Beta news")
        phone.longPress("Beta news")
        phone.tap("Remove from the phone")
        shows("No downloaded episodes")
        phone.tap("Episodes")
        phone.longPress("Beta news")
        phone.tap("Transcribe")
        // The Transcribe entry records the episode as the one being transcribed. It is set back to
        // null right after the check.
        assertEquals("Beta news", phone.activity.transcribing?.title)
        phone.activity.transcribing = null
        val id = app.store.episodes.value.first { it.title == "Beta news" }.id
        // Saving the lines and marking the episode's transcript with its language makes Read along
        // appear after a settle.
        Transcripts.save(app, id, "en", listOf(Line(0, 2000, "Hello there")))
        app.store.updateEpisode(id) { it.copy(transcript = true, transcriptLanguage = "en") }
        phone.settle()
        phone.longPress("Beta news")
        phone.tap("Read along")
        assertEquals(Screen.Text(id), phone.activity.nav.current)
        phone.back()
        phone.longPress("Beta news")
        phone.tap("Play")
        assertEquals(Screen.Player(id), phone.activity.nav.current)
        // Polls up to 50 times, with 200 ms settles, until the player holds the episode.
        repeat(50) { if (phone.activity.ui.mediaId != id) phone.settle(200) }
        assertEquals(id, phone.activity.ui.mediaId)
    }

    @Test
    fun searchFindsChannelsAndEpisodes() {
        start()
        phone.tap("Search")
        phone.type("zzz")
        shows("Nothing found")
        // Matching ignores case, and both words must occur in a result: Beta Show lacks alpha and
        // Alpha third lacks show, so both are hidden.
        phone.type("show ALPHA")
        shows("Alpha Show")
        hides("Beta Show", "Alpha third")
        phone.type("third")
        phone.tap("Alpha third")
        // Picking an episode opens the player, while picking a show below returns to Home with
        // that show open.
        assertTrue(phone.activity.nav.current is Screen.Player)
        phone.back()
        phone.type("alpha")
        phone.tap("Alpha Show")
        assertEquals(Screen.Home, phone.activity.nav.current)
        shows("Season 2")
    }
}
