/*
 * Shows a catalogue hint worded by how many sources the outcome lists as failed.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.net.Catalogue

@Composable
internal fun AddScreenHintItem(outcome: Catalogue.Outcome) {
    // One failure, or none, still gives the no-match wording.
    Hint(stringResource(
        // With two or more sources failed, report the catalogue as
        // offline rather than as having no match.
        if (outcome.failed.size >= 2) R.string.catalogue_offline
        else R.string.catalogue_nothing))
}
