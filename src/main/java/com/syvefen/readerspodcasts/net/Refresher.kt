/*
 * Fetches podcast feeds and reads them. add follows an address, refreshAll fetches every followed
 * feed again, preview fetches a show without storing it and follow stores such a preview. An RSS
 * 2.0 feed with its iTunes fields becomes a Feed and its Episodes, with ids from data/Model.kt, so
 * a second fetch finds the same episodes and the store keeps what the user did with them. This
 * flavor has no YouTube: such an address is refused.
 */
package com.syvefen.readerspodcasts.net

import android.content.Context
import android.text.Html
import android.util.Xml
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.syvefen.readerspodcasts.Errors
import com.syvefen.readerspodcasts.HttpStatus
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Store
import com.syvefen.readerspodcasts.data.episodeId
import com.syvefen.readerspodcasts.data.feedId
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/** Following and refreshing podcast feeds. */
object Refresher {

    /** Refreshes in flight, read by Home to show its progress bar. */
    object Live {
        private val count = AtomicInteger()

        /** How many refreshes are running now (snapshot state). */
        var running by mutableIntStateOf(0)
            private set

        internal fun begin() { running = count.incrementAndGet() }
        internal fun end() { running = count.decrementAndGet() }
    }

    /** An address this build won't follow; [reasonRes] says why. */
    class Refused(@StringRes val reasonRes: Int) : Exception("refused")

    /** The address answered, but with something that is not an RSS feed. */
    class NotAFeed : IOException("not an RSS podcast feed")

    /** A feed as read: the show's own title, author and description, and its episodes. */
    class Parsed(
        val title: String,
        val author: String,
        val description: String,
        val episodes: List<Episode>,
    )

    /** A show fetched from [url] but not stored yet. */
    class Previewed(val url: String, val parsed: Parsed)

    /** At most this many feeds are fetched at once by [refreshAll]. */
    private const val AT_ONCE = 4

    /** Fetches the feed at [url] and follows it; the feed as stored, or the failure. */
    suspend fun add(context: Context, store: Store, url: String): Result<Feed> = attempt {
        val address = address(url)
        keep(store, address, fetch(address))
    }

    /** Fetches [url] without storing anything. */
    suspend fun preview(url: String): Result<Previewed> = attempt {
        val address = address(url)
        Previewed(address, fetch(address))
    }

    /** Follows a show already fetched by [preview], without fetching it again. */
    suspend fun follow(context: Context, store: Store, previewed: Previewed): Result<Feed> = attempt {
        keep(store, previewed.url, previewed.parsed)
    }

    /**
     * Fetches every followed feed again. New episodes are added and known ones keep their state;
     * a feed that fails keeps its episodes and records the failure in lastError.
     */
    suspend fun refreshAll(context: Context, store: Store) {
        Live.begin()
        try {
            val gate = Semaphore(AT_ONCE)
            withContext(Dispatchers.IO) {
                for (feed in store.feeds.value) {
                    launch { gate.withPermit { refresh(context, store, feed) } }
                }
            }
        } finally {
            Live.end()
        }
    }

    /** The host of [url] without "www.", or [url] itself when it has none. */
    fun hostOf(url: String): String {
        val u = url.trim()
        val host = runCatching { URI(if ("://" in u) u else "https://$u").host }.getOrNull()
        return host?.lowercase(Locale.ROOT)?.removePrefix("www.") ?: u
    }

    private suspend fun refresh(context: Context, store: Store, feed: Feed) {
        try {
            val parsed = fetch(address(feed.url))
            store.merge(
                feed.copy(
                    title = parsed.title.ifBlank { feed.title },
                    author = parsed.author.ifBlank { feed.author },
                    lastFetch = System.currentTimeMillis(),
                    lastError = "",
                ),
                parsed.episodes,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val text = Errors.known(context, e) ?: e.message ?: e.javaClass.simpleName
            store.updateFeed(feed.id) { it.copy(lastError = text) }
        }
    }

    /** Like runCatching, but a cancelled coroutine stays cancelled. */
    private suspend fun <T> attempt(block: suspend () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** The address to fetch for what was typed: trimmed, https when no scheme is given. */
    private fun address(raw: String): String {
        val u = raw.trim()
        require(u.isNotEmpty()) { "no address" }
        val host = hostOf(u)
        if (host == "youtube.com" || host.endsWith(".youtube.com") || host == "youtu.be") {
            throw Refused(R.string.youtube_not_here)
        }
        return if ("://" in u) u else "https://$u"
    }

    /** Stores [parsed] as the feed at [url]; the feed as the store now has it. */
    private suspend fun keep(store: Store, url: String, parsed: Parsed): Feed = withContext(Dispatchers.IO) {
        val id = feedId(url)
        val feed = Feed(id, url, parsed.title.ifBlank { hostOf(url) }, parsed.author,
            lastFetch = System.currentTimeMillis())
        store.merge(feed, parsed.episodes)
        store.feed(id) ?: feed
    }

    /** GETs [url] and reads it as a feed; a status outside 2xx fails with [HttpStatus]. */
    private suspend fun fetch(url: String): Parsed = withContext(Dispatchers.IO) {
        Net.http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) throw HttpStatus(r.code)
            parse(url, r.body!!.byteStream())
        }
    }

    // ---- RSS --------------------------------------------------------------------------------

    private const val ITUNES = "itunes.com/dtds/podcast-1.0.dtd"
    private const val CONTENT = "purl.org/rss/1.0/modules/content/"

    /** Reads an RSS 2.0 document fetched from [feedUrl]; anything else fails with [NotAFeed]. */
    internal fun parse(feedUrl: String, input: InputStream): Parsed {
        val p = Xml.newPullParser()
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        p.setInput(input, null)
        return try {
            readRss(p, feedId(feedUrl))
        } catch (e: XmlPullParserException) {
            throw NotAFeed()
        }
    }

    private fun readRss(p: XmlPullParser, feedId: String): Parsed {
        if (p.nextTag() != XmlPullParser.START_TAG || name(p) != "rss") throw NotAFeed()
        val channel = HashMap<String, String>()
        val episodes = ArrayList<Episode>()
        var sawChannel = false
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType != XmlPullParser.START_TAG) continue
            when {
                p.depth == 2 && name(p) == "channel" -> sawChannel = true
                p.depth == 3 && sawChannel && name(p) == "item" -> readItem(p, feedId)?.let { episodes += it }
                // Only the channel's own fields: the title of its image is not the show's.
                p.depth == 3 && sawChannel -> channel.putIfAbsent(name(p), readText(p))
            }
        }
        if (!sawChannel) throw NotAFeed()
        return Parsed(
            title = channel["title"].orEmpty(),
            author = channel["itunes:author"].orEmpty(),
            description = plain(first(channel, "description", "itunes:summary", "itunes:subtitle")),
            // The same guid twice would give two episodes one id.
            episodes = episodes.distinctBy { it.id },
        )
    }

    /** One item as an episode, or null when it has no enclosure to play. */
    private fun readItem(p: XmlPullParser, feedId: String): Episode? {
        val depth = p.depth
        val f = HashMap<String, String>()
        while (!(p.next() == XmlPullParser.END_TAG && p.depth == depth)) {
            if (p.eventType == XmlPullParser.END_DOCUMENT) throw NotAFeed()
            if (p.eventType != XmlPullParser.START_TAG) continue
            if (name(p) == "enclosure") {
                f.putIfAbsent("enclosure", p.getAttributeValue(null, "url").orEmpty().trim())
                f.putIfAbsent("type", p.getAttributeValue(null, "type").orEmpty().trim())
                f.putIfAbsent("length", p.getAttributeValue(null, "length").orEmpty().trim())
                readText(p)
            } else {
                f.putIfAbsent(name(p), readText(p))
            }
        }
        val media = f["enclosure"].orEmpty().ifBlank { return null }
        val guid = first(f, "guid", "enclosure", "link", "title")
        return Episode(
            id = episodeId(feedId, guid),
            feedId = feedId,
            title = f["title"].orEmpty(),
            published = date(f["pubDate"].orEmpty()),
            mediaUrl = media,
            mime = f["type"].orEmpty().ifBlank { "audio/*" },
            bytes = f["length"]?.toLongOrNull()?.coerceAtLeast(0) ?: 0L,
            durationMs = duration(f["itunes:duration"].orEmpty()),
            description = plain(first(f, "description", "content:encoded", "itunes:summary")),
            season = f["itunes:season"]?.trim()?.toIntOrNull() ?: 0,
            number = f["itunes:episode"]?.trim()?.toIntOrNull() ?: 0,
        )
    }

    /** The element's name, with "itunes:" or "content:" in front for those namespaces. */
    private fun name(p: XmlPullParser): String {
        val ns = p.namespace.orEmpty().lowercase(Locale.ROOT)
        return when {
            ns.isEmpty() -> p.name
            ns.endsWith(ITUNES) -> "itunes:" + p.name
            ns.endsWith(CONTENT) -> "content:" + p.name
            else -> "{$ns}" + p.name
        }
    }

    /** All the text inside the current element, which is read to its end; trimmed. */
    private fun readText(p: XmlPullParser): String {
        val depth = p.depth
        val text = StringBuilder()
        while (!(p.next() == XmlPullParser.END_TAG && p.depth == depth)) {
            if (p.eventType == XmlPullParser.END_DOCUMENT) throw NotAFeed()
            if (p.eventType == XmlPullParser.TEXT) text.append(p.text)
        }
        return text.toString().trim()
    }

    private fun first(fields: Map<String, String>, vararg names: String): String =
        names.firstNotNullOfOrNull { fields[it]?.takeIf { v -> v.isNotBlank() } }.orEmpty()

    /** Show notes as plain text: HTML is rendered down, plain text is kept as it is. */
    private fun plain(text: String): String {
        if (!Regex("<[a-zA-Z/!]|&[#a-zA-Z0-9]+;").containsMatchIn(text)) return text
        return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString()
            .replace("\uFFFC", "")
            .replace(Regex("\n{3,}"), "\n\n")
            .trim()
    }

    /**
     * The RFC 822 forms feeds use, then ISO 8601 for the odd feed that has it. "yy" reads a
     * four-digit year as it is and a two-digit one as the year within 80 years before and 20 after
     * now.
     */
    private val dateForms = listOf(
        "d MMM yy HH:mm:ss Z",
        "d MMM yy HH:mm Z",
        "d MMM yy HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd",
    )

    /** A pubDate in epoch ms, or 0 when it can't be read. */
    internal fun date(text: String): Long {
        val t = text.trim().replace(Regex("\\s+"), " ")
            .replace(Regex("^[A-Za-z]+, ?"), "")          // the day's name
            .replace(Regex(" (UT|Z)$"), " GMT")
        for (form in dateForms) {
            val f = SimpleDateFormat(form, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            runCatching { f.parse(t) }.getOrNull()?.let { return it.time }
        }
        return 0L
    }

    /** itunes:duration as ms: "hh:mm:ss", "mm:ss" or seconds; 0 when it can't be read. */
    internal fun duration(text: String): Long {
        if (text.isBlank()) return 0L
        var seconds = 0.0
        for (part in text.trim().split(":")) {
            seconds = seconds * 60 + (part.trim().toDoubleOrNull() ?: return 0L)
        }
        return (seconds * 1000).toLong().coerceAtLeast(0)
    }
}
