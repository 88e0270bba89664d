/*
 * Renders the episode description as one lazy-list item. It uses LinkedText, clipped to six lines
 * and set in the small, dim style. Long-clicking a link shows a toast built from R.string.copied.
 * The LazyItemScope argument is accepted to fit the item signature, but the body does not use it.
 */
package com.syvefen.readerspodcasts.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode

internal class TextScreenDescriptionItem(
    private val episode: Episode,
    private val typo: ReaderTypography,
    private val colors: ReaderColors,
    private val activity: MainActivity,
    private val context: Context,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Bits 0 and 4 are tested together. With changed = 16, 16 and 17 gives 16, so the body may
        // be skipped. With changed = 17 the result is 17 and it runs.
        if (changed and 0b00010001 == 0b00010000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-933401407, changed, -1, "com.syvefen.readerspodcasts.ui.TextScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextScreen.kt:128)")
        }
        LinkedText(
            episode.description,
            Modifier
                .padding(horizontal = rowPadH)
                .padding(top = 4.dp, bottom = 12.dp),
            typo.small,
            colors.dim,
            maxLines = 6,
            onLinkLongClick = { _ ->
                val msg = context.getString(R.string.copied)
                activity.toast(msg)
            }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
