package com.syvefen.readers.speech.whisper

import android.content.Context

/**
 * Who is speaking, as a flag on each segment whisper already found.
 *
 * pyannote segmentation-3.0 tells who talks where, not who is who, so it can only mark the spots
 * where another voice takes over. The call is made only at the boundaries whisper already put in
 * its own text, and only where a sentence ends or at least [GATE_MS] of silence lies between the
 * two segments.
 */
class Voices(
    /** Powerset logits, [CLASSES].size per frame, for the given number of samples of the audio from the given offset. */
    private val runner: (FloatArray, Int, Int) -> FloatArray,
    private val release: () -> Unit = {},
) : AutoCloseable {

    fun mark(pcm16k: FloatArray, segments: List<Segment>): List<Segment> {
        if (segments.size < 2) return segments
        val out = segments.toMutableList()
        for (i in 1 until segments.size) {
            val before = segments[i - 1]
            val after = segments[i]
            // Only ask the model where a sentence ends or a long enough pause lies between the two segments.
            val candidate = Paragraphs.endsSentence(before.text) || after.startMs - before.endMs >= GATE_MS
            if (!candidate) continue
            // Midpoint of the pause in samples. An end at 1000 ms and a next start at 1400 ms give
            // 2400 × 16000 / 2000 = 19200 samples, i.e. 1.2 s.
            val gap = ((before.endMs + after.startMs) * SAMPLE_RATE / 2000).toInt()
            // An undecided gap (null) leaves the segment unmarked.
            if (changeAt(pcm16k, gap) == true) out[i] = after.copy(speakerChanged = true)
        }
        return out
    }

    /**
     * A call on a gap, or null when there is too little audio around it or no voice on one of its sides.
     */
    fun changeAt(pcm16k: FloatArray, gap: Int): Boolean? {
        val a = maxOf(0, gap - WINDOW / 2)
        val b = minOf(pcm16k.size, a + WINDOW)
        // Near the end of the audio the window shrinks, and with under one second left no call is
        // made.
        if (b - a < SAMPLE_RATE) return null
        val frames = run(pcm16k, a, b)
        if (frames.isEmpty()) return null
        // Maps a sample offset to a frame index. The product is taken in Long so it cannot
        // overflow Int.
        fun frame(sample: Int): Int = ((sample - a).toLong() * frames.size / (b - a)).toInt()
        val before = dominant(frames, frame(maxOf(a, gap - MARGIN)), frame(gap)) ?: return null
        val after = dominant(frames, frame(gap), minOf(frames.size, frame(gap + MARGIN))) ?: return null
        // Both sides are read from the frames of one window, so their speaker indices can be
        // compared. Indices from separate runs could not.
        return before != after
    }

    private fun run(pcm16k: FloatArray, a: Int, b: Int): Array<BooleanArray> {
        val logits = runner(pcm16k, a, b - a)
        val n = logits.size / CLASSES.size
        return Array(n) { f ->
            val base = f * CLASSES.size
            // Only one class wins per frame: the argmax over the powerset classes.
            val best = (1 until CLASSES.size).fold(0) { m, k ->
                if (logits[base + k] > logits[base + m]) k else m
            }
            // Class 0 is the empty set, so a silent frame has no speaker active.
            BooleanArray(SPEAKERS) { s -> s in CLASSES[best] }
        }
    }

    /** The voice that is speaking most of the time within [first, last), null when there is none. */
    private fun dominant(frames: Array<BooleanArray>, first: Int, last: Int): Int? {
        val count = IntArray(SPEAKERS)
        // At least one frame is read even when first equals last, and none past the end.
        for (f in first until maxOf(last, first + 1).coerceAtMost(frames.size)) {
            for (s in 0 until SPEAKERS) if (frames[f][s]) count[s] += 1
        }
        // On a tie, maxBy keeps the lower speaker index.
        val best = count.indices.maxBy { count[it] }
        return if (count[best] > 0) best else null
    }

    override fun close() = release()

    companion object {
        const val FILE = "pyannote-segmentation-3.0.bin"

        /** Three speakers, as the model's powerset output covers them. */
        private const val SPEAKERS = 3
        private const val SAMPLE_RATE = 16000

        /** 10 seconds of context around a boundary. */
        private const val WINDOW = 10 * SAMPLE_RATE

        /** How much audio on each side of the boundary is compared. */
        private const val MARGIN = 2 * SAMPLE_RATE

        /** How long the pause between two segments must be for a call where no sentence ends. */
        private const val GATE_MS = 200L

        /** Every active-speaker combination that the powerset output can assume, in class order. */
        private val CLASSES = listOf(
            emptySet(), setOf(0), setOf(1), setOf(2),
            setOf(0, 1), setOf(0, 2), setOf(1, 2),
        )

        /**
         * The model from the assets, null when it is missing or cannot be loaded.
         */
        fun load(ctx: Context): Voices? = runCatching {
            fromBytes(ctx.assets.open(FILE).use { it.readBytes() })
        }.getOrNull()

        /**
         * The model from its bytes; fails when they are not the segmentation model.
         */
        fun fromBytes(bytes: ByteArray): Voices {
            val ptr = VoicesLib.initModel(bytes)
            // A zero handle means the native side rejected the bytes.
            require(ptr != 0L) { "not the segmentation model" }
            return Voices(
                runner = { pcm, from, n -> VoicesLib.run(ptr, pcm, from, n) ?: error("segmentation failed") },
                release = { VoicesLib.freeModel(ptr) },
            )
        }
    }
}
