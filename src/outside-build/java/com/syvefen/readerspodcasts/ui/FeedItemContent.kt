/*
 * Draws one feed row of a lazy list from items at the given index. It also passes the published
 * value of the first episode the store lists for that feed and the feed's unplayed count. Both
 * figures come from app.store and are kept by remember until the feed list value or the feed id
 * changes, so recomposing without either change skips the store queries. The row is skipped
 * entirely when changed shows nothing new and the composer allows skipping.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.data.Feed

class FeedItemContent(
    private val items: List<Any>,
    private val app: App,
    private val allDelegate: State<List<Feed>>,
    private val feedMenuDelegate: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")

        var dirty = changed

        // Mark the scope and index as changed or unchanged when the caller left them unknown
        if (dirty and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }

        if (dirty and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }

        // With changed 0, an unchanged scope and index give dirty 18, and 18 and 147 is 18, not
        // 146, so the row is still drawn; skipping also needs the 128 bit from the caller.
        if (dirty and 147 != 146 || composer.skipping.not()) {

            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }

            // Every entry in items must be a Feed here; any other type throws ClassCastException.
            val feed = items[index] as Feed

            val lastPublished = remember(allDelegate.value, feed.id) {

                // A feed with no episodes gets 0L here.
                app.store.episodesOf(feed.id).firstOrNull()?.published ?: 0L
            }

            val unplayed = remember(allDelegate.value, feed.id) {

                app.store.unplayedCount(feed.id)
            }

            FeedRow(
                feed = feed,
                app = app,
                lastPub = lastPublished,
                unplayed = unplayed,

                open = FeedOpenAction(app, feed),

                feedMenu = FeedMenuAction(feed, feedMenuDelegate),

                composer = composer,
                `$changed` = App.`$stable` shl 3,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()
    }
}
