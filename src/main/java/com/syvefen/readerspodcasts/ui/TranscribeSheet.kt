/*
 * Hosts the transcribe sheet over the current screen: owns the language, picker and quality
 * states that TranscribeSheetContent writes, and opens the language picker when asked.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.syvefen.readers.speech.whisper.Models
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.Transcriber
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.feedLanguage
import com.syvefen.readerspodcasts.data.languageChoices
import java.util.Locale

/** The transcribe sheet for [episode]; it closes through [MainActivity.transcribing]. */
@Composable
fun BoxScope.TranscribeSheet(activity: MainActivity, episode: Episode) {
    // Computed once per episode id from the store's episodes at that moment, so later store
    // changes leave it as it was until another episode opens the sheet.
    val last = remember(episode.id) { feedLanguage(activity.app.store.episodes.value, episode.feedId) }
    // Each state is keyed on the episode id, so a different episode starts fresh: the language
    // begins as last, or empty when last is null.
    val language = remember(episode.id) { mutableStateOf(last ?: "") }
    val picking = remember(episode.id) { mutableStateOf(false) }
    val quality = remember(episode.id) { mutableStateOf(Models.RECOMMENDED.key) }
    // Clearing activity.transcribing is what closes the sheet.
    val close = { activity.transcribing = null }
    // The content gets the states themselves, so its writes to language, picking and quality land
    // here.
    TranscribeSheetContent(
        this, false, LocalColors.current, episode, LocalTypo.current, activity, close,
        language, picking, LocalContext.current, Transcriber.downloading, quality,
    )()
    // Drawn after the content, so within this BoxScope the menu lies over the sheet.
    if (picking.value) {
        TextMenu(
            stringResource(R.string.language),
            languageChoices(last, Locale.getDefault().language).map { code ->
                MenuItem(spokenLanguage(code)) {
                    // Choosing a code stores it and closes the menu in one step.
                    language.value = code
                    picking.value = false
                }
            },
            onDismiss = { picking.value = false },
        )
    }
}
