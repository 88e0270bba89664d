/*
 * Draws a bottom sheet where the user picks a spoken language and a speech model quality for one
 * episode, then starts transcription. The caller owns all state: language, picking and quality are
 * MutableStates written by row clicks, and downloading is read-only progress. The language row
 * only sets picking to true, so whoever observes that state must open the picker. The Start row
 * passes the current language and quality key to activity.transcribe and only then calls
 * onDismiss.
 */
package com.syvefen.readerspodcasts.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.syvefen.readers.speech.whisper.Models
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode

internal class TranscribeSheetContent(
    private val scope: BoxScope,
    private val tiles: Boolean,
    private val colors: ReaderColors,
    private val episode: Episode,
    private val typography: ReaderTypography,
    private val activity: MainActivity,
    private val onDismiss: () -> Unit,
    private val language: MutableState<String>,
    private val picking: MutableState<Boolean>,
    private val context: Context,
    private val downloading: State<Int>,
    private val quality: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Running inside the BoxScope makes Modifier.align available, which pins the sheet to the
        // bottom of the enclosing Box.
        with(scope) {
            // In tiles mode the sheet is inset by tileGap, gets rounded top corners and uses the
            // tile colour. Otherwise it spans the full width on the bg colour. Navigation-bar
            // insets come last, so they push the content up while the background still reaches the
            // screen edge.
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .then(if (tiles) Modifier.padding(horizontal = tileGap).clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)) else Modifier)
                    .background(if (tiles) colors.tile else colors.bg)
                    // Swallows taps on the sheet itself
                    .noRippleClickable {}
                    .windowInsetsPadding(WindowInsets.navigationBars),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (tiles) Spacer(Modifier.height(10.dp)) else Rule(color = colors.fg)
                Small(
                    episode.title,
                    Modifier.padding(horizontal = rowPadH).padding(top = 14.dp, bottom = 2.dp),
                    maxLines = 1
                )
                TextRow(
                    spokenLanguage(language.value),
                    detail = stringResource(R.string.language),
                    style = typography.title,
                    onClick = { picking.value = true }
                )
                Rule(Modifier.padding(vertical = 4.dp))
                // Each model's detail is built as size, then tag, then state. If a model is not
                // downloaded and downloading is 40, the detail ends in " · " plus phase_model(40).
                // One downloading value is shared by every model that is not downloaded, and a
                // negative value shows the not-yet text.
                Models.ALL.forEach { m ->
                    val state = when {
                        Models.isDownloaded(context, m) -> ""
                        downloading.value >= 0 -> " · " + stringResource(R.string.phase_model, downloading.value)
                        else -> " · " + stringResource(R.string.model_not_yet)
                    }
                    // The branches are checked in order, so a model that matches Models.RECOMMENDED
                    // never shows the high-quality hint.
                    val tag = when (m) {
                        Models.RECOMMENDED -> " · " + stringResource(R.string.recommended)
                        Models.HIGH -> " · " + stringResource(R.string.quality_high_hint)
                        else -> ""
                    }
                    // Only Models.HIGH gets the high label; every other model is labelled normal.
                    // Selection compares quality.value with m.key, so quality holds a key and not
                    // a model.
                    TextRow(
                        stringResource(if (m == Models.HIGH) R.string.quality_high else R.string.quality_normal),
                        selected = quality.value == m.key,
                        detail = stringResource(R.string.size_mb, m.mb) + tag + state,
                        style = typography.title,
                        onClick = { quality.value = m.key },
                    )
                }
                // The divider before the actions is a 1dp press-coloured strip in tiles mode and a
                // fg-coloured Rule otherwise.
                if (tiles) {
                    Canvas(Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 6.dp).height(1.dp)) {
                        drawRect(colors.press)
                    }
                } else {
                    Rule(color = colors.fg)
                }
                // Start is always drawn as selected. Its detail repeats the chosen language
                // through spokenName, and it reads language and quality at click time.
                TextRow(
                    stringResource(R.string.action_start),
                    selected = true,
                    detail = stringResource(R.string.language_named, spokenName(language.value)),
                    style = typography.title,
                    onClick = {
                        activity.transcribe(episode, language.value, quality.value)
                        onDismiss()
                    })
                TextRow(
                    stringResource(R.string.action_cancel),
                    style = typography.title,
                    onClick = onDismiss
                )
                // The bottom spacer appears only in tiles mode, balancing the 10dp spacer at the
                // top.
                if (tiles) Spacer(Modifier.height(8.dp))
            }
        }
    }
}
