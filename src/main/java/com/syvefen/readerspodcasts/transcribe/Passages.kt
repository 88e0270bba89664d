/*
 * Decodes a window of the audio track at a Uri into 16 kHz mono floats and keeps each result in
 * memory, keyed by start sample and length. read serves a kept result or calls decode. decode
 * picks the first audio track, seeks to the preceding sync frame and feeds compressed samples to a
 * MediaCodec. It drops decoded frames before the target time, averages the channels into mono,
 * then resamples and copies into an array of the requested length.
 */
package com.syvefen.readerspodcasts.transcribe

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.syvefen.readers.speech.audio.FloatList
import com.syvefen.readers.speech.audio.Pcm
import com.syvefen.readers.speech.audio.Resample
import java.nio.ByteOrder

/**
 * Re-reads exact windows of speech out of the shared audio.
 *
 * Given a time and a length, it decodes just those samples. Each request is
 * kept in memory, so repeating it does not decode again.
 */
class Passages(private val ctx: Context, private val uri: Uri) {
    // Requests are keyed by their address, and cheap to repeat.
    private val kept = HashMap<Pair<Long, Int>, FloatArray>()

    /** 16 kHz mono floats, exactly [n] long, starting at sample [at]. */
    fun read(at: Long, n: Int): FloatArray =
        kept.getOrPut(at to n) { decode(at, n) }

    /**
     * The result starts as zeros, so any part that is never decoded stays 0f: the whole array when
     * there is no audio track, or its tail when the file ends early.
     */
    private fun decode(at: Long, n: Int): FloatArray {
        val out = FloatArray(n)
        val ex = MediaExtractor()
        try {
            ex.setDataSource(ctx, uri, null)
            var track = -1
            for (i in 0 until ex.trackCount) {
                val f = ex.getTrackFormat(i)
                if ((f.getString(MediaFormat.KEY_MIME) ?: "").startsWith("audio/")) { track = i; break }
            }
            if (track < 0) return out
            ex.selectTrack(track)
            val fmt = ex.getTrackFormat(track)

            // Seek to the sync frame at or before the window: codecs cannot start
            // on an arbitrary frame.
            val sttRate = 16_000L
            // Converts a 16 kHz sample index to microseconds; at = 32000 gives 2,000,000 µs.
            val targetUs = at * 1_000_000L / sttRate
            ex.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            val codec = MediaCodec.createDecoderByType(fmt.getString(MediaFormat.KEY_MIME)!!)
            try {
                codec.configure(fmt, null, null, 0)
                codec.start()
            } catch (e: Exception) {
                codec.release(); throw e
            }

            // These start from the track format and are replaced if the codec reports a new output
            // format; 16-bit PCM is assumed when no encoding key is present.
            var sr = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var ch = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var pcmEnc = if (fmt.containsKey(MediaFormat.KEY_PCM_ENCODING)) fmt.getInteger(MediaFormat.KEY_PCM_ENCODING)
                else AudioFormat.ENCODING_PCM_16BIT
            val list = FloatList(65536)
            val info = MediaCodec.BufferInfo()
            var sawIn = false; var stalls = 0
            try { while (true) {
                // Decode what we need plus a tenth of a second of margin.
                val srLong = sr.toLong()
                // Stops once source-rate samples cover the window plus 100 ms, or after 200 empty
                // polls following end of input; n = 16000 at 44100 Hz needs 44100 + 4410 = 48510
                // samples.
                if (list.size >= n * srLong / sttRate + sr / 10 || stalls >= 200) break
                if (!sawIn) {
                    val i = codec.dequeueInputBuffer(10_000)
                    if (i >= 0) {
                        val b = codec.getInputBuffer(i)!!
                        val count = ex.readSampleData(b, 0)
                        // A negative count means the extractor is exhausted, so one empty
                        // end-of-stream buffer is queued and input stops.
                        if (count < 0) { codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM); sawIn = true }
                        else { codec.queueInputBuffer(i, 0, count, ex.sampleTime, 0); ex.advance() }
                    }
                }
                val o = codec.dequeueOutputBuffer(info, 10_000)
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val nf = codec.outputFormat
                    sr = nf.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    ch = nf.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    if (nf.containsKey(MediaFormat.KEY_PCM_ENCODING)) pcmEnc = nf.getInteger(MediaFormat.KEY_PCM_ENCODING)
                } else if (o >= 0) {
                    val pb = codec.getOutputBuffer(o)!!
                    pb.position(info.offset); pb.limit(info.offset + info.size)
                    pb.order(ByteOrder.nativeOrder())
                    // Samples before the window are backing up to the sync frame.
                    var skipSamples = (((targetUs - info.presentationTimeUs).coerceAtLeast(0)) * srLong / 1_000_000L).toInt()
                    if (pcmEnc == AudioFormat.ENCODING_PCM_FLOAT) {
                        val fb = pb.asFloatBuffer(); val frames = fb.remaining() / ch
                        // The channels of each frame are summed, and skipped frames still consume
                        // their samples, which keeps the buffer aligned.
                        for (i in 0 until frames) { var s = 0f; for (k in 0 until ch) s += fb.get(); if (skipSamples > 0) { skipSamples--; continue }
                            list.add(s / ch) }
                    } else {
                        val sb = pb.asShortBuffer(); val frames = sb.remaining() / ch
                        // 16-bit samples are scaled by 1/32768 into about -1..1 before averaging.
                        for (i in 0 until frames) { var s = 0f; for (k in 0 until ch) s += sb.get() / 32768f; if (skipSamples > 0) { skipSamples--; continue }
                            list.add(s / ch) }
                    }
                    codec.releaseOutputBuffer(o, false)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                    // Only a delivered buffer resets the stall count.
                    stalls = 0
                } else if (sawIn) stalls++
            } } finally { runCatching { codec.stop() }; codec.release() }

            // Resample what was gathered to 16 kHz and cut to exactly what was asked.
            val all = Resample.to(Pcm(list.toArray(), sr), sttRate.toInt()).samples
            // A shorter resampled result leaves the rest of out at zero, and a longer one is cut
            // at n.
            all.copyInto(out, 0, 0, kotlin.math.min(n, all.size))
        } finally {
            // Runs on every path, including the early return when no audio track is found.
            ex.release()
        }
        return out
    }
}
