/*
 * Picks out YouTube episodes whose duration is still 0 and matches them to an extractor listing by
 * the video id parsed from their media address. The result of fromListing maps episode ids to
 * durations from the listing. lackingOneByOne narrows the same selection by leaving out shorts.
 */
package com.syvefen.readerspodcasts.data

import com.syvefen.readerspodcasts.net.Extractor

/**
 * Finds YouTube episodes that still lack a duration and fills their lengths
 * in from an extractor listing.
 */
object Lengths {
    /** Marker for a length that is not known. */
    const val UNKNOWN = -1L

    /** The video id after `?v=`/`&v=`, `/shorts/` or `youtu.be/` in [url], or null. */
    fun videoId(url: String): String? =
        Regex("[?&]v=([\\w-]+)|/shorts/([\\w-]+)|youtu\\.be/([\\w-]+)")
            .find(url)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }

    /** YouTube episodes whose duration is still 0. */
    fun lacking(episodes: List<Episode>): List<Episode> =
        episodes.filter { it.durationMs == 0L && it.mediaUrl.contains("youtube.com/") }

    /** Like [lacking], but without shorts. */
    fun lackingOneByOne(episodes: List<Episode>): List<Episode> =
        lacking(episodes).filterNot { it.isShort() }

    /** Durations of the [lacking] episodes as stated in [listed], keyed by episode id. */
    fun fromListing(episodes: List<Episode>, listed: List<Extractor.Listed>): Map<String, Long> {
        // Entries with a duration of 0 or less are dropped, so they can never fill in a length;
        // when two entries share a video id, associate keeps the later one.
        val known = listed.filter { it.durationMs > 0 }.associate { it.videoId to it.durationMs }
        // Only lacking episodes are looked up, so a known duration is never overwritten; e.g. a
        // media address ending in watch?v=abc, with abc listed at 90000, gives that episode's id
        // mapped to 90000.
        return lacking(episodes).mapNotNull { ep -> known[videoId(ep.mediaUrl)]?.let { ep.id to it } }.toMap()
    }
}
