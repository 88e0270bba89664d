/*
 * Renders one feed row of a lazy search list by index. It derives the row's unplayed count and
 * newest release time from app.store and attaches open and settings actions.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.data.Feed

internal class SearchFeedItem(
    private val items: List<Feed>,
    private val app: App,
    private val nav: Nav,
    private val all: State<*>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val feed = items[index]
        // Recomputed whenever the full episode list changes
        val unplayed =
            remember(all.value, feed.id) {
                app.store.unplayedCount(feed.id)
            }
        val newestRelease =
            remember(all.value, feed.id) {
                // Takes the published time of the first episode that episodesOf returns; a feed
                // with no episodes gets 0L.
                app.store.episodesOf(feed.id).firstOrNull()?.published ?: 0L
            }
        // Both action objects are remembered per app, feed and nav, so the row keeps the same
        // instances across recompositions.
        FeedRow(feed, app, newestRelease, unplayed, remember(app, feed, nav) { OpenFeedAction(app, feed, nav) }, remember(app, feed, nav) { FeedSettingsAction(app, feed, nav) })
    }
}
