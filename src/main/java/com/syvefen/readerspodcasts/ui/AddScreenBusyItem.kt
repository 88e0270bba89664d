/*
 * Shows the activity's busy text as a small line, inset by the shared row padding sideways and 8
 * dp above and below.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.MainActivity

@Composable
internal fun AddScreenBusyItem(activity: MainActivity) {
    Small(activity.busy,
        Modifier.padding(horizontal = rowPadH, vertical = 8.dp))
}
