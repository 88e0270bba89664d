/*
 * Lazy list item content that renders the activity's busy text as a small padded row.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.MainActivity

// Busy status line on the add screen.
internal class AddBusyItem(private val activity: MainActivity) :
    @Composable LazyItemScope.() -> Unit {
    /**
     * The item scope is not used here; only the activity's busy value feeds the row.
     */
    @Composable override fun invoke(item: LazyItemScope) {
        // Horizontal padding is the shared rowPadH; vertical padding is fixed at 8 dp.
        Small(
            activity.busy,
            Modifier.padding(horizontal = rowPadH, vertical = 8.dp),
        )
    }
}
