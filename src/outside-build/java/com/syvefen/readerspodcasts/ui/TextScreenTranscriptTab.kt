/*
 * Draws the transcript tab of a two-way toggle as a TextRow. The row is active while
 * showTranslation is false, and a click sets it to false. Because showTranslation.value is read
 * during composition, the row recomposes whenever that state changes.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.R

internal class TextScreenTranscriptTab(
    private val typo: ReaderTypography,
    private val showTranslation: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // With changed = 2, the expression 2 and 3 gives 2, so the body is skipped if the composer
        // allows it. With changed = 3 the result is 3 and the row is redrawn.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(562802437, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:93)")
        }
        TextRow(
            stringResource(id = R.string.transcript_word),
            active = !showTranslation.value,
            primary = typo.title,
            onClick = { showTranslation.value = false }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
