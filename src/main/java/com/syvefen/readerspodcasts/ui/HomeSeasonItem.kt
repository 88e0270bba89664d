/*
 * Draws a season row whose toggle adds or removes its season in nav's open-season set for the
 * feed.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Seasons

@Composable
internal fun HomeSeasonItem(
    shelf: Seasons.Shelf,
    isOpen: Boolean,
    nav: Nav,
    feed: Feed,
    open: Set<Int>,
) {
    SeasonRow(shelf, open = isOpen,
        // Opens or shuts this season in the feed's set of open seasons.
        toggle = remember(nav, feed, isOpen, open, shelf) {
            {
                // Replaces the entry with a new set built from open: with {1, 2}, shutting season
                // 2 stores {1}.
                nav.openSeasons[feed.id] =
                    if (isOpen) open - shelf.season
                    else open + shelf.season
            }
        })
}
