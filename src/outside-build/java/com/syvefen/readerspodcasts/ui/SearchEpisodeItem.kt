/*
 * Renders one episode row of a lazy search list by index. EpisodeRow receives a play action and a
 * menu toggle that records this episode in the shared rowMenu state.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode

internal class SearchEpisodeItem(
    private val items: List<Episode>,
    private val app: App,
    private val activity: MainActivity,
    private val nav: Nav,
    private val rowMenu: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val episode = items[index]
        // The play action is rebuilt only when activity, episode or nav changes. The toggle is
        // keyed on episode alone because rowMenu comes fixed from the constructor.
        EpisodeRow(episode, app, activity, false, true, remember(activity, episode, nav) { EpisodePlayAction(activity, episode, nav) }, remember(episode) { SearchEpisodeRowMenuToggle(episode, rowMenu) })
    }
}
