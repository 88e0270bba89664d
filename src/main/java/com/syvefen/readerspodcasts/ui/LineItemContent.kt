/*
 * Draws one transcript line as a row of a lazy list and inverts the colors of the row whose index
 * equals current. Tapping any row, with no ripple, passes the episode and that line's start time
 * to activity.seekOrPlay.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Line

/**
 * current is an index into items, so a value that matches no index, such as -1, leaves every row
 * unhighlighted.
 */
class LineItemContent(
    private val items: List<Line>,
    private val current: Int,
    private val colors: ReaderColors,
    private val activity: MainActivity,
    private val episode: Episode,
    private val typo: ReaderTypography,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val line = items[index]
        val now = index == current
        // The active line sits in a highlight band; everything else is transparent.
        Box(
            Modifier
                .fillMaxWidth()
                .background(if (now) colors.fg else Color.Transparent)
                .noRippleClickable { activity.seekOrPlay(episode, line.startMs) }
                .padding(horizontal = rowPadH, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // On the highlighted row the text takes the background color, so it stays readable
            // against the foreground fill.
            T(
                line.text,
                style = typo.title,
                color = if (now) colors.bg else colors.fg,
                textAlign = TextAlign.Start,
                lineSpacing = 1.45f,
            )
        }
    }
}
