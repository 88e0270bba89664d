/*
 * Works as a click callback that writes the feed's id into the shared menu state, replacing
 * whatever id was there.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.MutableState
import com.syvefen.readerspodcasts.data.Feed

// Opens the menu of the given feed.
private class FeedMenuClick(
    val feed: Feed,
    val feedMenu: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        feedMenu.value = feed.id
    }
}
