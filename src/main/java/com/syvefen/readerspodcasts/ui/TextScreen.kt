/*
 * Shows the listen-and-read screen for one episode: it looks the episode up by id in the store's
 * flow, loads its parsed transcript and optional translation, and lays out playback controls above
 * a scrolling list of timed lines. The highlighted line follows a live position, which is read
 * from the activity's player state when the player holds this episode and from the episode's saved
 * position otherwise, and the list scrolls itself to that line. Tapping a timestamp or a tagged
 * link in the description seeks the player. An overflow menu leads to reading, sharing, opening a
 * saved transcript or transcribing again.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Transcripts

/* ---------- Text screen (listen + read) ---------- */
@Composable
fun TextScreen(nav: Nav, app: App, activity: MainActivity, id: String) {
    val context = LocalContext.current
    val colors = LocalColors.current
    val typo = LocalTypo.current
    val episodes by app.store.episodes.collectAsState()
    val episode = episodes.find { it.id == id }
    // Keyed on id, so switching to another episode resets the view to the original text; openMenu
    // has no key and keeps its value.
    var showTranslation by remember(id) { mutableStateOf(false) }
    var openMenu by remember { mutableStateOf(false) }

    BackHandler { nav.pop() }

    // When the id is no longer in the list, the screen pops itself once, and the early return
    // keeps the rest of the body from touching a null episode.
    if (episode == null) {
        LaunchedEffect(Unit) { nav.pop() }
        return
    }

    // Reloaded only when the transcript field or id changes; the second component of the result is
    // used as the original timed lines and may be null.
    val parsed = remember(episode.transcript, id) { Transcripts.load(context, id) }
    // A blank translation gives null, which also hides the Original/Translation toggle row below.
    val translated = remember(episode.translation, id) {
        if (episode.translation.isBlank()) null else Transcripts.loadTranslation(context, id, episode.translation)
    }
    val lines = if (showTranslation) translated else parsed?.second
    val listLines = lines.orEmpty()
    // Uses the live player position only when the player's media is this episode, so another
    // episode's playback never moves this highlight.
    val livePosition = if (activity.ui.mediaId == id) activity.ui.positionMs else episode.positionMs
    // Picks the last line that has started: with starts 0, 5000 and 12000 and a position of 7000,
    // indexOfLast gives 1. A position before the first start, or an empty list, gives -1, which is
    // coerced to 0.
    val current = remember(listLines, livePosition) {
        listLines.indexOfLast { it.startMs <= livePosition }.coerceAtLeast(0)
    }
    val listState = rememberLazyListState()
    // Re-runs when the highlight moves or the list is swapped, and is skipped while the user is
    // scrolling so it never fights a drag. runCatching swallows any exception, including the
    // cancellation that happens when a new key restarts the effect mid-animation.
    LaunchedEffect(current, listLines.size) {
        if (listLines.isEmpty() || listState.isScrollInProgress) return@LaunchedEffect
        runCatching {
            // The index is clamped to the last line and moved past the description item when there
            // is one; the negative pixel offset lands the target a little below the top edge
            // rather than flush against it.
            listState.animateScrollToItem(
                index = current.coerceAtMost(listLines.lastIndex) + if (episode.description.isNotBlank()) 1 else 0,
                scrollOffset = -200,
            )
        }
    }

    Page {
        Column(Modifier.fillMaxSize()) {
            ScreenTitle(
                title = episode.title,
                onBack = { nav.pop() },
                rightLabel = "⋯",
                onRight = { openMenu = true },
            )

            // The toggle row exists only when a translation loaded, so showTranslation can be
            // switched on only from here.
            if (translated != null) {
                Row(Modifier.fillMaxWidth()) {
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        Side(center = false) {
                            TwoLine(
                                "Original",
                                if (showTranslation) "Show original" else "Showing",
                                typo,
                                emphasize = !showTranslation,
                                onClick = { showTranslation = false },
                            )
                        }
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        Side(false) {
                            TwoLine(
                                "Translation",
                                if (showTranslation) "Showing" else "Show translation",
                                typo,
                                emphasize = showTranslation,
                                onClick = { showTranslation = true },
                            )
                        }
                    }
                }
                Rule()
            }

            // isCurrent means the player holds this episode. Waiting counts only when it is
            // not playing, so the label prefers Pause, then Loading, then Play.
            val isCurrent = activity.ui.mediaId == id
            val playing = isCurrent && activity.ui.playing
            val waiting = isCurrent && !playing && activity.ui.waiting

            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Side(center = false) {
                        // Skip amounts are in milliseconds and carry the id, so the player knows
                        // which episode they target.
                        TwoLine("Skip -30", "30 seconds", typo, onClick = { activity.skipBy(-30_000, id) })
                    }
                }
                Box(Modifier.weight(1.2f), contentAlignment = Alignment.TopStart) {
                    Side(false, center = false) {
                        TwoLine(
                            when {
                                playing -> "Pause"
                                waiting -> "Loading"
                                else -> "Play"
                            },
                            fmt(livePosition),
                            typo,
                            boldFirst = true,
                            onClick = { activity.playEpisode(id) },
                        )
                    }
                }
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Side(false) {
                        TwoLine("+30 fwd", "30 seconds", typo, onClick = { activity.skipBy(30_000, id) })
                    }
                }
            }
            Rule()

            // The notice appears above the list rather than replacing it, so the description item
            // can still show.
            if (lines.isNullOrEmpty()) {
                Small(
                    stringResource(R.string.no_text_yet),
                    Modifier.padding(horizontal = rowPadH, vertical = 16.dp),
                    maxLines = 4,
                )
            }

            LazyColumn(
                Modifier.weight(1f),
                state = listState,
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // The description becomes the list's first item whenever it is not blank.
                if (episode.description.isNotBlank()) {
                    item {
                        Row(Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 6.dp)) {
                            Column(Modifier.weight(1f)) {
                                Small("ABOUT THIS EPISODE", Modifier.padding(bottom = 3.dp))
                                // rememberSaveable keeps the expanded state across configuration
                                // changes. The link callback expects tags like "t90000", which
                                // seeks to 90000 ms. A tag whose remainder after "t" is not a
                                // number returns without seeking.
                                ExpandableText(
                                    episode.description,
                                    typo.reading.copy(color = colors.ink),
                                    rememberSaveable { mutableStateOf(false) },
                                    collapsedLines = 3,
                                ) { tag ->
                                    val ms = tag.removePrefix("t").toLongOrNull() ?: return@ExpandableText
                                    activity.seekTo(ms, episode.id)
                                }
                            }
                        }
                        Rule()
                    }
                }
                // Each row's index is compared with current, so exactly one row gets the active
                // background and stronger text.
                itemsIndexed(listLines) { index, line ->
                    val active = index == current
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(if (active) colors.page2 else colors.bg)
                            .padding(horizontal = rowPadH, vertical = 10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Only the timestamp is clickable: tapping it seeks to that line's start
                        // in this episode.
                        Text(
                            fmt(line.startMs),
                            style = typo.ui.copy(
                                color = if (active) colors.muted else colors.mutedSoft,
                                fontStyle = FontStyle.Italic,
                            ),
                            modifier = Modifier
                                .clickable { activity.seekTo(line.startMs, episode.id) }
                                .semantics(mergeDescendants = true) {
                                    role = Role.Button
                                    contentDescription = "Jump to ${fmt(line.startMs)}"
                                },
                        )
                        SP(rowPadH)
                        Text(
                            line.text,
                            style = typo.reading.copy(
                                color = if (active) colors.ink else colors.muted,
                                fontStyle = FontStyle.Normal,
                            ),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
            // An empty box padded by the navigation bar inset keeps the last lines from sitting
            // under the system bar.
            Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }

        // The menu is drawn inside Page after the column, so it overlays the screen until
        // onDismiss clears openMenu.
        if (openMenu) {
            TextMenu(
                title = episode.title,
                items = buildList {
                    // buildList is inline, so the composable stringResource calls run here during
                    // composition.
                    val readLabel = stringResource(R.string.read_transcript)
                    val readHint = stringResource(R.string.read_transcript_hint)
                    add(MenuItem(readLabel, readHint) {
                        // Popping before pushing replaces this screen with the Read screen instead
                        // of stacking it.
                        nav.pop()
                        nav.push(Screen.Read(episode.id))
                    })
                    val shareLabel = stringResource(R.string.share_transcript)
                    add(MenuItem(shareLabel) {
                        // The current toggle state is passed along, so the share follows whichever
                        // version the toggle is on.
                        activity.shareTranscript(episode, showTranslation)
                    })
                    // The open-saved entry is offered only when a saved transcript URI is present.
                    if (episode.transcriptUri.isNotBlank()) {
                        val openSaved = stringResource(R.string.open_transcript)
                        val openSavedHint = stringResource(R.string.transcript_saved)
                        add(MenuItem(openSaved, openSavedHint) {
                            activity.openTranscript(episode)
                        })
                    }
                    val transcribeAgain = stringResource(R.string.transcribe_again)
                    add(MenuItem(transcribeAgain) {
                        // This screen is popped first, and then the transcription request is
                        // started for the same episode.
                        nav.pop()
                        activity.askTranscribe(episode)
                    })
                },
                onDismiss = { openMenu = false }
            )
        }
    }
}
