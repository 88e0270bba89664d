/*
 * Renders the home screen's scrolling body from data the caller has already worked out: the
 * channel list, the season shelves and the flat episode list are passed in, and this code only
 * chooses which of them to show. Status rows come first, then either channel rows or episode rows.
 * The scroll position is kept in nav under the channel id, or under the view name when no channel
 * is open, so switching away and back returns to the same place. The two menu states are shared
 * MutableState objects passed down to every row.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Kind
import com.syvefen.readerspodcasts.data.Seasons
import com.syvefen.readerspodcasts.net.Refresher

/**
 * The body of [HomeScreen] — the channel list, or a channel's episodes
 * as season shelves or a plain list — as a [LazyColumn].
 */
@Composable
internal fun HomeScreenContent(
    activity: MainActivity,
    all: State<List<Episode>>,
    app: App,
    episodes: List<Episode>,
    feeds: State<List<Feed>>,
    view: String,
    feed: Feed?,
    shelves: List<Seasons.Shelf>,
    nav: Nav,
    listed: List<Episode>,
    modifier: Modifier,
    showingChannels: Boolean,
    channels: List<Feed>,
    feedMenu: MutableState<String?>,
    rowMenu: MutableState<String?>,
) {
    // One scroll position per channel, or per view when no channel is open.
    val listState = nav.listState(feed?.id ?: view)
    // Every season and episode item has a key, so keys must be unique across the whole column,
    // because LazyColumn rejects duplicate keys; an episode that appears on two shelves would break
    // this.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(top = 4.dp, bottom = 12.dp),
    ) {
        // A refresh in flight: a progress indicator at the top.
        if (Refresher.Live.running > 0) {
            // Shows the bar whenever the count is above zero; two refreshes in flight still show a
            // single bar.
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }

        // Work in flight: one line naming what's happening.
        if (activity.busy.isNotBlank()) item { busyBanner(activity) }

        // The notice is emitted above an empty items call, so an empty channel list shows only the
        // notice.
        if (showingChannels) {
            if (channels.isEmpty()) {
                item { NoChannelsNotice() }
            }
            items(channels, key = { it.id }) { channel ->
                ChannelRow(channel, app, all, feedMenu)
            }
        } else {
            // Checks episodes, not listed, so the flat branch below can still render rows from
            // listed when episodes is empty.
            if (episodes.isEmpty()) {
                item { emptyFeedNotice(feeds, view) }
            }
            // Shelves are used only when a channel is open and has shelves; every other case,
            // including views with no channel, falls through to the flat list.
            if (feed != null && shelves.isNotEmpty()) {
                // Season shelves: the remembered open seasons, else the one Seasons.open picks.
                val open = nav.openSeasons[feed.id] ?: setOf(Seasons.open(shelves, episodes))
                // Each shelf always gets a header, but its episodes appear only while its season
                // is in the open set; with shelves 1, 2 and 3 and open = {2}, the column gets
                // three headers and only the episodes of season 2.
                shelves.forEach { shelf ->
                    val expanded = shelf.season in open
                    // The "season:" prefix keeps header keys apart from the episode-id keys in the
                    // same column.
                    item(key = "season:${shelf.season}") {
                        SeasonHeader(shelf, expanded, nav, feed, open)
                    }
                    if (expanded) {
                        val rows = shelf.episodes
                        items(rows, key = { it.id }) { episode ->
                            EpisodeRow(
                                episode = episode,
                                app = app,
                                activity = activity,
                                nav = nav,
                                rowMenu = rowMenu,
                            )
                        }
                    }
                }
            } else {
                // Rows come from listed, which is passed separately from episodes; feed may be
                // null here.
                items(listed, key = { it.id }) { episode ->
                    ListedEpisodeRow(
                        episode = episode,
                        app = app,
                        activity = activity,
                        feed = feed,
                        nav = nav,
                        rowMenu = rowMenu,
                    )
                }
            }
            if (feed != null && feed.kind != Kind.YOUTUBE) {
            }
        }
    }
}
