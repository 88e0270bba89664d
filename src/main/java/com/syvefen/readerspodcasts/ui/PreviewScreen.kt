/*
 * Shows a directory result before it is followed. It reads the followed feeds from the store to
 * spot an existing subscription, fetches the show's feed once per address through
 * Refresher.preview, and keeps the outcome in two remembered states: a loaded result or a failure
 * message. Title, author, episode count and the episode list come from the fetched feed, and the
 * directory entry's values fill in until it arrives or if it fails. The scrolling list shows the
 * failure, a loading state, or the description and episodes. The fixed bottom row shows the
 * activity's busy text first, then an open action for a show already followed, and otherwise a
 * subscribe action that passes the loaded feed when there is one.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.Errors
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.spoken
import com.syvefen.readerspodcasts.net.Catalogue
import com.syvefen.readerspodcasts.net.Refresher

/**
 * Caps the episode list at the newest ten after sorting by publish time, so a feed with 300
 * episodes lists only 10 while its count line still says 300 episodes.
 */
private const val LATEST = 10

/** A directory entry's page before it's followed: the show as its own feed describes it, its latest
 *  episodes, and one button to follow it. The feed is fetched on arrival and isn't stored —
 *  following it goes through [MainActivity.subscribe]. */
@Composable
fun PreviewScreen(
    nav: Nav,
    app: App,
    activity: MainActivity,
    found: Catalogue.Found,
) {
    // The context is kept here because the effect below builds its failure text with getString,
    // where composable resource lookups can't be used.
    val context = LocalContext.current
    val feeds by app.store.feeds.collectAsState()
    // Already followed under the same key: the button opens that show instead of adding it.
    val existing = feeds.firstOrNull { Catalogue.key(it.url) == Catalogue.key(found.url) }
    // Stays null until the fetch succeeds, and an empty failed means no error; together the two
    // decide which branch of the list is shown.
    var loaded by remember { mutableStateOf<Refresher.Previewed?>(null) }
    var failed by remember { mutableStateOf("") }
    BackHandler(enabled = false) { nav.pop() }

    val url = found.url
    // Keyed on the address, so the fetch reruns only when a different url arrives, not on every
    // recomposition. A refused feed shows its own reason; any other error shows a known message or
    // the raw one cut to 80 characters inside the feed_failed text.
    LaunchedEffect(url) {
        Refresher.preview(url)
            .onSuccess { loaded = it }
            .onFailure { e ->
                failed = if (e is Refresher.Refused) context.getString(e.reasonRes)
                else context.getString(R.string.feed_failed, (Errors.known(context, e) ?: e.message.orEmpty()).take(80))
            }
    }

    val parsed = loaded?.parsed
    val title = parsed?.title?.takeIf { it.isNotBlank() } ?: found.title
    // The feed's own author wins over the directory's.
    val author = parsed?.author?.takeIf { it.isNotBlank() } ?: found.author
    // When neither the feed nor the directory gives an author, the feed's host stands in as the
    // source.
    val source = author.ifBlank { Refresher.hostOf(found.url) }
    // Once the feed is loaded, its episode count wins over the directory's.
    val size = parsed?.episodes?.size ?: found.episodes
    // Remembered against the parsed feed, so the sort runs once per load rather than again
    // whenever feeds or busy text change.
    val shown = remember(parsed) {
        parsed?.episodes?.sortedByDescending { it.published }?.take(LATEST).orEmpty()
    }

    Page {
        Column(Modifier.fillMaxSize()) {
            ScreenTitle(stringResource(R.string.preview_title), onBack = { nav.pop() })
            // Only the show's details scroll; the bar below stays put.
            LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {
                item {
                    T(title, Modifier.padding(horizontal = rowPadH), textAlign = TextAlign.Start)
                    // Blank parts are dropped before joining, so "host · 12 episodes" becomes just
                    // "host" when the count is 0, with no stray separator.
                    Small(
                        listOf(source, if (size > 0) pluralStringResource(R.plurals.episodes_n, size, size) else "")
                            .filter { it.isNotBlank() }.joinToString(" · "),
                        Modifier.padding(horizontal = rowPadH, vertical = 4.dp),
                        maxLines = 2,
                    )
                }
                when {
                    // Failure is checked before parsed, and loaded stays null on failure, so the
                    // error takes the place of the loading indicator.
                    failed.isNotBlank() -> item {
                        Small(failed, Modifier.padding(horizontal = rowPadH, vertical = 16.dp), maxLines = 6)
                    }
                    parsed == null -> item { Loading() }
                    else -> {
                        item {
                            if (parsed.description.isBlank()) Small(
                                stringResource(R.string.preview_no_description),
                                Modifier.padding(horizontal = rowPadH, vertical = 16.dp),
                            ) else LinkedText(
                                parsed.description,
                                Modifier.padding(horizontal = rowPadH, vertical = 12.dp),
                            )
                        }
                        item {
                            Rule(Modifier.padding(top = 8.dp))
                            Small(
                                stringResource(
                                    if (shown.isEmpty()) R.string.preview_no_episodes else R.string.preview_latest
                                ),
                                Modifier.padding(horizontal = rowPadH).padding(top = 14.dp, bottom = 4.dp),
                            )
                        }
                        // Episode ids must be distinct within the shown list, because LazyColumn
                        // requires unique keys.
                        items(shown, key = { it.id }) { e ->
                            Column(Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 8.dp)) {
                                T(e.title, maxLines = 2, textAlign = TextAlign.Start)
                                // A zero duration is left out, which leaves only the relative date
                                // on the line.
                                Small(
                                    cut(listOf(relativeDate(e.published),
                                        if (e.durationMs > 0) spoken(context, e.durationMs) else "")
                                        .filter { it.isNotBlank() }.joinToString(" · ")),
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }

            Rule()
            when {
                // Busy text replaces both actions while the activity reports work in progress.
                activity.busy.isNotBlank() -> TextRow(activity.busy)
                // Sets the remembered view to the followed feed's id before going home, so home
                // opens on that show.
                existing != null -> TextRow(stringResource(R.string.preview_open),
                    detail = stringResource(R.string.already_followed),
                    onClick = { app.prefs.view = existing.id; nav.home() })
                else -> TextRow(stringResource(R.string.subscribe), accent = true,
                    detail = cut(Refresher.hostOf(found.url)), onClick = {
                        // Follows with the loaded feed when there is one, otherwise by address.
                        loaded?.let { activity.subscribe(it) } ?: activity.subscribe(found.url)
                    })
            }
            // Pads the bottom by the navigation-bar inset, so the last row isn't drawn under the
            // system navigation.
            Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }
}
