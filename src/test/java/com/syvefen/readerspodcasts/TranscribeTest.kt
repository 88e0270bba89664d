/*
 * This test speaks a sentence with espeak-ng into a WAV file and serves it as a one-episode feed.
 * The system property points speech models at the same server. It then drives the episode's
 * long-press menu: transcription is refused before download, a chosen French that hears English
 * saves nothing, and a real run saves an English transcript. The transcript is then read along,
 * shared, opened and read as paragraphs, and a second transcription offers the last language
 * first.
 */
package com.syvefen.readerspodcasts

import android.content.Intent
import com.syvefen.readerspodcasts.data.Transcripts
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.phone.Device
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An episode spoken by espeak-ng, transcribed from its menu and read on the Text and Read screens. */
@RunWith(RobolectricTestRunner::class)
class TranscribeTest {
    /**
     * Each test instance gets its own Device, which is closed in close().
     */
    private val phone = Device()
    private val app = phone.app as App

    @After
    fun close() {
        phone.close()
        // Clearing the property stops later tests from looking for models at this test's closed
        // server.
        System.clearProperty("readers.speech.models")
    }

    @Test
    fun transcribesFromTheSheetAndReadsAlong() {
        val speech = File.createTempFile("speech", ".wav")
        val said = "Good morning. The weather is fine today. We go home for dinner."
        // This needs espeak-ng on the path; waitFor blocks until the WAV is written.
        ProcessBuilder("espeak-ng", "-v", "en-us", "-w", speech.path, said).start().waitFor()
        Served(mutableMapOf("/talk.wav" to speech, "/models/ggml-small-q5_1.bin" to "model")).use { s ->
            System.setProperty("readers.speech.models", s.url("/models/"))
            // On failure the assertion message lists the screen's texts, and waitFor is given 60.
            fun sees(text: String) = assertTrue(phone.texts().toString(), phone.waitFor(text, 60))
            // The menu opens by long-pressing the episode, then choosing Transcribe and the entry.
            fun menu(entry: String) { phone.longPress("Talk"); phone.tap("Transcribe"); phone.tap(entry) }
            s.routes["/feed"] = rss("Show", s.base, Item("Talk", enclosure = "/talk.wav"))
            runBlocking { Refresher.add(app, app.store, s.url("/feed")).getOrThrow() }
            // Home then lists episodes, and settle lets the UI catch up.
            app.prefs.view = "episodes"
            phone.settle()

            // Not on the phone yet: the file comes first.
            menu("Start")
            sees("Download the episode first")
            phone.longPress("Talk")
            phone.tap("Download")
            sees("On the phone")

            // French is chosen, English is heard: nothing is saved.
            menu("Detect the language")
            phone.tap("French")
            phone.tap("Start")
            sees("Heard: English")
            // A language mismatch leaves no transcript stored.
            assertEquals(null, Transcripts.load(app, app.store.episodes.value[0].id))

            menu("Start")
            // This polls up to 600 times, settling 200 each time, until the transcript flag is
            // set.
            repeat(600) { if (!app.store.episodes.value[0].transcript) phone.settle(200) }
            val episode = app.store.episodes.value[0]
            assertEquals("en", episode.transcriptLanguage)
            val lines = Transcripts.load(app, episode.id)!!.second
            val text = Transcripts.asText(lines)
            // Some of the words said are heard, whichever the recogniser catches.
            assertTrue(text, said.lowercase().split(Regex("\\W+")).filter { it.length > 3 }.any { it in text.lowercase() })

            // The lines, each after its time.
            phone.longPress("Talk")
            phone.tap("Read along")
            assertTrue(phone.texts().containsAll(lines.map { it.text }))
            phone.tap("⋯")
            phone.tap("Share the transcript")
            // The share goes through a chooser, so the text sits in the intent held in
            // EXTRA_INTENT, and it must equal asText's output.
            val shared = phone.started().last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT))
            phone.tap("⋯")
            phone.tap("Open the saved transcript")
            // Opening uses the episode's stored transcriptUri as the intent's data.
            assertEquals(episode.transcriptUri, phone.started().last().data.toString())

            // As paragraphs.
            phone.tap("⋯")
            phone.tap("Read the transcript")
            // Each paragraph that asText separates with a blank line is shown.
            assertTrue(phone.texts().toString(), phone.texts().containsAll(text.split("\n\n")))

            // Again: last time's language comes first.
            phone.tap("⋯")
            phone.tap("Read along")
            phone.tap("⋯")
            phone.tap("Transcribe again")
            // The language heard last time is offered first.
            sees("Language: English")
            phone.tap("Cancel")
        }
    }
}
