package com.syvefen.readers.speech.whisper

import java.util.concurrent.atomic.AtomicBoolean

/**
 * One native whisper context; [run] transcribes a recording with it.
 */
class WhisperSession(modelPath: String, private val vadModelPath: String? = null, private val voices: Voices? = null) : AutoCloseable {
    private val ptr = WhisperLib.initContext(modelPath).also {
        require(it != 0L) { "cannot load $modelPath" }
    }

    /**
     * @param onProgress called every 500 ms with whisper's progress while the run lasts.
     * @return the segments, or null when the native run was aborted
     */
    fun run(pcm16k: FloatArray, language: String, prompt: String, onProgress: (Int) -> Unit): List<Segment>? {
        val done = AtomicBoolean(false)
        // The progress is polled on a separate thread while the native call blocks.
        val watcher = Thread {
            while (!done.get()) {
                onProgress(WhisperLib.progress())
                try { Thread.sleep(500) } catch (_: InterruptedException) { break }
            }
        }.apply { isDaemon = true; start() }
        return try {
            when (WhisperLib.fullTranscribe(ptr, preferredThreads(), language, prompt, vadModelPath, 250, pcm16k)) {
                // Code 1 means aborted and yields null. Any code other than 0 or 1 throws.
                1 -> null
                0 -> {
                    val segments = (0 until WhisperLib.segmentCount(ptr)).map { i ->
                        Segment(
                            startMs = WhisperLib.segmentT0(ptr, i) * 10L,
                            endMs = WhisperLib.segmentT1(ptr, i) * 10L,
                            // Surrounding whitespace is dropped; the joining and splitting of the text works without it.
                            text = WhisperLib.segmentText(ptr, i).trim(),
                        )
                    }
                    // If speaker marking throws, the unmarked segments are returned, so the
                    // transcript survives it.
                    voices?.let { model -> runCatching { model.mark(pcm16k, segments) }.getOrNull() ?: segments } ?: segments
                }
                else -> throw IllegalArgumentException("whisper failed")
            }
        } finally {
            done.set(true)
            // The interrupt wakes the watcher from its sleep, so it stops at once on every exit
            // path, thrown or not.
            watcher.interrupt()
        }
    }

    /** After a run whose language was "auto": the language whisper found. */
    fun language(): String = WhisperLib.detectedLanguage(ptr)

    override fun close() = WhisperLib.freeContext(ptr)
}
