/*
 * Searches public podcast directories for shows to follow: the iTunes Search API and fyyd, both
 * asked at once. The results are merged in order without the same feed twice, and the names of the
 * directories that failed come back with them so the Add screen can say so. Each directory's base
 * address can be pointed elsewhere with a system property (readerspodcasts.catalogue.itunes,
 * readerspodcasts.catalogue.fyyd), as runs and tests on this machine do with stubs/catalogue.
 */
package com.syvefen.readerspodcasts.net

import com.syvefen.readerspodcasts.HttpStatus
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/** The podcast directories. */
object Catalogue {

    /** A show as a directory lists it: its feed address, title, author and episode count. */
    data class Found(val url: String, val title: String, val author: String, val episodes: Int)

    /** What a search gave: the shows [found], and the names of the directories that [failed]. */
    data class Outcome(val found: List<Found>, val failed: List<String>)

    /** Results asked of each directory. */
    private const val LIMIT = 25

    /** A directory: the name the user sees, and its search. */
    private class Source(val name: String, val search: (String) -> List<Found>)

    private val sources = listOf(
        Source("Apple Podcasts", ::itunes),
        Source("fyyd", ::fyyd),
    )

    /**
     * The same feed under small differences of spelling gives the same key: no scheme, no "www.",
     * no trailing slash, lower case. A followed show is recognised by it.
     */
    fun key(url: String): String =
        url.trim().lowercase(Locale.ROOT)
            .replace(Regex("^[a-z][a-z0-9+.-]*://"), "")
            .removePrefix("www.")
            .trimEnd('/')

    /** Asks every directory for [query] at once; a blank query asks nothing. */
    suspend fun search(query: String): Outcome {
        val q = query.trim()
        if (q.isEmpty()) return Outcome(emptyList(), emptyList())
        val answers = withContext(Dispatchers.IO) {
            sources.map { s -> async { s.name to runCatching { s.search(q) } } }.awaitAll()
        }
        // In the directories' order, each feed once, as the first directory named it.
        val found = LinkedHashMap<String, Found>()
        for ((_, result) in answers) {
            result.getOrNull()?.forEach { found.putIfAbsent(key(it.url), it) }
        }
        return Outcome(found.values.toList(), answers.filter { it.second.isFailure }.map { it.first })
    }

    /** The iTunes Search API: GET {base}/search?media=podcast&term=… */
    private fun itunes(term: String): List<Found> {
        val base = System.getProperty("readerspodcasts.catalogue.itunes") ?: "https://itunes.apple.com"
        val url = base.toHttpUrl().newBuilder()
            .addPathSegment("search")
            .addQueryParameter("media", "podcast")
            .addQueryParameter("entity", "podcast")
            .addQueryParameter("term", term)
            .addQueryParameter("limit", LIMIT.toString())
            .build()
        val results = JSONObject(get(url)).getJSONArray("results")
        return (0 until results.length()).mapNotNull { i ->
            val o = results.getJSONObject(i)
            val feed = o.text("feedUrl")
            if (feed.isBlank()) null
            else Found(feed, o.text("collectionName"), o.text("artistName"), o.optInt("trackCount"))
        }
    }

    /** fyyd's API 0.2: GET {base}/search/podcast?term=… */
    private fun fyyd(term: String): List<Found> {
        val base = System.getProperty("readerspodcasts.catalogue.fyyd") ?: "https://api.fyyd.de/0.2"
        val url = base.toHttpUrl().newBuilder()
            .addPathSegments("search/podcast")
            .addQueryParameter("term", term)
            .addQueryParameter("count", LIMIT.toString())
            .build()
        val data = JSONObject(get(url)).optJSONArray("data") ?: return emptyList()
        return (0 until data.length()).mapNotNull { i ->
            val o = data.getJSONObject(i)
            val feed = o.text("xmlURL")
            if (feed.isBlank()) null
            else Found(feed, o.text("title"), o.text("author"), o.optInt("episode_count"))
        }
    }

    /** A string field, "" when missing or null (optString would give "null"). */
    private fun JSONObject.text(name: String): String = if (isNull(name)) "" else optString(name).trim()

    /** The body of a GET of [url]; a status outside 2xx fails with [HttpStatus]. */
    private fun get(url: HttpUrl): String =
        Net.http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) throw HttpStatus(r.code)
            r.body!!.string()
        }
}
