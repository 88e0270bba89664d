/*
 * Transcription on the phone: fetches the whisper model when it is missing, decodes the downloaded
 * episode window by window, runs whisper on each window, saves the lines as the episode's
 * transcript and hands it to the bookshelf. The phase shows in the activity's busy line.
 */
package com.syvefen.readerspodcasts

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.FileProvider
import com.syvefen.readers.speech.whisper.Models
import com.syvefen.readers.speech.whisper.Prompts
import com.syvefen.readers.speech.whisper.Voices
import com.syvefen.readers.speech.whisper.WhisperSession
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Line
import com.syvefen.readerspodcasts.data.Transcripts
import com.syvefen.readerspodcasts.net.Shelf
import com.syvefen.readerspodcasts.transcribe.LanguageDoubt
import com.syvefen.readerspodcasts.transcribe.Passages
import com.syvefen.readerspodcasts.ui.spokenName
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs transcriptions in the background, one at a time; a second request waits for the first.
 */
object Transcriber {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Taken by the running transcription; the others queue on it in order. */
    private val oneAtATime = Mutex()

    private val percent = mutableIntStateOf(-1)

    /** Percent of the model download in progress, -1 when none. */
    val downloading: State<Int> get() = percent

    /** Whisper hears 16 kHz audio: 16 samples per millisecond. */
    private const val PER_MS = 16L

    /** The audio is decoded and transcribed 5 minutes at a time, so a long episode fits in memory. */
    private const val WINDOW_MS = 5 * 60_000L

    /** The language is detected on 30 seconds from the middle, past any intro. */
    private const val DETECT_MS = 30_000L

    /**
     * Transcribes the downloaded [episode] in [language] ("" to detect it) with the model whose
     * key is [quality]. An episode that is not on the phone only gets a notice.
     */
    fun start(activity: MainActivity, episode: Episode, language: String, quality: String) {
        if (episode.localPath.isBlank()) {
            activity.toast(activity.getString(R.string.transcribe_needs_file))
            return
        }
        val app = activity.app
        // Phases and notices come from whisper's and the download's threads.
        fun busy(text: String) = activity.runOnUiThread { activity.setBusy(text) }
        fun tell(text: String) = activity.runOnUiThread { activity.toast(text) }
        scope.launch {
            oneAtATime.withLock {
                try {
                    val model = Models.ALL.firstOrNull { it.key == quality } ?: Models.RECOMMENDED
                    if (!Models.isDownloaded(app, model)) {
                        busy(app.getString(R.string.phase_model, 0))
                        try {
                            Models.download(app, model) {
                                percent.intValue = it
                                busy(app.getString(R.string.phase_model, it))
                            }
                        } finally {
                            percent.intValue = -1
                        }
                    }
                    val uri = Uri.fromFile(File(episode.localPath))
                    val totalMs = lengthMs(app, uri).takeIf { it > 0 } ?: episode.durationMs
                    require(totalMs > 0) { "length of ${episode.localPath} unknown" }
                    // A new Passages for each window, so windows already done do not stay in memory.
                    fun window(fromMs: Long, ms: Long) = Passages(app, uri).read(fromMs * PER_MS, (ms * PER_MS).toInt())

                    val lines = ArrayList<Line>()
                    var spoken = language
                    val done = Voices.load(app).let { voices ->
                        try {
                            WhisperSession(Models.file(app, model).path, null, voices).use { session ->
                                busy(app.getString(R.string.phase_language))
                                val sample = minOf(DETECT_MS, totalMs)
                                val from = (totalMs / 2 - sample / 2).coerceAtLeast(0L)
                                session.run(window(from, sample), "auto", "") {} ?: return@use false
                                val heard = session.language()
                                if (language.isNotBlank() && heard != language) throw LanguageDoubt(heard, language)
                                spoken = heard

                                busy(app.getString(R.string.phase_transcribe, 0))
                                var at = 0L
                                while (at < totalMs) {
                                    val ms = minOf(WINDOW_MS, totalMs - at)
                                    val start = at
                                    val segments = session.run(window(start, ms), spoken, Prompts.of(spoken)) { p ->
                                        val shown = (start + ms * p.coerceIn(0, 100) / 100) * 100 / totalMs
                                        busy(app.getString(R.string.phase_transcribe, shown.toInt()))
                                    } ?: return@use false
                                    segments.mapTo(lines) {
                                        Line(start + it.startMs, start + it.endMs, it.text.trim(), newVoice = it.speakerChanged)
                                    }
                                    at += ms
                                }
                                true
                            }
                        } finally {
                            voices?.close()
                        }
                    }
                    // An aborted run saves nothing.
                    if (!done) return@withLock

                    busy(app.getString(R.string.phase_save))
                    val file = Transcripts.save(app, episode.id, spoken, lines)
                    // The saved file, shared through the app's FileProvider, is what "open the saved transcript" opens.
                    val saved = FileProvider.getUriForFile(app, "${app.packageName}.exports", file).toString()
                    app.store.updateEpisode(episode.id) {
                        it.copy(transcript = true, transcriptLanguage = spoken, transcriptUri = saved)
                    }
                    Shelf.send(app)
                } catch (doubt: LanguageDoubt) {
                    tell(app.getString(R.string.language_doubt) + " · " + app.getString(R.string.language_heard, spokenName(doubt.heard)))
                } catch (e: Throwable) {
                    // Also native failures: a missing library or a model that cannot be loaded.
                    tell(app.getString(R.string.error_transcription))
                } finally {
                    busy("")
                }
            }
        }
    }

    /** The length of the first audio track at [uri], 0 when the file does not say. */
    private fun lengthMs(app: App, uri: Uri): Long {
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(app, uri, null)
            (0 until ex.trackCount).map { ex.getTrackFormat(it) }
                .firstOrNull { (it.getString(MediaFormat.KEY_MIME) ?: "").startsWith("audio/") }
                ?.takeIf { it.containsKey(MediaFormat.KEY_DURATION) }
                ?.getLong(MediaFormat.KEY_DURATION)?.div(1000) ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            ex.release()
        }
    }
}
