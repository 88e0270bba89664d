package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.MutableState
import com.syvefen.readerspodcasts.data.Episode

/**
 * Stores this episode's id in rowMenu, which opens its menu; used by the flat lists.
 */
internal class MarkRowMenuFromList(
    private val episode: Episode,
    private val rowMenu: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        rowMenu.value = episode.id
    }
}
