/*
 * Composes the main activity's UI: the bars, a polling loop that mirrors the media controller into
 * the ui state, and the screen for the navigator's current destination. On top come overlays for a
 * pending notice and a finished export. The loop lives as long as this composition does.
 */
package com.syvefen.readerspodcasts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.media3.common.Player
import com.syvefen.readerspodcasts.data.Exports
import com.syvefen.readerspodcasts.ui.AddScreen
import com.syvefen.readerspodcasts.ui.ChannelScreen
import com.syvefen.readerspodcasts.ui.HomeScreen
import com.syvefen.readerspodcasts.ui.MenuItem
import com.syvefen.readerspodcasts.ui.Notice
import com.syvefen.readerspodcasts.ui.PlayerScreen
import com.syvefen.readerspodcasts.ui.PreviewScreen
import com.syvefen.readerspodcasts.ui.ReadScreen
import com.syvefen.readerspodcasts.ui.Screen
import com.syvefen.readerspodcasts.ui.SearchScreen
import com.syvefen.readerspodcasts.ui.SettingsScreen
import com.syvefen.readerspodcasts.ui.TextMenu
import com.syvefen.readerspodcasts.ui.TextScreen
import kotlinx.coroutines.delay

@Composable
fun MainActivity.MainActivityContent(activity: MainActivity) {
    Bars()

    // Copies the controller's playback state into the UI every 250 ms.
    LaunchedEffect(Unit) {
        // The loop stops only when the effect's coroutine is cancelled as this leaves composition,
        // and a null controller just skips a tick.
        while (true) {
            controller?.let { p ->
                ui.mediaId = p.currentMediaItem?.mediaId ?: ""
                ui.playing = p.isPlaying
                // Buffering counts as waiting only while playback is wanted, so a paused player
                // that is buffering is not shown as waiting.
                ui.waiting = p.playWhenReady && p.playbackState == Player.STATE_BUFFERING
                ui.positionMs = p.currentPosition
                // Player.duration is negative while unknown, so that and zero both become 0L.
                ui.durationMs = p.duration.takeIf { it > 0 } ?: 0L
                // A skip is shown only for the current item and only for 6 s. One recorded at
                // 10_000 ms still shows at 15_999 and is gone at 16_000.
                ui.skipped = NowPlaying.skipped?.takeIf {
                    it.episodeId == ui.mediaId &&
                        System.currentTimeMillis() - it.at < 6_000
                }
            }
            // The 250 ms period bounds how stale position and state can get in the UI.
            delay(250)
        }
    }

    // Home, Search and Settings are matched as objects, and the other destinations are matched by
    // type so their payload can be read.
    when (val s = nav.current) {
        Screen.Home -> HomeScreen(nav, app, activity)
        Screen.Search -> SearchScreen(nav, app, activity)
        is Screen.Add -> AddScreen(
            nav, app, activity,
            s.initial
        )
        is Screen.Preview -> PreviewScreen(
            nav, app, activity,
            s.found
        )
        is Screen.Player -> PlayerScreen(
            nav, app, activity,
            s.id
        )
        is Screen.Text -> TextScreen(
            nav, app, activity,
            s.id
        )
        is Screen.Read -> ReadScreen(
            nav, app, activity,
            s.id
        )
        Screen.Settings -> SettingsScreen(nav, app, activity)
        is Screen.Channel ->
            ChannelScreen(
                nav, app, activity,
                s.id
            )
    }

    // Dismissing sets notice back to "".
    Notice(notice) { notice = "" }
    // exported holds a file name and MIME pair, and the menu stays up until it is dismissed, which
    // sets exported to null.
    exported?.let { (name, mime) ->
        val shareTitle = stringResource(R.string.share_export)
        TextMenu(
            stringResource(R.string.export_saved, name),
            listOf(
                MenuItem(shareTitle) {
                    // The share action reuses the title already resolved for the menu item.
                    Exports.share(activity, name, mime, shareTitle)
                },
            ),
            onDismiss = { exported = null },
        )
    }
}
