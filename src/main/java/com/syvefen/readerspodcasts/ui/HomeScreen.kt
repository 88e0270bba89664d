/*
 * The home screen: a header with the ways out (search, add, settings), a refresh entry and the
 * view choices, then the list body of HomeScreenContent, then the channel and episode menus. The
 * view lives in the prefs: "channels", "episodes", "favourites", "downloaded", or a channel's id
 * while that channel is open.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Seasons
import com.syvefen.readerspodcasts.data.channelsByLatest
import com.syvefen.readerspodcasts.data.withoutShort

/** The named views, in header order, with their labels; any other view is a channel id. */
private val VIEWS = listOf(
    "channels" to R.string.view_channels,
    "episodes" to R.string.view_episodes,
    "favourites" to R.string.view_favourites,
    "downloaded" to R.string.view_downloaded,
)

/** Home: the channel list, or the episodes of a view or of one channel. */
@Composable
fun HomeScreen(nav: Nav, app: App, activity: MainActivity) {
    val settings by app.prefs.settings.collectAsState()
    val all = app.store.episodes.collectAsState()
    val feeds = app.store.feeds.collectAsState()
    val view = settings.view
    val feed = feeds.value.find { it.id == view }
    // A view that is not one of the named ones is a channel's id.
    val channelOpen = VIEWS.none { it.first == view }
    val hide = settings.hideShort
    val episodes = remember(view, all.value, hide) {
        val newest = all.value.sortedByDescending { it.published }
        when (view) {
            "channels" -> emptyList()
            "episodes" -> newest.withoutShort(hide)
            // Starred and downloaded episodes are the user's own picks, so shorts stay in them.
            "favourites" -> newest.filter { it.starred }.withoutShort(hide, ownPicks = true)
            "downloaded" -> newest.filter { it.downloaded }.withoutShort(hide, ownPicks = true)
            else -> app.store.episodesOf(view).withoutShort(hide)
        }
    }
    // Season shelves only for an open channel; an empty list gives the flat list.
    val shelves = remember(feed, episodes) { if (feed != null) Seasons.shelves(episodes) else emptyList() }
    val channels = remember(feeds.value, all.value) { channelsByLatest(feeds.value, all.value) }
    val feedMenu = remember { mutableStateOf<String?>(null) }
    val rowMenu = remember { mutableStateOf<String?>(null) }

    // Back from an open channel returns to the channel list rather than leaving the app.
    BackHandler(enabled = channelOpen) { app.prefs.view = "channels" }

    Page {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxWidth().padding(horizontal = rowPadH / 2, vertical = 4.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    HeaderEntry(stringResource(R.string.search)) { nav.push(Screen.Search) }
                    HeaderEntry(stringResource(R.string.add_feed)) { nav.push(Screen.Add()) }
                    HeaderEntry(stringResource(R.string.settings)) { nav.push(Screen.Settings) }
                    HeaderEntry(stringResource(R.string.refresh)) { app.refreshAll() }
                }
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    VIEWS.forEach { (name, label) ->
                        // An open channel belongs to the channel view; a tap on it goes back there.
                        HeaderEntry(
                            stringResource(label),
                            selected = view == name || (name == "channels" && channelOpen),
                        ) { app.prefs.view = name }
                    }
                }
                if (channelOpen) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        HeaderEntry("‹ " + stringResource(R.string.go_back)) { app.prefs.view = "channels" }
                        Text(
                            feed?.title.orEmpty(),
                            Modifier.weight(1f).padding(horizontal = 10.dp),
                            style = LocalTypo.current.title.copy(fontWeight = FontWeight.Bold),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Rule()
            HomeScreenContent(
                activity = activity,
                all = all,
                app = app,
                episodes = episodes,
                feeds = feeds,
                view = view,
                feed = feed,
                shelves = shelves,
                nav = nav,
                listed = episodes,
                modifier = Modifier.weight(1f),
                showingChannels = view == "channels",
                channels = channels,
                feedMenu = feedMenu,
                rowMenu = rowMenu,
            )
        }

        // The long-press menu of a channel row.
        val menuFeed = feeds.value.find { it.id == feedMenu.value }
        if (menuFeed != null) {
            TextMenu(
                menuFeed.title,
                listOf(
                    MenuItem(stringResource(R.string.channel_settings)) { nav.push(Screen.Channel(menuFeed.id)) },
                    MenuItem(stringResource(R.string.unsubscribe)) { app.store.removeFeed(menuFeed.id) },
                ),
                onDismiss = { feedMenu.value = null },
            )
        }
        EpisodeMenu(rowMenu, all.value, app, activity, nav)
    }
}

/** One word of the header: a tap target; [selected] draws it bold in the strongest colour. */
@Composable
private fun HeaderEntry(text: String, selected: Boolean = false, onClick: () -> Unit) {
    val colors = LocalColors.current
    Text(
        text,
        Modifier.clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 10.dp),
        style = LocalTypo.current.ui.copy(fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal),
        color = if (selected) colors.ink else colors.muted,
        maxLines = 1,
    )
}
