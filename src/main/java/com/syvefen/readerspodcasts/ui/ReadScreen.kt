/*
 * Shows one episode's transcript as a scrollable list of selectable paragraphs. The episode is
 * found by id in the store's episode flow. The original text is always loaded through Transcripts.
 * A translation is loaded only when the episode's translation field is not blank, and a toggle
 * chooses which one is split into paragraphs. The back gesture and a missing episode both pop
 * navigation. A menu can move to the Text screen, share the transcript in the shown language, or
 * open the saved transcript.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Transcripts

/** Vertical reading view of an episode's transcript, split into paragraphs. */
@Composable
fun ReadScreen(nav: Nav, app: App, activity: MainActivity, id: String) {
    val ctx = LocalContext.current
    val t = LocalTypo.current
    val episodes by app.store.episodes.collectAsState()
    val episode = episodes.firstOrNull { it.id == id }
    // Keyed on id, so opening a different episode resets the view to the original text; menuOpen
    // is not keyed and keeps its value.
    var useTranslation by remember(id) { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }

    BackHandler { nav.pop() }

    // When no episode matches the id, the pop runs once from a LaunchedEffect rather than during
    // composition. The early return keeps the code below from ever reading a null episode.
    if (episode == null) { LaunchedEffect(Unit) { nav.pop() }; return }

    // Original text (for the toggle) always; translation when present.
    val originalParas = remember(episode.transcript, id) {
        // Keyed on episode.transcript so the text reloads when that field changes; only the second
        // element of the loaded pair is used, and a null load gives an empty list.
        Transcripts.load(ctx, id)?.second ?: emptyList()
    }
    val translationParas = remember(episode.translation, id) {
        // A null here means no translation exists, which hides the toggle row further down.
        if (episode.translation.isBlank()) null
        else Transcripts.loadTranslation(ctx, id, episode.translation)
    }
    val paras = remember(originalParas, translationParas, useTranslation) {
        val src = if (useTranslation) (translationParas ?: emptyList()) else originalParas
        // Splits on blank lines, counting whitespace-only lines as blank: "A\n  \nB\n\n" gives
        // "A", "B", and a trailing empty piece that the filter drops. With the toggle on and no
        // translation, the source falls back to an empty list.
        Transcripts.asText(src).split(Regex("\n\\s*\n")).map { it.trim() }.filter { it.isNotEmpty() }
    }

    Page {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
            ScreenTitle(episode.title, onBack = { nav.pop() }, rightLabel = "⋯",
                onRight = { menuOpen = true })
            // Original / Translation toggle (only when a translation exists).
            if (translationParas != null) {
                Row(Modifier.fillMaxWidth()) {
                    Box(Modifier.weight(1f)) {
                        Side(focused = false) {
                            TextRow(stringResource(R.string.transcript_word), selected = !useTranslation,
                                style = t.title, onClick = { useTranslation = false })
                        }
                    }
                    Box(Modifier.weight(1f)) {
                        Side(false) {
                            TextRow(stringResource(R.string.translation), selected = useTranslation,
                                style = t.title, onClick = { useTranslation = true })
                        }
                    }
                }
                Rule()
            }
            // The notice appears above the list, which still composes with no items.
            if (paras.isEmpty()) Small(stringResource(R.string.no_text_yet),
                Modifier.padding(horizontal = rowPadH, vertical = 16.dp), maxLines = 4)
            // Paragraphs fill the full width.
            SelectionContainer(Modifier.weight(1f)) {
                // The parent's weight(1f) gives the list only the height left over, so the
                // navigation-bar spacer below it stays on screen.
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp)) {
                    items(paras) { p ->
                        T(p,
                            Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 8.dp),
                            t.title, textAlign = TextAlign.Start, lineSpacing = 1.45f)
                    }
                }
            }
            // Keep the last line clear of Android's gesture/navigation bar.
            Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
        if (menuOpen) TextMenu(title = episode.title, items = buildList {
            // Popping before pushing makes the Text screen replace this one instead of stacking on
            // top of it.
            add(MenuItem(stringResource(R.string.read_text), stringResource(R.string.read_text_hint)) { nav.pop(); nav.push(Screen.Text(episode.id)) })
            // Passes the current toggle so the shared text matches the version being read.
            add(MenuItem(stringResource(R.string.share_transcript)) { activity.shareTranscript(episode, useTranslation) })
            // Offered only when a transcript URI has been stored for the episode.
            if (episode.transcriptUri.isNotBlank()) add(
                MenuItem(stringResource(R.string.open_transcript), stringResource(R.string.transcript_saved)) {
                    activity.openTranscript(episode)
                })
        }, onDismiss = { menuOpen = false })
    }
}
