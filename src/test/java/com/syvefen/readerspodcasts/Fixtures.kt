/*
 * Builders shared by the tests. Item describes one feed entry whose title and enclosure default
 * from its guid. rss renders items into an RSS 2.0 string with enclosure URLs of base plus path.
 * Served wraps a MockWebServer that looks up routes on every request, so routes can be added after
 * it starts. wav writes a 16-bit PCM tone file. The usual order is to create Served, put rss
 * output under a path built from its base, then serve audio under the enclosure paths.
 */
package com.syvefen.readerspodcasts

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File

/** One episode of a test feed. */
data class Item(
    val guid: String,
    val title: String = guid,
    val date: String = "Mon, 02 Jun 2025 08:00:00 GMT",
    val enclosure: String = "/$guid.wav",
    val duration: String = "",
    val season: Int = 0,
    val number: Int = 0,
)

/** An RSS 2.0 feed with iTunes fields; enclosures point at [base]. */
fun rss(title: String, base: String, vararg items: Item, author: String = "Ann Author") = """<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel>
<title>$title</title><itunes:author>$author</itunes:author><description>About $title</description>
${items.joinToString("\n") { i -> """<item><title>${i.title}</title><guid>${i.guid}</guid><pubDate>${i.date}</pubDate>
<enclosure url="$base${i.enclosure}" type="audio/wav" length="0"/>
${if (i.duration.isNotEmpty()) "<itunes:duration>${i.duration}</itunes:duration>" else ""}
${if (i.season > 0) "<itunes:season>${i.season}</itunes:season>" else ""}${if (i.number > 0) "<itunes:episode>${i.number}</itunes:episode>" else ""}</item>""" }}
</channel></rss>"""

/** A local server answering each path from [routes] (text or a file), 404 otherwise. */
class Served(val routes: MutableMap<String, Any> = mutableMapOf()) : AutoCloseable {
    /**
     * routes is read on every request, not copied at start, so later additions to it take effect.
     */
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // RecordedRequest.path includes any query string, so a route key must match path and
            // query exactly. A File is read again on each request. A stored MockResponse is
            // returned as the same object every time. Anything else, including an unlisted path,
            // gets a 404.
            override fun dispatch(request: RecordedRequest): MockResponse =
                when (val body = routes[request.path]) {
                    is String -> MockResponse().setBody(body)
                    is File -> MockResponse().setBody(Buffer().write(body.readBytes()))
                    is MockResponse -> body
                    else -> MockResponse().setResponseCode(404)
                }
        }
        start()
    }
    /**
     * server.url("") ends with "/", and trimming it keeps base + "/feed" to a single slash.
     */
    val base: String = server.url("").toString().trimEnd('/')
    fun url(path: String) = base + path
    override fun close() = server.shutdown()
}

/** A short WAV of a 440 Hz tone, [seconds] long, 16 kHz mono. */
fun wav(file: File, seconds: Double = 2.0): File {
    // Samples at 16 kHz: the default 2.0 s gives 32,000.
    val n = (16_000 * seconds).toInt()
    // A 44-byte header plus 2 bytes per sample. WAV stores its fields little-endian.
    val data = java.nio.ByteBuffer.allocate(44 + n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    // The RIFF size is 36 + data bytes, which is the file length minus 8. Then come a 16-byte fmt
    // chunk: PCM format 1, one channel, 16,000 Hz, a byte rate of 32,000 (16,000 × 2), block align
    // 2 and 16 bits per sample. After that the data chunk with its length.
    data.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(16_000).putInt(32_000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(n * 2)
    // Sample i is sin(2π·440·i/16000) scaled by 8000, well inside the 16-bit range.
    for (i in 0 until n) data.putShort((Math.sin(i * 2 * Math.PI * 440 / 16_000) * 8000).toInt().toShort())
    // The buffer was sized to be filled exactly, so array() is the whole file.
    file.writeBytes(data.array())
    return file
}
