/*
 * Draws a lazy-list row made of a Rule followed by a text row offering to load older items for one
 * feed. Tapping that text row calls the activity's loadOlder with the feed. The row is drawn only
 * when the caller reports a change or the composer cannot skip, and the drawing is bracketed by
 * trace events only while tracing is on.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Feed

private class LoadOlderRow(
    private val activity: MainActivity,
    private val feed: Feed,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {

        // With changed 16 the check fails, since 16 and 17 is 16, so a composer that can skip
        // jumps to the group end.
        if (changed and 17 != 16 || composer.skipping.not()) {

            if (isTraceInProgress()) {
                traceEventStart(
                    2000733453, changed, -1,
                    "com.syvefen.readerspodcasts.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Screens.kt:476)"
                )
            }

            Rule(
                composer = composer,
                `$changed` = 0,
            )

            // The open lambda is created anew on every draw and captures activity and feed.
            TextRow(
                text = stringResource(id = R.string.load_older),
                leadingText = null,
                current = false,
                trailingText = stringResource(id = R.string.load_older_hint),
                textStyle = LocalTypo.current.title,

                open = { activity.loadOlder(feed) },

                composer = composer,
                `$changed` = 0,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
