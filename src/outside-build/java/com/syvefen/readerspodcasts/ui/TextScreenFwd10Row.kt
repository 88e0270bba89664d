/*
 * Draws a skip-forward button as a TextRow labelled from R.string.fwd10. A click seeks by 10000
 * milliseconds, but only when the captured playingThis flag is true.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

internal class TextScreenFwd10Row(
    private val typo: ReaderTypography,
    private val playingThis: Boolean,
    private val activity: MainActivity,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips only for changed values whose two low bits are 10, such as 2 or 6, and only while
        // the composer is skipping.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(141301896, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:118)")
        }
        TextRow(
            stringResource(id = R.string.fwd10),
            primary = typo.title,
            onClick = {
                if (playingThis) activity.seekBy(10000L)
            }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
