/*
 * Shows a labelled row with the typed address, shortened by cut, that subscribes when tapped.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

@Composable
internal fun AddScreenSubscribeItem(text: String, activity: MainActivity) {
    // The click lambda is remade only when activity or text changes, and it subscribes the full,
    // uncut text.
    TextRow(
        stringResource(R.string.subscribe_address), detail = cut(text),
        // Tapping the row subscribes to the typed address.
        onClick = remember(activity, text) { { activity.subscribe(text) } },
    )
}
