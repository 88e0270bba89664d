/*
 * The app settings: one row per setting showing its value, a tap moving to the next choice; then
 * moving podcasts and settings in and out, the bookshelf, the video tool (YouTube builds only) and
 * the version.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.BuildConfig
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Align
import com.syvefen.readerspodcasts.data.FontChoice
import com.syvefen.readerspodcasts.data.TextSize
import com.syvefen.readerspodcasts.data.ThemeMode
import com.syvefen.readerspodcasts.net.Shelf
import com.syvefen.readerspodcasts.updateYtdlpResult

/** Playback speeds a tap steps through. */
private val SPEEDS = listOf(0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f)

/** Views the app can open on, with their labels. */
private val START_VIEWS = listOf(
    "channels" to R.string.view_channels,
    "episodes" to R.string.view_episodes,
    "favourites" to R.string.view_favourites,
    "downloaded" to R.string.view_downloaded,
)

/** The settings screen. */
@Composable
fun SettingsScreen(nav: Nav, app: App, activity: MainActivity) {
    // Rows show values from this snapshot, but each tap steps from the value update passes in, so
    // two quick taps both count.
    val s by app.prefs.settings.collectAsState()
    val episodes by app.store.episodes.collectAsState()
    val scope = rememberCoroutineScope()
    // Resolved once per composition and shared by every on/off row through onOff.
    val on = stringResource(R.string.on)
    val off = stringResource(R.string.off)
    fun onOff(b: Boolean) = if (b) on else off

    Page {
        Column(Modifier.fillMaxSize()) {
            ScreenTitle(stringResource(R.string.settings), onBack = { nav.pop() })
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
                // Each tap moves theme, font, text size and alignment to the next enum entry,
                // wrapping from the last to the first.
                TextRow(stringResource(R.string.colours), detail = stringResource(themeName(s.theme))) {
                    app.prefs.update { it.copy(theme = it.theme.next()) }
                }
                TextRow(stringResource(R.string.font), detail = s.font.label()) {
                    app.prefs.update { it.copy(font = it.font.next()) }
                }
                TextRow(stringResource(R.string.text_size), detail = s.textSize.label()) {
                    app.prefs.update { it.copy(textSize = it.textSize.next()) }
                }
                // No string resource names this setting yet.
                TextRow("Alignment", detail = s.align.label()) {
                    app.prefs.update { it.copy(align = it.align.next()) }
                }
                // On/off settings simply flip, shown through onOff.
                TextRow(stringResource(R.string.haptics), detail = onOff(s.haptics)) {
                    app.prefs.update { it.copy(haptics = !it.haptics) }
                }
                // The label keeps two decimals, then drops trailing zeros and the dot: 1.5 gives
                // "1.50", then "1.5×"; 2 gives "2×". A tap from 1.25 finds 1.5, from 2 finds
                // nothing and wraps to 0.75. The 0.01 margin stops a stored 1.2499 from stepping
                // to 1.25, the same speed.
                TextRow(stringResource(R.string.speed), detail = speedLabel(s.speed)) {
                    // A speed off the list steps to the first one above it (or back to the start).
                    app.prefs.update { it.copy(speed = SPEEDS.firstOrNull { v -> v > it.speed + 0.01f } ?: SPEEDS[0]) }
                }
                TextRow(stringResource(R.string.wifi_only), detail = onOff(s.wifiOnly)) {
                    app.prefs.update { it.copy(wifiOnly = !it.wifiOnly) }
                }
                TextRow(stringResource(R.string.auto_refresh), detail = onOff(s.autoRefresh)) {
                    app.prefs.update { it.copy(autoRefresh = !it.autoRefresh) }
                }
                TextRow(
                    stringResource(R.string.delete_when_played), detail = onOff(s.deleteWhenPlayed),
                    hint = stringResource(R.string.delete_when_played_hint),
                ) { app.prefs.update { it.copy(deleteWhenPlayed = !it.deleteWhenPlayed) } }
                TextRow(
                    stringResource(R.string.hide_short), detail = onOff(s.hideShort),
                    hint = stringResource(R.string.hide_short_hint),
                ) { app.prefs.update { it.copy(hideShort = !it.hideShort) } }
                // Is -1 when the stored view is not in START_VIEWS.
                val start = START_VIEWS.indexOfFirst { it.first == s.defaultView }
                // An unknown view is shown as the first choice.
                TextRow(
                    stringResource(R.string.opens_on),
                    detail = stringResource(START_VIEWS[start.coerceAtLeast(0)].second),
                ) {
                    // Steps in list order and wraps: "downloaded" (3) gives (3 + 1) % 4 = 0,
                    // "channels". An unknown view (-1) gives 0 too.
                    app.prefs.update { it.copy(defaultView = START_VIEWS[(start + 1) % START_VIEWS.size].first) }
                }
                // Sponsors are skipped in videos only, which this flavor lacks.
                if (BuildConfig.YOUTUBE) {
                    TextRow(
                        stringResource(R.string.skip_sponsors), detail = onOff(s.skipSponsors),
                        hint = stringResource(R.string.skip_sponsors_hint),
                    ) { app.prefs.update { it.copy(skipSponsors = !it.skipSponsors) } }
                }

                Rule(Modifier.padding(vertical = 8.dp))
                Small(stringResource(R.string.exchange_hint), Modifier.padding(horizontal = rowPadH, vertical = 4.dp))
                TextRow(stringResource(R.string.import_opml)) { activity.importOpml() }
                TextRow(stringResource(R.string.export_opml)) { activity.exportOpml() }
                TextRow(stringResource(R.string.import_settings)) { activity.importSettings() }
                TextRow(stringResource(R.string.export_settings)) { activity.exportSettings() }

                Rule(Modifier.padding(vertical = 8.dp))
                Small(stringResource(R.string.shelf_hint), Modifier.padding(horizontal = rowPadH, vertical = 4.dp))
                // The detail shows the stored shelf address, whether or not it is set.
                TextRow(stringResource(R.string.shelf_import), detail = s.shelfUrl) { activity.importShelf() }
                // Sending is offered only once Shelf.configured accepts the settings.
                if (Shelf.configured(s)) {
                    // The counts are read again whenever the episodes change.
                    val waiting = remember(episodes) { Shelf.pending(app).size }
                    // An episode counts as sent when it has a transcript and its sent value equals
                    // what Shelf.wanted gives for it now.
                    val sent = remember(episodes) { episodes.count { it.transcript && it.sent == Shelf.wanted(it) } }
                    TextRow(
                        stringResource(R.string.shelf_send),
                        detail = when {
                            waiting > 0 -> pluralStringResource(R.plurals.shelf_waiting, waiting, waiting)
                            sent > 0 -> pluralStringResource(R.plurals.shelf_sent, sent, sent)
                            else -> null
                        },
                        hint = s.shelfError,
                    ) { activity.sendToShelf() }
                }

                if (BuildConfig.YOUTUBE) {
                    Rule(Modifier.padding(vertical = 8.dp))
                    // stringResource works only during composition, so the three messages are read
                    // here, before the coroutine uses them.
                    val updating = stringResource(R.string.updating_ytdlp)
                    val updated = stringResource(R.string.ytdlp_updated)
                    val failed = stringResource(R.string.error_ytdlp_update)
                    TextRow(stringResource(R.string.update_ytdlp), hint = stringResource(R.string.update_ytdlp_hint)) {
                        // The coroutine belongs to this screen's composition and is cancelled when
                        // the screen leaves it.
                        scope.launch {
                            activity.setBusy(updating)
                            // The update blocks while it downloads, so it runs off the main thread.
                            val result = withContext(Dispatchers.IO) { activity.updateYtdlpResult() }
                            // The busy text is cleared before the result is looked at, so it goes
                            // on success and on failure alike.
                            activity.setBusy("")
                            // The version string fills the placeholder of the "updated" message,
                            // and the time of the update is saved in the settings.
                            result.onSuccess { version ->
                                app.prefs.update { it.copy(ytdlpUpdated = System.currentTimeMillis()) }
                                activity.toast(updated.format(version))
                            }.onFailure { activity.toast(failed) }
                        }
                    }
                }

                Rule(Modifier.padding(vertical = 8.dp))
                // Shows the app version. It has no tap action.
                TextRow(stringResource(R.string.about), detail = BuildConfig.VERSION_NAME)
            }
            Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }
}

/** The label of a theme. */
private fun themeName(mode: ThemeMode): Int = when (mode) {
    // A when over the enum must cover every entry, so a new ThemeMode will not build without its
    // label here.
    ThemeMode.DARK -> R.string.theme_dark
    ThemeMode.LIGHT -> R.string.theme_light
    ThemeMode.SYSTEM -> R.string.theme_system
}

/** "Sans" for SANS: a choice without a string resource, named after its constant. */
private fun Enum<*>.label(): String = name.lowercase().replaceFirstChar { it.uppercase() }

/** A speed as "1.25×", without trailing zeros. */
private fun speedLabel(speed: Float): String =
    "%.2f".format(java.util.Locale.ROOT, speed).trimEnd('0').trimEnd('.') + "×"

/**
 * The tap cycle follows each enum's declaration order. The modulo takes the last entry back to the
 * first, for example ordinal 2 of 3 gives (2 + 1) % 3 = 0.
 */
private fun ThemeMode.next() = ThemeMode.entries[(ordinal + 1) % ThemeMode.entries.size]
private fun FontChoice.next() = FontChoice.entries[(ordinal + 1) % FontChoice.entries.size]
private fun TextSize.next() = TextSize.entries[(ordinal + 1) % TextSize.entries.size]
private fun Align.next() = Align.entries[(ordinal + 1) % Align.entries.size]
