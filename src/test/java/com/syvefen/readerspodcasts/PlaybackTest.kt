/*
 * Tests playback from the player screen, the text screen and the widget, plus per-feed skips and
 * delete-after-play. Episodes are merged straight into the store before the Device starts. ep
 * gives an Episode whose URL is on served, and open walks back to Home and then reaches the
 * episode either directly or through its show. /a.wav is a 300 s file streamed faster than it
 * plays, /slow.wav is the same file at 1,000 bytes per second, and local is a 30 s file played
 * from disk. until polls up to 200 times, 0.2 s apart.
 */
package com.syvefen.readerspodcasts

import android.app.NotificationManager
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.allViews
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Line
import com.syvefen.readerspodcasts.data.State
import com.syvefen.readerspodcasts.data.Transcripts
import com.syvefen.readerspodcasts.data.clock
import com.syvefen.readerspodcasts.phone.Device
import com.syvefen.readerspodcasts.ui.Screen
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Playing from the player screen, the text screen and the widget, and the player's rules. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * 300 s at 16 kHz gives 4,800,000 samples, which is 9,600,044 bytes.
     */
    private val file = wav(File(app.filesDir, "a.wav"), 300.0)
    /**
     * 30 s gives 960,044 bytes, used as an already downloaded file.
     */
    private val local = wav(File(app.filesDir, "b.wav"), 30.0)
    /**
     * perSecond bytes per second, sent as a tenth of that every 100 ms. For 640,000 that is 64,000
     * bytes every 100 ms.
     */
    private fun audio(perSecond: Long) = MockResponse().setBody(Buffer().write(file.readBytes())).throttleBody(perSecond / 10, 100, MILLISECONDS)
    // Five minutes of audio arriving 20 times faster than it plays ("slow": too slow to play at all).
    private val served = Served(mutableMapOf("/a.wav" to audio(640_000), "/slow.wav" to audio(1_000)))
    private lateinit var phone: Device

    @After
    fun stop() {
        if (::phone.isInitialized) phone.close()
        served.close()
    }

    private fun seed(feed: Feed, vararg e: Episode) = app.store.merge(feed, e.toList())
    private fun ep(id: String, feed: String = "f", path: String = "/a.wav") = Episode(id, feed, id, 1L, served.url(path))
    private fun episode(id: String = "Tone") = app.store.episodes.value.first { it.id == id }
    private fun open(title: String, show: String = "Show") {
        // Backs out of any screen until Home is current.
        while (phone.activity.nav.current != Screen.Home) phone.back()
        // An episode already listed on Home is tapped directly.
        if (title in phone.texts()) return phone.tap(title)
        // If a show is open, go back to the show list first, so that show can be tapped.
        if ("‹ Go back" in phone.texts()) phone.tap("‹ Go back")
        phone.tap(show)
        phone.tap(title)
    }
    private fun until(what: String, ok: () -> Boolean) {
        repeat(200) { if (ok()) return; phone.wait(0.2) }
        fail("$what: ${phone.texts()}")
    }
    private fun shows(text: String) = assertTrue(phone.texts().toString(), phone.texts().any { it.startsWith(text) })
    /** Waits until [shown], a text starting with mm:ss, is within the shown second's rounding of [ms]. */
    private fun near(ms: Long, shown: () -> String) = until("near ${clock(ms)}") {
        // take(5) reads "mm:ss": "02:10 / 05:00" gives 2·60 + 10 = 130. ms/1000 truncates, so for
        // 130,400 ms the difference is 0. Anything within ±1 s passes.
        shown().take(5).split(":").let { (m, s) -> m.toLong() * 60 + s.toLong() } - ms / 1000 in -1..1
    }
    /** The position the text screen shows under its Play button. */
    private fun position() = phone.texts().let { it[it.indexOf("Play") + 1] }

    @Test
    fun playerScreenPlaysPausesAndSeeks() {
        seed(Feed("f", "u", "Show"), ep("Tone").copy(durationMs = 300_000))
        phone = Device()
        open("Tone")
        // The duration of 05:00 comes from durationMs before anything is loaded.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(listOf("00:00 / 05:00", "−5 s", "▶", "+10 s", "+30 s")))
        phone.tap("▶")
        // Playing, or waiting for the stream.
        until("playing") { "❚❚" in phone.texts() || "…" in phone.texts() }
        // Playback posts exactly one notification, and it must carry these actions.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(note.actions.map { it.title }.containsAll(listOf("−5 s", "+10 s", "Stop")))
        // Whichever of the two buttons is shown acts as pause.
        phone.tap(if ("❚❚" in phone.texts()) "❚❚" else "…")
        until("paused") { "▶" in phone.texts() }
        // The position is read after pausing, so the seeks below start from a fixed point.
        val at = phone.activity.controller!!.currentPosition
        phone.tap("+30 s")
        phone.tap("+10 s")
        phone.tap("−5 s")
        // +30, +10 and −5 move the position by 35 s in total.
        near(at + 35_000) { phone.texts().first { it.endsWith(" / 05:00") } }
        // Opening the player with no episode shows the one that was playing.
        phone.activity.nav.push(Screen.Player())
        phone.settle()
        shows("Tone")
    }

    @Test
    fun textScreenActsOnThePlayer() {
        // A description starting with a time makes a link that seeks to it.
        seed(Feed("f", "u", "Show"), ep("Tone").copy(transcript = true, description = "04:00 the end"))
        // The second line starts at 210,000 ms, which is shown as the tappable "03:30".
        Transcripts.save(app, "Tone", "en", listOf(Line(0, 1000, "Hello"), Line(210_000, 220_000, "Later")))
        phone = Device()
        open("Tone")
        phone.tap("Read along")
        phone.tap("Play")
        until("playing") { "Pause" in phone.texts() || "Loading" in phone.texts() }
        phone.tap(if ("Pause" in phone.texts()) "Pause" else "Loading")
        until("paused") { "Play" in phone.texts() }
        val at = phone.activity.controller!!.currentPosition
        // On this screen the jump is 30 s forward, and Skip -30 brings it back to at.
        phone.tap("+30 fwd")
        near(at + 30_000, ::position)
        phone.tap("Skip -30")
        near(at, ::position)
        phone.tap("03:30")
        near(210_000, ::position)
        // The time link at the start of the description.
        val view = phone.activity.window.decorView.allViews.first { it is ViewRootForTest }
        // Finds the node whose text is the description, so the tap can be aimed at its first
        // characters.
        val node = (view as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(false)
            .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "04:00 the end" } }
        // 1 px in from the left edge, halfway down, on the leading time.
        val p = node.positionInRoot + Offset(1f, node.size.height / 2f)
        val t = SystemClock.uptimeMillis()
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(t, t, a, p.x, p.y, 0))
        // 04:00 is 240,000 ms.
        near(240_000, ::position)
    }

    @Test
    fun downloadedFilePlaysToTheEndAndGoes() {
        app.prefs.update { it.copy(deleteWhenPlayed = true, speed = 1.5f) }
        // /gone.wav has no route, so only the local file can play.
        seed(Feed("f", "u", "Show"), ep("Tone", path = "/gone.wav").copy(localPath = local.path))
        phone = Device()
        open("Tone")
        assertEquals(State.NEW, episode().state)
        phone.tap("▶")
        until("played") { episode().state == State.PLAYED }
        assertEquals(1.5f, phone.activity.controller!!.playbackParameters.speed)
        // After a full play the position is back at 0 and the duration is set to 30,000 ms from
        // the file.
        assertEquals(0L to 30_000L, episode().positionMs to episode().durationMs)
        // deleteWhenPlayed clears the path and deletes the file.
        assertEquals("", episode().localPath)
        assertFalse(local.exists())
    }

    @Test
    fun widgetShowsTheLastEpisodeAndPlaysIt() {
        phone = Device()
        // With no episodes, the widget shows its empty texts.
        assertEquals(listOf("Last episode", "Nothing played yet"), phone.widget())
        // A lastPlayed value makes this the episode the widget shows, with the saved position.
        seed(Feed("f", "u", "Show"), ep("Tone").copy(durationMs = 300_000, positionMs = 30_000, lastPlayed = 5L))
        assertEquals(listOf("Tone", "Show", "00:30 / 05:00"), phone.widget())
        phone.widgetPlay()
        // Playing from the widget resumes from the saved 30 s rather than from the start.
        until("playing past the saved position") { phone.activity.ui.let { it.playing && it.mediaId == "Tone" && it.positionMs > 30_000 } }
        phone.widgetPlay()
        until("paused") { !phone.activity.ui.playing }
        assertTrue(episode().positionMs > 30_000)
        // After the pause, the widget shows the new saved position.
        assertEquals(clock(episode().positionMs) + " / 05:00", phone.widget().last())
    }

    @Test
    fun startsAfterTheIntroAndResumesWhereItWasLeft() {
        // The feed skips the first 100 s. Two was left at 200,000 ms. Both stream slowly, so
        // neither plays far during the test.
        seed(Feed("f", "u", "Show", skipStartSec = 100), ep("One", path = "/slow.wav"),
            ep("Two", path = "/slow.wav").copy(positionMs = 200_000, state = State.STARTED))
        phone = Device()
        open("One")
        phone.tap("▶")
        // Once the player knows the length it takes seeks.
        until("loaded") { "01:40 / 05:00" in phone.texts() }
        assertEquals(State.STARTED, episode("One").state)
        // This moves One to 130 s, and switching to Two must save that, as checked below.
        phone.tap("+30 s")
        open("Two")
        shows("03:20")
        phone.tap("▶")
        shows("03:20")
        assertEquals(130_000L, episode("One").positionMs)
        open("One")
        shows("02:10")
        phone.tap("▶")
        shows("02:10")
        // Switching back to One saves Two's position unchanged at 200,000 ms.
        assertEquals(200_000L, episode("Two").positionMs)
    }

    @Test
    fun endsBeforeTheOutroAndKeepsAStarredFile() {
        app.prefs.update { it.copy(deleteWhenPlayed = true) }
        // skipEndSec 200 on the 300 s file marks it played before the end. Its saved position then
        // goes back to 0.
        seed(Feed("g", "v", "Outros", skipEndSec = 200), ep("Outro", "g"))
        seed(Feed("f", "u", "Show"), ep("Kept", path = "/gone.wav").copy(localPath = local.path, starred = true))
        phone = Device()
        open("Outro", "Outros")
        phone.tap("▶")
        until("played") { episode("Outro").state == State.PLAYED }
        assertTrue(phone.activity.controller!!.currentPosition in 100_000..290_000)
        assertEquals(0L, episode("Outro").positionMs)
        open("Kept")
        phone.tap("▶")
        until("played") { episode("Kept").state == State.PLAYED }
        // Because the episode is starred, its file and path stay in place despite
        // deleteWhenPlayed.
        assertTrue(local.exists() && episode("Kept").localPath == local.path)
    }
}
