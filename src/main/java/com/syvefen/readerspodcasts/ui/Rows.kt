/*
 * The rows of the home, search and add lists: channels, episodes, season headers, directory
 * results, the status lines above the home list, and the episode menu that home and search share.
 * A row's tap and long press act on the whole row, and its texts are merged into it.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.Downloads
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.data.Seasons
import com.syvefen.readerspodcasts.data.State as PlayState
import com.syvefen.readerspodcasts.data.spoken
import com.syvefen.readerspodcasts.net.Catalogue

/** A followed channel on Home: a tap opens its episodes, a long press its menu. */
@Composable
fun ChannelRow(channel: Feed, app: App, all: State<List<Episode>>, feedMenu: MutableState<String?>) {
    // Read from the store again whenever the episode list changes.
    val unplayed = remember(all.value, channel.id) { app.store.unplayedCount(channel.id) }
    val latest = remember(all.value, channel.id) { app.store.episodesOf(channel.id).firstOrNull()?.published ?: 0L }
    FeedRow(
        channel, app, latest, unplayed,
        remember(app, channel) { SetViewAction(app, channel) },
        remember(channel, feedMenu) { SetFeedMenuAction(channel, feedMenu) },
    )
}

/**
 * A channel row: its title, then why its last refresh failed, author, date of the newest episode
 * ([lastPub], 0 = none) and the [unplayed] count. A tap calls [open], a long press [feedMenu].
 */
@Composable
fun FeedRow(feed: Feed, app: App, lastPub: Long, unplayed: Int, open: () -> Unit, feedMenu: () -> Unit) {
    val parts = mutableListOf(feed.author)
    // A failed refresh is told first, until a refresh succeeds.
    if (feed.lastError.isNotBlank()) parts.add(0, stringResource(R.string.error_refresh) + ": " + feed.lastError)
    if (lastPub > 0) parts += relativeDate(lastPub)
    if (unplayed > 0) parts += stringResource(R.string.unheard_n, unplayed)
    PressRow(feed.title, parts.filter { it.isNotBlank() }.joinToString(" · "), open, feedMenu)
}

/**
 * An episode row: its title ([numbered]: after its number, when it has one), then the channel
 * title when [showFeed], date, length and marks for played, on the phone and starred. A tap calls
 * [onClick], a long press [onLongClick].
 */
@Composable
fun EpisodeRow(
    episode: Episode,
    app: App,
    activity: MainActivity,
    numbered: Boolean,
    showFeed: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val context = LocalContext.current
    val parts = mutableListOf<String>()
    if (showFeed) parts += app.store.feed(episode.feedId)?.title.orEmpty()
    parts += relativeDate(episode.published)
    if (episode.durationMs > 0) parts += spoken(context, episode.durationMs)
    if (episode.state == PlayState.PLAYED) parts += stringResource(R.string.played)
    if (episode.downloaded) parts += stringResource(R.string.on_the_phone)
    if (episode.starred) parts += "★"
    val title = if (numbered && episode.number > 0) "${episode.number}. ${episode.title}" else episode.title
    PressRow(title, parts.filter { it.isNotBlank() }.joinToString(" · "), onClick, onLongClick)
}

/** An episode on a season shelf: a tap opens it, a long press opens its menu through [rowMenu]. */
@Composable
fun EpisodeRow(episode: Episode, app: App, activity: MainActivity, nav: Nav, rowMenu: MutableState<String?>) =
    EpisodeRow(
        episode, app, activity, true, false,
        remember(activity, episode, nav) { OpenEpisodeFromSeasons(activity, episode, nav) },
        remember(episode, rowMenu) { MarkRowMenuFromSeasons(episode, rowMenu) },
    )

/**
 * An episode of a flat list: a tap opens it, a long press opens its menu through [rowMenu]. The
 * channel title shows when no channel is open ([feed] null).
 */
@Composable
fun ListedEpisodeRow(
    episode: Episode,
    app: App,
    activity: MainActivity,
    feed: Feed?,
    nav: Nav,
    rowMenu: MutableState<String?>,
) = EpisodeRow(
    episode, app, activity, false, feed == null,
    remember(activity, episode, nav) { OpenEpisodeFromList(activity, episode, nav) },
    remember(episode, rowMenu) { MarkRowMenuFromList(episode, rowMenu) },
)

/** The header of a season shelf, opening or shutting it in nav's open seasons. */
@Composable
fun SeasonHeader(shelf: Seasons.Shelf, expanded: Boolean, nav: Nav, feed: Feed, open: Set<Int>) =
    HomeSeasonItem(shelf, expanded, nav, feed, open)

/** A season's row: "Season n" (or no season), its episode count, and a tap calling [toggle]. */
@Composable
fun SeasonRow(shelf: Seasons.Shelf, open: Boolean, toggle: () -> Unit) {
    val size = shelf.episodes.size
    TextRow(
        if (shelf.season > 0) stringResource(R.string.season_n, shelf.season)
        else stringResource(R.string.season_none),
        leading = if (open) "▾" else "▸",
        selected = open,
        detail = pluralStringResource(R.plurals.episodes_n, size, size),
        onClick = toggle,
    )
}

/** The activity's busy text as a line over the home list. */
@Composable
fun busyBanner(activity: MainActivity) = HomeBusyItem(activity)

/** The hint shown when no channel is followed. */
@Composable
fun NoChannelsNotice() = Hint(stringResource(R.string.empty_no_feeds))

/** The hint shown when the current view has no episodes. */
@Composable
fun emptyFeedNotice(feeds: State<List<Feed>>, view: String) = HomeEmptyItem(view, feeds)

/** A directory result: title, author and episode count, a mark when already [added]. */
@Composable
fun FoundRow(found: Catalogue.Found, added: Boolean, click: () -> Unit) {
    val parts = mutableListOf(found.author)
    if (found.episodes > 0) parts += pluralStringResource(R.plurals.episodes_n, found.episodes, found.episodes)
    if (added) parts += "✓"
    TextRow(found.title, detail = parts.filter { it.isNotBlank() }.joinToString(" · "), onClick = click)
}

/**
 * The long-press menu of the episode whose id is in [rowMenu] (found in [all]); nothing when none.
 * Shared by Home and Search.
 */
@Composable
internal fun EpisodeMenu(
    rowMenu: MutableState<String?>,
    all: List<Episode>,
    app: App,
    activity: MainActivity,
    nav: Nav,
) {
    val episode = all.find { it.id == rowMenu.value } ?: return
    val items = buildList {
        add(MenuItem(stringResource(R.string.play)) {
            // Plays the episode, or goes on with it when it is the one loaded and paused.
            if (activity.ui.mediaId != episode.id || !activity.ui.playing) activity.playEpisode(episode.id)
            activity.open(episode, nav)
        })
        add(MenuItem(stringResource(if (episode.starred) R.string.unstar else R.string.star)) {
            app.store.updateEpisode(episode.id) { it.copy(starred = !it.starred) }
        })
        if (episode.downloaded) {
            add(MenuItem(stringResource(R.string.remove_from_phone)) { activity.removeFromPhone(episode) })
        } else if (Downloads.isQueued(episode.id)) {
            add(MenuItem(stringResource(R.string.stop_download)) { activity.stopDownload() })
        } else {
            add(MenuItem(stringResource(R.string.download)) { activity.download(episode) })
        }
        add(MenuItem(stringResource(R.string.transcribe), stringResource(R.string.transcribe_hint)) {
            activity.askTranscribe(episode)
        })
        if (episode.transcript) {
            add(MenuItem(stringResource(R.string.read_text), stringResource(R.string.read_text_hint)) {
                nav.push(Screen.Text(episode.id))
            })
        }
    }
    TextMenu(episode.title, items, onDismiss = { rowMenu.value = null })
}

/** Two lines, [title] and a smaller [detail], as one tap / long-press target across the width. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PressRow(title: String, detail: String, onClick: () -> Unit, onLongClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = rowPadH, vertical = 10.dp),
    ) {
        T(title, maxLines = 2, textAlign = TextAlign.Start)
        if (detail.isNotBlank()) Small(detail, Modifier.padding(top = 2.dp), maxLines = 1)
    }
}
