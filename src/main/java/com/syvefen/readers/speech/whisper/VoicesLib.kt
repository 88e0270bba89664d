package com.syvefen.readers.speech.whisper

import com.syvefen.readers.speech.share.Cpu

internal object VoicesLib {
    /**
     * Loads the native library once, on first use, before any external call here.
     */
    init { Cpu.load("whisper") }

    @JvmStatic external fun initModel(bytes: ByteArray): Long
    /** Frames × the 7 powerset classes, in the class order of [Voices], or null on failure. */
    @JvmStatic external fun run(ptr: Long, pcm: FloatArray, offset: Int, n: Int): FloatArray?
    @JvmStatic external fun freeModel(ptr: Long)
}
