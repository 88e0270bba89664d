/*
 * Draws the translation tab of a two-way toggle as a TextRow. The row is active while
 * showTranslation is true, and a click sets it to true. Reading the state here ties the highlight
 * to its current value on every recomposition.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.R

internal class TextScreenTranslationTab(
    private val typo: ReaderTypography,
    private val showTranslation: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The low two bits of changed equal 10 only when nothing needs redrawing. In that case,
        // and only while composer.skipping holds, the group is left as it was.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1112551506, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:96)")
        }
        TextRow(
            stringResource(id = R.string.translation),
            active = showTranslation.value,
            primary = typo.title,
            onClick = { showTranslation.value = true }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
