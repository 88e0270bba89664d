/*
 * The player: the episode asked for, or else the one in the player, with its channel, where it
 * stands, and the controls (back 5 s, play/pause, forward 10 s and 30 s). The seeks act only while
 * this episode is the one loaded; play starts it when it is not. A row leads to reading along when
 * it has a transcript.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.clock

/** The player for episode [id], or for the episode playing when [id] is null. */
@Composable
fun PlayerScreen(nav: Nav, app: App, activity: MainActivity, id: String?) {
    val settings by app.prefs.settings.collectAsState()
    val episodes by app.store.episodes.collectAsState()
    val feeds by app.store.feeds.collectAsState()
    val episode = episodes.find { it.id == (id ?: activity.ui.mediaId) }
    val haptic = LocalHapticFeedback.current
    // A short buzz on every control tap, when the setting asks for it.
    val tick = remember(settings.haptics, haptic) {
        { if (settings.haptics) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
    }
    val tapped = remember { mutableStateOf(false) }

    Page {
        Column(Modifier.fillMaxSize()) {
            val feed = episode?.let { e -> feeds.find { it.id == e.feedId } }
            ScreenTitle(feed?.title.orEmpty(), onBack = { nav.pop() })
            if (episode == null) {
                Hint(stringResource(R.string.widget_empty))
            } else {
                // The player's own position and length while it holds this episode, else the
                // saved ones.
                val current = activity.ui.mediaId == episode.id
                val position = if (current) activity.ui.positionMs else episode.positionMs
                val duration = if (current && activity.ui.durationMs > 0) activity.ui.durationMs else episode.durationMs
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
                    T(episode.title, Modifier.padding(horizontal = rowPadH), textAlign = TextAlign.Start)
                    Small(
                        if (duration > 0) clock(position) + " / " + clock(duration) else clock(position),
                        Modifier.padding(horizontal = rowPadH, vertical = 8.dp),
                    )
                    Row(Modifier.fillMaxWidth().padding(horizontal = rowPadH / 2, vertical = 12.dp)) {
                        Box(Modifier.weight(1f)) { Back5Button(tick, current, activity) }
                        Box(Modifier.weight(1.4f)) {
                            PlayPauseButton(
                                current && activity.ui.playing,
                                current && activity.ui.waiting,
                                tick, tapped, current, activity, episode,
                            )
                        }
                        Box(Modifier.weight(1f)) { Fwd10Button(tick, current, activity) }
                        Box(Modifier.weight(1f)) { PlayerScreenForwardButton(tick, current, activity)() }
                    }
                    if (episode.transcript) {
                        TextRow(
                            stringResource(R.string.read_text),
                            detail = stringResource(R.string.read_text_hint),
                        ) { nav.push(Screen.Text(episode.id)) }
                    }
                }
            }
            Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }
}
