/*
 * Draws the search result at index i as a row, marked added when a feed's URL shares its key, and
 * opening its preview on click.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.net.Catalogue

@Composable
internal fun AddScreenFoundItem(
    items: List<Catalogue.Found>,
    focusManager: FocusManager,
    nav: Nav,
    feeds: State<List<Feed>>,
    i: Int,
) {
    // i must be a valid index into items.
    val found = items[i]
    // URLs are compared through Catalogue.key, not directly, and only whether any feed matches is
    // used.
    val feed = feeds.value.firstOrNull {
        Catalogue.key(it.url) == Catalogue.key(found.url)
    }
    FoundRow(
        found,
        added = feed != null,
        // Drop the search field's focus, then open the show's preview.
        click = remember(focusManager, nav, found) {
            {
                focusManager.clearFocus()
                nav.push(Screen.Preview(found))
            }
        },
    )
}
