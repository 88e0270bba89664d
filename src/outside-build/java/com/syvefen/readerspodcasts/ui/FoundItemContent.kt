/*
 * Renders one catalogue search result in a lazy list, marked as followed when a subscribed feed
 * has the same catalogue key. Tapping a followed result saves that feed as the view and goes home.
 * Tapping any other result clears focus and asks the activity to subscribe to its URL.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.net.Catalogue

internal class FoundItemContent(
    private val items: List<*>,
    private val app: App,
    private val nav: Nav,
    private val focusManager: FocusManager,
    private val activity: MainActivity,
    private val feedsDelegate: State<List<Feed>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(item: LazyItemScope, index: Int) {
        // The cast requires every element of items to be a Catalogue.Found; any other type throws.
        val found = items[index] as Catalogue.Found
        // A followed feed matches the result when their catalogue keys agree
        val have = feedsDelegate.value.firstOrNull { Catalogue.key(it.url) == Catalogue.key(found.url) }
        val follow: () -> Unit = {
            if (have != null) {
                app.prefs.view = have.id
                nav.home()
            } else {
                // Drop the keyboard before subscribing
                focusManager.clearFocus()
                activity.subscribe(found.url)
            }
        }
        FoundRow(found, have != null, follow)
    }
}
