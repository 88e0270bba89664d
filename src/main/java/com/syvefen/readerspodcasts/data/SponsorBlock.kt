/*
 * The SponsorBlock service: the address asking for a video's skip segments, and the reading of its
 * answer. The base address can be changed with the system property readerspodcasts.sponsorblock.
 */
package com.syvefen.readerspodcasts.data

import java.net.URLEncoder
import org.json.JSONArray

/** Crowd-sourced segments (sponsor, self-promotion, interaction reminders) of YouTube videos. */
object SponsorBlock {

    private const val BASE = "https://sponsor.ajay.app"

    /** The categories asked for; each has its own "skipped" notice. */
    private const val CATEGORIES = "[\"sponsor\",\"selfpromo\",\"interaction\"]"

    /** The address of the segments of [videoId]. */
    fun url(videoId: String): String {
        val base = System.getProperty("readerspodcasts.sponsorblock") ?: BASE
        return base.trimEnd('/') + "/api/skipSegments?videoID=" + URLEncoder.encode(videoId, "UTF-8") +
            "&categories=" + URLEncoder.encode(CATEGORIES, "UTF-8")
    }

    /**
     * The segments in [json], an array of `{segment: [start, end] (seconds), category, UUID}`;
     * entries naming another video than [videoId] are left out.
     */
    fun parse(json: String, videoId: String): List<SkipSegment> {
        return objects(JSONArray(json)).mapNotNull { o ->
            if (o.has("videoID") && o.optString("videoID") != videoId) return@mapNotNull null
            val span = o.optJSONArray("segment") ?: return@mapNotNull null
            val start = (span.optDouble(0) * 1000).toLong()
            val end = (span.optDouble(1) * 1000).toLong()
            if (end <= start) return@mapNotNull null
            SkipSegment(start, end, o.optString("category"), o.optString("UUID"))
        }.sortedBy { it.startMs }
    }
}
