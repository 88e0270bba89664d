package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.State
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.phone.Device
import com.syvefen.readerspodcasts.ui.Screen
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Following an address from the Add screen, its mistakes, and Home's refresh. */
@RunWith(RobolectricTestRunner::class)
class SubscribeTest {
    @Test
    fun followsAnAddressThenRefreshes() = Served().use { s ->
        s.routes["/feed.xml"] = rss("Morning Tales", s.base, Item("t1", "First tale"), Item("t2", "Second tale"))
        s.routes["/page.html"] = "<html><body>Hello</body></html>"
        val phone = Device()
        val store = phone.activity.app.store
        phone.tap("Add a podcast")
        phone.type("   ")
        assertTrue(phone.texts().none { it == "Follow this address" })
        fun follow(address: String, toast: String) {
            phone.type(address)
            phone.tap("Follow this address")
            assertTrue(phone.texts().toString(), phone.waitFor(toast))
        }
        follow(s.url("/gone.xml"), "Could not add the podcast: The server answered HTTP 404")
        follow(s.url("/page.html"), "Could not add the podcast: not an RSS podcast feed")
        follow("https://www.youtube.com/@tales", "Videos are not supported in this version")
        assertTrue(store.feeds.value.isEmpty())
        follow(s.url("/feed.xml"), "Following Morning Tales")
        val feed = store.feeds.value.single()
        assertEquals(Screen.Home, phone.activity.nav.current)
        assertEquals(feed.id, phone.activity.app.prefs.settings.value.view)
        assertTrue(phone.texts().containsAll(listOf("Morning Tales", "First tale", "Second tale")))

        // Refresh from Home: the bar shows while it runs, a new episode comes, a played one stays played.
        val played = store.episodesOf(feed.id).first { it.title == "First tale" }
        store.updateEpisode(played.id) { it.copy(state = State.PLAYED, positionMs = 5000) }
        s.routes["/feed.xml"] = MockResponse().setHeadersDelay(3, TimeUnit.SECONDS).setBody(
            rss("Morning Tales", s.base, Item("t1", "First tale"), Item("t2", "Second tale"), Item("t3", "Third tale")))
        // The bar's animation holds the tap until the refresh ends, so a probe looks meanwhile.
        var running = false
        val probe = thread { running = within { Refresher.Live.running == 1 } }
        phone.tap("Refresh")
        probe.join()
        assertTrue(running)
        assertTrue(phone.texts().toString(), phone.waitFor("Third tale"))
        assertTrue(within { Refresher.Live.running == 0 })
        assertEquals(3, store.episodesOf(feed.id).size)
        assertEquals(State.PLAYED to 5000L, store.episodesOf(feed.id).first { it.id == played.id }.let { it.state to it.positionMs })

        // Back at the front an hour after the last fetch: the feeds refresh by themselves.
        s.routes["/feed.xml"] = rss("Morning Tales", s.base, Item("t4", "Fourth tale"))
        store.updateFeed(feed.id) { it.copy(lastFetch = it.lastFetch - 3_600_000) }
        phone.controller.pause().resume()
        assertTrue(phone.texts().toString(), phone.waitFor("Fourth tale"))

        // A refresh that fails says why on the podcast's row, until one succeeds.
        s.routes["/feed.xml"] = "garbage"
        phone.tap("Podcasts")
        phone.tap("Refresh")
        assertTrue(phone.texts().toString(), phone.waitFor("Refresh failed: not an RSS podcast feed"))
        s.routes["/feed.xml"] = rss("Morning Tales", s.base, Item("t5", "Fifth tale"))
        phone.tap("Refresh")
        assertTrue(phone.texts().toString(), phone.waitFor("4 unheard"))
        assertTrue(phone.texts().none { "Refresh failed" in it })
        phone.close()
    }

    /** Waits in real time, up to 20 s, until [ok]; false when it never was. */
    private fun within(ok: () -> Boolean) = (1..2000).any { ok().also { if (!it) Thread.sleep(10) } }
}
