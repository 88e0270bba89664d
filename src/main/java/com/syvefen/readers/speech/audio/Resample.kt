/*
 * Sample-rate conversion of mono audio by linear interpolation.
 */
package com.syvefen.readers.speech.audio

/**
 * Changes the sample rate of [Pcm] audio.
 */
object Resample {
    /**
     * [pcm] at [rate] samples per second. Each output sample is read between the two input samples
     * around its time; the same rate returns [pcm] itself.
     */
    fun to(pcm: Pcm, rate: Int): Pcm {
        if (pcm.rate == rate) return pcm
        if (pcm.samples.isEmpty()) return Pcm(pcm.samples, rate)
        val src = pcm.samples
        // 44100 samples at 44100 Hz give 16000 samples at 16 kHz.
        val n = (src.size.toLong() * rate / pcm.rate).toInt()
        val step = pcm.rate.toDouble() / rate
        val out = FloatArray(n) { i ->
            val at = i * step
            val i0 = at.toInt().coerceAtMost(src.size - 1)
            val i1 = minOf(i0 + 1, src.size - 1)
            val frac = (at - i0).toFloat()
            src[i0] + (src[i1] - src[i0]) * frac
        }
        return Pcm(out, rate)
    }
}
