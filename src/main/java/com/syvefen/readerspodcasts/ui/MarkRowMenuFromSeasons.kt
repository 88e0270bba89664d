package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.MutableState
import com.syvefen.readerspodcasts.data.Episode

/**
 * Passes this episode's id to setHomeScreenRowMenu from the season list.
 */
private class MarkRowMenuFromSeasons(
    private val episode: Episode,
    private val rowMenu: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        setHomeScreenRowMenu(rowMenu, episode.id)
    }
}
