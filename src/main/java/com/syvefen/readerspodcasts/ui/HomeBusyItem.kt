/*
 * Shows the activity's busy text as a small line on the home list, inset by the shared row padding
 * sideways and 8 dp vertically.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.MainActivity

@Composable
internal fun HomeBusyItem(activity: MainActivity) {
    Small(activity.busy,
        Modifier.padding(horizontal = rowPadH, vertical = 8.dp))
}
