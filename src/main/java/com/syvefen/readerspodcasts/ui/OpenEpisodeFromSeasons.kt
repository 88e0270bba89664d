/*
 * Holds an episode and a Nav; every invocation passes both to the activity's open, as
 * OpenEpisodeFromList does.
 */
package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode

internal class OpenEpisodeFromSeasons(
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
