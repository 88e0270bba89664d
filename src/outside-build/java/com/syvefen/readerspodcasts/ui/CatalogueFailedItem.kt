/*
 * Lazy list item that reports catalogue source failures from one search outcome as a small note of
 * up to three lines.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.net.Catalogue

// Names the failed source when exactly one failed, otherwise shows the source note.
internal class CatalogueFailedItem(private val outcome: Catalogue.Outcome) :
    @Composable LazyItemScope.() -> Unit {
    @Composable override fun invoke(item: LazyItemScope) {
        // Example: failed = [X] gives the one-failed text naming X, while an empty list or one
        // with two entries falls back to the general source note.
        val message = if (outcome.failed.size == 1) {
            // Reading index 0 is in range only because the size check above passed.
            stringResource(R.string.catalogue_one_failed, outcome.failed[0])
        } else {
            stringResource(R.string.catalogue_source)
        }
        Small(
            message = message,
            modifier = Modifier.padding(horizontal = rowPadH, vertical = 12.dp),
            lines = 3,
        )
    }
}
