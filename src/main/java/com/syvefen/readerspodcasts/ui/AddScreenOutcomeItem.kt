/*
 * Shows a small note, up to three lines, about the sources behind a catalogue outcome.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.net.Catalogue

@Composable
internal fun AddScreenOutcomeItem(outcome: Catalogue.Outcome) {
    // Name the source that failed when exactly one did.
    Small(
        if (outcome.failed.size == 1) stringResource(
            R.string.catalogue_one_failed, outcome.failed[0])
        else stringResource(R.string.catalogue_source),
        Modifier.padding(horizontal = rowPadH, vertical = 12.dp),
        maxLines = 3)
}
