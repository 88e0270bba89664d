/*
 * Shows a hint whose text depends first on whether there are any feeds, then on the view name.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Feed

@Composable
internal fun HomeEmptyItem(view: String, feeds: State<List<Feed>>) {
    Hint(
        when {
            // Having no feeds wins over any view, so a favourites view with no feeds still shows
            // the no-feeds text.
            feeds.value.isEmpty() ->
                stringResource(R.string.empty_no_feeds)
            view == "favourites" ->
                stringResource(R.string.empty_favourites)
            view == "downloaded" ->
                stringResource(R.string.empty_downloaded)
            else -> stringResource(R.string.empty_feed)
        },
    )
}
