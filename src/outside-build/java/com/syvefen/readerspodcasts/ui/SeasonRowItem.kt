/*
 * Draws a SeasonRow for one shelf and lets it toggle whether that season is open for a feed. Open
 * seasons are stored in nav.openSeasons under the feed id. A toggle writes a new set computed from
 * the open set captured at construction, not from whatever is stored when the tap happens. isOpen
 * is used as given, not derived from open. Drawing is skipped when the caller reports no change
 * and the composer can skip.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Seasons

private class SeasonRowItem(
    private val shelf: Seasons.Shelf,
    private val isOpen: Boolean,
    private val nav: Nav,
    private val feed: Feed,
    private val open: Set<Int>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {

        if (changed and 17 != 16 || composer.skipping.not()) {

            if (isTraceInProgress()) {
                traceEventStart(
                    157304287,
                    changed,
                    -1,
                    "com.syvefen.readerspodcasts.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Screens.kt:453)",
                )
            }
            val shelf0 = shelf
            val isOpen0 = isOpen

            SeasonRow(
                shelf = shelf0,
                isOpen = isOpen0,
                // Collapse the season when open, expand it otherwise
                toggle = {
                    nav.openSeasons[feed.id] = when {
                        // Example: with open {1, 3}, tapping open season 3 stores {1}, while
                        // tapping closed season 2 stores {1, 2, 3}.
                        isOpen -> open - shelf.season
                        else -> open + shelf.season
                    }
                },
                composer = composer,
                `$changed` = Seasons.Shelf.`$stable`,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
