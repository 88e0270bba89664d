/*
 * Opens the row menu for one episode by writing that episode's id into the shared rowMenu state.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.MutableState
import com.syvefen.readerspodcasts.data.Episode

internal class MarkRowMenuFromSearch(
    private val episode: Episode,
    private val rowMenu: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        rowMenu.value = episode.id
    }
}
