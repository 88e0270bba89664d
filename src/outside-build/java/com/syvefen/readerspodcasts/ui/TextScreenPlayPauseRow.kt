/*
 * Draws the play/pause control with the playback clock. The label is built from the sounding,
 * waiting and position snapshots. The click either toggles the current playback or starts this
 * episode.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.clock

internal class TextScreenPlayPauseRow(
    private val sounding: Boolean,
    private val waiting: Boolean,
    private val position: Long,
    private val typo: ReaderTypography,
    private val playingThis: Boolean,
    private val activity: MainActivity,
    private val episode: Episode,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1109262825, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:111)")
        }
        // The sounding check wins over the waiting check. With sounding false, waiting false and a
        // given position, the label is "▶", two spaces, then clock(position). With sounding true
        // it begins with "❚❚" whatever waiting is.
        TextRow(
            "${if (sounding) "❚❚" else if (waiting) waitingLabel() else "▶"}  ${clock(position)}",
            active = sounding || waiting,
            primary = typo.title,
            onClick = { if (playingThis) activity.toggle() else activity.play(episode) }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
