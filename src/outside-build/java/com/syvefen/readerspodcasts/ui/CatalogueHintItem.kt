/*
 * Lazy list item that shows a hint line whose wording depends on how many catalogue sources
 * failed.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.net.Catalogue

// Reads as offline when two or more sources failed.
internal class CatalogueHintItem(private val outcome: Catalogue.Outcome) :
    @Composable LazyItemScope.() -> Unit {
    @Composable override fun invoke(item: LazyItemScope) {
        // Example: two failures pick catalogue_offline, while zero or one failure picks
        // catalogue_nothing.
        Hint(
            stringResource(
                if (outcome.failed.size >= 2) R.string.catalogue_offline else R.string.catalogue_nothing,
            ),
        )
    }
}
