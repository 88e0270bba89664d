/*
 * Fetches SponsorBlock skip segments for YouTube episodes and stores them on the episode. wanted
 * gates the lookup and requires skipSegments to be null, so a saved list, even an empty one, stops
 * later lookups. A null return saves nothing, and the episode can be tried again.
 */
package com.syvefen.readerspodcasts.net

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Lengths
import com.syvefen.readerspodcasts.data.SkipSegment
import com.syvefen.readerspodcasts.data.SponsorBlock

/** Looks the crowd up on SponsorBlock so adverts can be skipped before you reach them. */
object Sponsors {

    fun wanted(app: App, e: Episode) =
        app.prefs.settings.value.skipSponsors &&
            e.skipSegments == null &&
            e.mediaUrl.contains("youtube.com/") &&
            Lengths.videoId(e.mediaUrl) != null

    /** Persists whatever it finds, including nothing. */
    fun lookUp(app: App, e: Episode): List<SkipSegment>? {
        if (!wanted(app, e)) return null
        val id = Lengths.videoId(e.mediaUrl) ?: return null
        // Any exception from connecting, reading or parsing becomes null, so nothing is saved.
        val found = runCatching {
            val c = Net.open(SponsorBlock.url(id))
            try {
                when {
                    // A 404 is treated as no segments, and the empty list is saved.
                    c.responseCode == 404 -> emptyList()
                    // Returns null from lookUp itself, and the finally block still disconnects.
                    c.responseCode !in 200..299 -> return null
                    else -> SponsorBlock.parse(Net.body(c).bufferedReader().readText(), id)
                }
            } finally {
                runCatching { c.disconnect() }
            }
        }.getOrNull() ?: return null
        app.store.updateEpisode(e.id) { it.copy(skipSegments = found) }
        return found
    }
}
