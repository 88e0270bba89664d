/*
 * Click action that marks one feed's menu as open by storing its id in shared Compose state.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.MutableState

import com.syvefen.readerspodcasts.data.Feed

internal class SetFeedMenuAction(
    private val feed: Feed,
    private val feedMenu: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Readers of this state see the new id when they next recompose.
        feedMenu.value = feed.id
    }
}
