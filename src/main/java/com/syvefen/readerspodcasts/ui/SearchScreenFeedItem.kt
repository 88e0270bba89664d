package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.data.Feed

/** A feed row in the search results; both its actions switch the view to the feed and go home. */
class SearchScreenFeedItem(val app: App, val feeds: State<List<Feed>>, val nav: Nav, val items: List<Feed>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val feed = items[i]
        // The store is read again only when feeds.value or the feed id changes, so other store
        // changes leave the count stale until then.
        val total = remember(feeds.value, feed.id) { app.store.unplayedCount(feed.id) }
        // Takes the first listed episode's publish time, or 0 when the feed has none.
        val latest = remember(feeds.value, feed.id) { app.store.episodesOf(feed.id).firstOrNull()?.published ?: 0L }
        FeedRow(
            feed,
            app,
            latest,
            total,
            { app.prefs.view = feed.id; nav.home() },
            { app.prefs.view = feed.id; nav.home() },
        )
    }
}
