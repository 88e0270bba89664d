/*
 * Draws the app's UI from the activity's shared state. A loop copies the media controller's
 * current item, play state, position and duration into owner.ui every 250 ms. The screen matching
 * owner.nav.current is drawn, and a notice and an export menu sit over it. Each overlay shows only
 * while its field on owner is set, and closing it clears that field.
 */
package com.syvefen.readerspodcasts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.data.Exports
import com.syvefen.readerspodcasts.ui.AddScreen
import com.syvefen.readerspodcasts.ui.HomeScreen
import com.syvefen.readerspodcasts.ui.MenuItem
import com.syvefen.readerspodcasts.ui.Notice
import com.syvefen.readerspodcasts.ui.PlayerScreen
import com.syvefen.readerspodcasts.ui.Screen
import com.syvefen.readerspodcasts.ui.SearchScreen
import com.syvefen.readerspodcasts.ui.SettingsScreen
import com.syvefen.readerspodcasts.ui.TextMenu
import com.syvefen.readerspodcasts.ui.TextScreen
import kotlinx.coroutines.delay

/** The app's content: the current screen, notices and the export menu. [activity] is passed to the screens and used for sharing. */
@Composable
fun MainContent(owner: MainActivity, activity: MainActivity) { owner.Bars()

    // Refreshes the visible playback state every 250 ms.
    LaunchedEffect(Unit) {
        while (true) {
            // While there is no controller, owner.ui keeps its last values and the loop just waits
            // again.
            owner.controller?.let { c ->
                owner.ui.mediaId = c.currentMediaItem?.mediaId ?: ""
                owner.ui.playing = c.isPlaying
                owner.ui.positionMs = c.currentPosition
                // A duration of zero or less, such as -1, is stored as 0.
                owner.ui.durationMs = c.duration.takeIf { it > 0 } ?: 0
            }
            delay(250)
        }
    }

    when (val s = owner.nav.current) {
        Screen.Home -> HomeScreen(owner.nav, owner.app, activity)
        Screen.Search -> SearchScreen(owner.nav, owner.app, activity)
        is Screen.Add -> AddScreen(owner.nav, owner.app, activity, s.initial)
        is Screen.Player -> PlayerScreen(owner.nav, owner.app, activity, s.id)
        is Screen.Text -> TextScreen(owner.nav, owner.app, activity, s.id)
        Screen.Settings -> SettingsScreen(owner.nav, owner.app, activity)
    }
    Notice(owner.notice) { owner.notice = "" }
    // The export menu shows only while owner.exported holds a name and text pair. Closing it sets
    // the pair to null, which hides the menu.
    owner.exported?.let { (name, text) ->
        val saved = stringResource(R.string.export_saved, name)
        val share = stringResource(R.string.share_export)
        TextMenu(saved, listOf(MenuItem(share) { Exports.share(activity, name, text, share) })) { owner.exported = null }
    } }
