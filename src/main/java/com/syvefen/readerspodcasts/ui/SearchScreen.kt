/*
 * Searches the library: the followed channels and their episodes whose titles hold every word
 * typed, case aside. Channels come first, then episodes newest first; a long press on an episode
 * opens the same menu as on Home.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.withoutShort

/** The library search: a field, then matching channels and episodes. */
@Composable
fun SearchScreen(nav: Nav, app: App, activity: MainActivity) {
    // Only hideShort is read from the settings here, and it is a key of the episode results below.
    val settings by app.prefs.settings.collectAsState()
    // Kept as a State rather than unwrapped, because SearchScreenFeedItem is handed the State
    // itself.
    val feeds = app.store.feeds.collectAsState()
    val all by app.store.episodes.collectAsState()
    // rememberSaveable keeps the typed query across activity recreation, such as a rotation.
    var query by rememberSaveable { mutableStateOf("") }
    // Id of the episode whose long-press menu is open, null when none; EpisodeMenu reads it and
    // sets it back to null on dismiss.
    val rowMenu = remember { mutableStateOf<String?>(null) }

    // Every word of the query must appear in the title.
    val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
    // Word order does not matter and words match inside longer words: the query "sea deep" splits
    // to ["sea", "deep"] and matches both "Deep Sea" and "Deepest seas".
    fun matches(title: String): Boolean = title.lowercase().let { t -> words.all { it in t } }
    // The list of words compares by content, so typing an extra space leaves the results as they
    // are. A blank query gives no results and no "nothing found" hint.
    val foundFeeds = remember(words, feeds.value) {
        if (words.isEmpty()) emptyList() else feeds.value.filter { matches(it.title) }
    }
    // Keyed on hideShort as well, so switching that setting refilters the open results.
    val foundEpisodes = remember(words, all, settings.hideShort) {
        if (words.isEmpty()) emptyList()
        else all.filter { matches(it.title) }.sortedByDescending { it.published }.withoutShort(settings.hideShort)
    }

    Page {
        Column(Modifier.fillMaxSize()) {
            ScreenTitle(stringResource(R.string.search), onBack = { nav.pop() })
            TextField(
                query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 4.dp),
                textStyle = LocalTypo.current.title,
                placeholder = { Text(stringResource(R.string.search_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            )
            LazyColumn(Modifier.weight(1f)) {
                // The hint needs at least one word typed, so an empty field shows a blank list
                // rather than "nothing".
                if (words.isNotEmpty() && foundFeeds.isEmpty() && foundEpisodes.isEmpty()) {
                    item { Hint(stringResource(R.string.search_nothing)) }
                }
                val feedItem = SearchScreenFeedItem(app, feeds, nav, foundFeeds)
                // Keys in one LazyColumn must be unique, so channel keys carry a "feed:" prefix to
                // keep them apart from episode ids.
                items(foundFeeds.size, key = { "feed:" + foundFeeds[it].id }) { i -> feedItem(this, i) }
                val episodeItem = SearchScreenEpisodeItem(app, activity, nav, rowMenu, foundEpisodes)
                items(foundEpisodes.size, key = { foundEpisodes[it].id }) { i -> episodeItem(this, i) }
            }
        }
        // Looks the episode up in all episodes, not only in the results.
        EpisodeMenu(rowMenu, all, app, activity, nav)
    }
}
