/*
 * Fetches the next page of a channel's videos after those already loaded. It drops any video whose
 * watch link is already stored and passes the rest to the store as older episodes.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.episodeId
import com.syvefen.readerspodcasts.net.Extractor

// Lists up to 25 channel videos starting after the knownCount already loaded
// and stores the ones not yet present as older episodes. Yields the count
// reported by the store, or the failure.
class LoadOlderAdded(
    private val activity: MainActivity,
    private val feed: Feed,
    private val knownCount: Int,
) {
    /**
     * runCatching turns any exception from the listing or the store into a failed Result instead
     * of throwing it to the caller.
     */
    suspend operator fun invoke(): Result<Int> = runCatching {
        // The start passed is knownCount + 1, so with 40 episodes known the listing starts at 41
        // and asks for 25.
        val extra = Extractor.listChannel(activity, feed.url, knownCount + 1, 25)
        // Duplicates are found by comparing full watch URLs, so the filter below must build the
        // URL exactly as stored mediaUrl values are written.
        val present = activity.app.store.episodesOf(feed.id).map { it.mediaUrl }.toSet()
        activity.app.store.addOlder(
            feed.id,
            extra
                .filter { "https://www.youtube.com/watch?v=${it.videoId}" !in present }
                .map {
                    // Publish time is set to 0L, and the id comes from episodeId over the feed id
                    // and a yt:video: key.
                    Episode(
                        episodeId(feed.id, "yt:video:${it.videoId}"),
                        feed.id,
                        it.title,
                        0L,
                        mediaUrl = "https://www.youtube.com/watch?v=${it.videoId}",
                        durationMs = it.durationMs
                    )
                },
        )
    }
}
