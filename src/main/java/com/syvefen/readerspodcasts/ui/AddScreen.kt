/*
 * Adds a podcast: one field takes an address or a name. The typed text can be followed as an
 * address straight away, or searched for in the podcast directory; the results open their
 * preview, and the sources that did not answer are named below them.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.net.Catalogue

/** The add screen, its field starting with [initial]. */
@Composable
fun AddScreen(nav: Nav, app: App, activity: MainActivity, initial: String) {
    val feeds = app.store.feeds.collectAsState()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the typed text when the activity is recreated, but searching and
    // outcome use plain remember and reset to false and null.
    var text by rememberSaveable { mutableStateOf(initial) }
    // While this is true, search does nothing and the list hides the last outcome, so searches
    // never overlap.
    var searching by remember { mutableStateOf(false) }
    var outcome by remember { mutableStateOf<Catalogue.Outcome?>(null) }

    // Asks the directory for the typed words; a new search replaces the last outcome.
    val search = {
        val query = text.trim()
        if (query.isNotBlank() && !searching) {
            focusManager.clearFocus()
            // The flag is set on the main thread before the launch, so a second tap or IME action
            // in the same frame finds it true and is ignored.
            searching = true
            scope.launch {
                try {
                    // If Catalogue.search throws, outcome keeps its previous value; the exception
                    // is not caught here.
                    outcome = Catalogue.search(query)
                } finally {
                    // The finally block resets the flag on success, failure or cancellation, so
                    // the field can search again. The scope is cancelled when the screen leaves
                    // composition.
                    searching = false
                }
            }
        }
    }

    Page {
        Column(Modifier.fillMaxSize()) {
            ScreenTitle(stringResource(R.string.add_title), onBack = { nav.pop() })
            TextField(
                text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 4.dp),
                textStyle = LocalTypo.current.title,
                placeholder = { Text(stringResource(R.string.add_field_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search() }),
            )
            // weight(1f) gives the list whatever height is left below the title and the field.
            LazyColumn(Modifier.weight(1f)) {
                if (activity.busy.isNotBlank()) item { AddScreenBusyItem(activity) }
                // Text of only spaces counts as blank and shows the hint. Otherwise the subscribe
                // row gets the raw text, while the search row shows the trimmed text passed
                // through cut.
                if (text.isBlank()) {
                    item { Small(stringResource(R.string.add_hint), Modifier.padding(horizontal = rowPadH, vertical = 12.dp)) }
                } else {
                    item { AddScreenSubscribeItem(text, activity) }
                    item {
                        TextRow(stringResource(R.string.search), detail = cut(text.trim()), onClick = search)
                    }
                }
                // While a search runs, this row takes the place of the previous results.
                if (searching) {
                    item {
                        Small(stringResource(R.string.catalogue_searching), Modifier.padding(horizontal = rowPadH, vertical = 8.dp))
                    }
                }
                // outcome is a delegated var, so it is copied to a local val to allow the smart
                // cast to non-null.
                val shown = outcome
                if (shown != null && !searching) {
                    val found = shown.found
                    // An empty result set shows a hint built from the outcome instead of rows.
                    if (found.isEmpty()) item { AddScreenHintItem(shown) }
                    // Each row receives only its index and reads found[i] itself, along with feeds
                    // and nav.
                    items(found.size) { i -> AddScreenFoundItem(found, focusManager, nav, feeds, i) }
                    // Results name their source; a lone failed source is named even with none.
                    if (found.isNotEmpty() || shown.failed.size == 1) item { AddScreenOutcomeItem(shown) }
                }
            }
        }
    }
}
