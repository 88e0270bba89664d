/*
 * Draws a step-back button as a TextRow labelled from R.string.back5. A click asks the activity to
 * seek by -5000 milliseconds. playingThis is captured when the instance is built, so whether
 * clicks act is fixed for this instance. A new instance must be made to change that.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

internal class TextScreenBack5Row(
    private val typo: ReaderTypography,
    private val playingThis: Boolean,
    private val activity: MainActivity,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when bits 0–1 of changed are 10 and the composer is skipping.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1609683456, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:107)")
        }
        TextRow(
            stringResource(id = R.string.back5),
            primary = typo.title,
            onClick = {
                if (playingThis) activity.seekBy(-5000L)
            }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
