/*
 * This flavor's extractor, refusing. The "publique" build has no YouTube (BuildConfig.YOUTUBE is
 * false), so every member fails with the same refusal the Refresher gives a YouTube address; the
 * types are here so the callers shared with the other flavor compile unchanged.
 */
package com.syvefen.readerspodcasts.net

import android.content.Context
import com.syvefen.readerspodcasts.R

/** Video listings and descriptions: none in this flavor. */
object Extractor {

    /** One video of a channel listing. */
    data class Listed(val videoId: String, val title: String, val durationMs: Long)

    /** A video's show notes and length. */
    data class Described(val description: String, val durationMs: Long)

    /** Videos of a channel from [start] (1-based), at most [count]. Refused here. */
    fun listChannel(context: Context, channelUrl: String, start: Int, count: Int): List<Listed> = refuse()

    /** Updates the extractor; true when a newer one was installed. Refused here. */
    fun update(context: Context): Boolean = refuse()

    /** Show notes and length of the video at [url]. Refused here. */
    fun describe(context: Context, url: String): Described = refuse()

    private fun refuse(): Nothing = throw Refresher.Refused(R.string.youtube_not_here)
}
