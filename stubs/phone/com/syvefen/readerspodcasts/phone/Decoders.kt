/*
 * The phone's audio decoders for Robolectric's MediaExtractor and MediaCodec shadows: each
 * downloaded WAV episode gets, under its file Uri, one audio/raw track holding its PCM samples,
 * and audio/raw decodes by copying, so the app's decoding code runs as it does on a device.
 */
package com.syvefen.readerspodcasts.phone

import android.media.MediaFormat
import android.net.Uri
import com.syvefen.readerspodcasts.App
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** What the device would decode from the episodes' files; Robolectric clears it after each test. */
class Decoders(private val app: App) {
    private val known = HashSet<String>()

    init {
        val copy = ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) }
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, copy)
    }

    /** Registers the files of the episodes downloaded since the last call. */
    fun add() {
        for (e in app.store.episodes.value) {
            if (!e.downloaded || !known.add(e.localPath)) continue
            val file = File(e.localPath)
            if (file.exists()) wav(file)
        }
    }

    /** A 16-bit PCM WAV file as one track of its samples; other files get no track. */
    private fun wav(file: File) {
        val b = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        if (b.remaining() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return
        var rate = 0; var channels = 0; var at = 12
        while (at + 8 <= b.limit()) {
            val size = b.getInt(at + 4)
            when (b.getInt(at)) {
                0x20746d66 -> { channels = b.getShort(at + 10).toInt(); rate = b.getInt(at + 12) } // "fmt "
                0x61746164 -> { // "data"
                    val n = minOf(size, b.limit() - at - 8)
                    val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels)
                    format.setLong(MediaFormat.KEY_DURATION, n / (2L * channels) * 1_000_000 / rate)
                    val source = DataSource.toDataSource(app, Uri.fromFile(file))
                    ShadowMediaExtractor.addTrack(source, format, b.array().copyOfRange(at + 8, at + 8 + n))
                    return
                }
            }
            at += 8 + size + (size and 1)
        }
    }
}
