/*
 * Binds an episode and a Nav so that each invocation calls the activity's open with both,
 * unchanged.
 */
package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode

internal class OpenEpisodeFromList(
    private val activity: MainActivity,
    private val episode: Episode,
    private val nav: Nav
) : () -> Unit {

    override fun invoke() {
        activity.open(
            episode = episode,
            nav = nav,
        )
    }
}
