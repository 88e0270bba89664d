/*
 * Collects the episode list and plays a pending episode once it is downloaded, acting on each
 * request at most once.
 */
package com.syvefen.readerspodcasts

import androidx.lifecycle.Lifecycle
import com.syvefen.readerspodcasts.data.Episode
import kotlinx.coroutines.flow.FlowCollector

/** Waits for the episode named in playWhenFetched to show up downloaded.
 *   The wait is then cleared, but playback only starts while the activity
 *   is resumed. */
class PlayWhenFetchedCollector(private val activity: MainActivity) : FlowCollector<List<Episode>> {
    override suspend fun emit(value: List<Episode>) {
        val wantId = activity.playWhenFetched ?: return
        val episode = value.firstOrNull { it.id == wantId } ?: return
        // If it is not yet downloaded, playWhenFetched is kept so a later emission can try again.
        if (!episode.downloaded) return
        // This is cleared before the resume check, so a request that completes while the activity
        // is not resumed is dropped, not deferred.
        activity.playWhenFetched = null
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.play(episode)
        }
    }
}
