/*
 * Draws one lazy-list row with a hint explaining an empty list, choosing the text from the feed
 * list and the view name. When the caller reports no change and the composer can skip, it jumps to
 * the group end instead of redrawing. Otherwise it draws the Hint, wrapped in trace start and end
 * events only while tracing is on.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Feed

private class EmptyFeedsHint(
    private val view: String,
    private val feeds: State<List<Feed>>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {

        // Skip when nothing changed and the composer allows skipping
        if (changed and 17 != 16 || composer.skipping.not()) {

            if (isTraceInProgress()) {
                traceEventStart(
                    -194585451,
                    changed,
                    -1,
                    "com.syvefen.readerspodcasts.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Screens.kt:438)",
                )
            }

            Hint(
                text = when {
                    // The no-feeds text wins over every view: if homeScreenFeeds returns an empty
                    // list, even view "favourites" shows empty_no_feeds.
                    homeScreenFeeds(feeds = feeds).isEmpty() -> stringResource(
                        id = R.string.empty_no_feeds,
                    )

                    // View names are compared exactly, so "Favourites" falls through to the
                    // generic empty_feed text.
                    view == "favourites" -> stringResource(id = R.string.empty_favourites)
                    view == "downloaded" -> stringResource(id = R.string.empty_downloaded)
                    else -> stringResource(id = R.string.empty_feed)
                },
                composer = composer,
                `$changed` = 0,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
