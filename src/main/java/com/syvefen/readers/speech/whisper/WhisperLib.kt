/*
 * The JNI entry points of the native whisper library (libwhisper).
 */
package com.syvefen.readers.speech.whisper

import com.syvefen.readers.speech.share.Cpu

internal object WhisperLib {
    /**
     * Loads the native library once, on first use, before any external call here.
     */
    init { Cpu.load("whisper") }

    /** A context for the model file at [modelPath], 0 when it cannot be loaded. */
    @JvmStatic external fun initContext(modelPath: String): Long
    /** Percent done of the run in progress. */
    @JvmStatic external fun progress(): Int
    /**
     * Transcribes 16 kHz mono [pcm] in [language] ("auto" to detect it), after [prompt]; with a
     * [vadModelPath], only the speech it finds, at least [vadMinSpeechMs] long, is transcribed.
     * @return 0 when done, 1 when aborted, anything else on failure
     */
    @JvmStatic external fun fullTranscribe(
        ptr: Long, threads: Int, language: String, prompt: String, vadModelPath: String?, vadMinSpeechMs: Int, pcm: FloatArray,
    ): Int
    @JvmStatic external fun segmentCount(ptr: Long): Int
    /** Start of segment [i], in 10 ms units. */
    @JvmStatic external fun segmentT0(ptr: Long, i: Int): Long
    /** End of segment [i], in 10 ms units. */
    @JvmStatic external fun segmentT1(ptr: Long, i: Int): Long
    @JvmStatic external fun segmentText(ptr: Long, i: Int): String
    /** The language code of the last run. */
    @JvmStatic external fun detectedLanguage(ptr: Long): String
    @JvmStatic external fun freeContext(ptr: Long)
}

/** Threads for a run: one per core, between 1 and 4. */
fun preferredThreads(): Int = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)
