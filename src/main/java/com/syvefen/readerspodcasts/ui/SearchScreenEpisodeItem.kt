/*
 * Renders the episode at index i of items as an EpisodeRow; a tap passes that episode and nav to
 * activity.open.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode

/** An episode row in the search results; a long press opens its row menu. */
class SearchScreenEpisodeItem(
    val app: App,
    val activity: MainActivity,
    val nav: Nav,
    val rowMenu: MutableState<String?>,
    val items: List<Episode>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws here.
        val episode = items[i]
        // The false and true flags go straight to EpisodeRow; a long press only writes the episode
        // id into rowMenu.
        EpisodeRow(episode, app, activity, false, true, { activity.open(episode, nav) }, { rowMenu.value = episode.id })
    }
}
