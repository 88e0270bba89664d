/*
 * Shows the settings of one subscribed feed, found by id in the store's feed flow, and lets the
 * user toggle auto-download and pick how many seconds to skip at the start and end of episodes.
 * Two remembered states drive the dialogs: picker names the setting whose choice menu is open, and
 * custom names the setting whose numeric prompt is open, set from the menu's last entry. Every
 * change goes through store.updateFeed with a copied feed, so the screen redraws from the
 * collected flow rather than from local copies.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Feed

@Composable
fun ChannelScreen(nav: Nav, app: App, activity: MainActivity, id: String) {
  // This is recomputed on every emission of the feed list and is null when no feed has this id.
  val feed = app.store.feeds.collectAsState().value.find { it.id == id }
  val t = LocalTypo.current
  // Which skip setting ("start" or "end") is being picked from the menu / typed in.
  val picker = remember { mutableStateOf<String?>(null) }
  val custom = remember { mutableStateOf<String?>(null) }

  BackHandler { nav.pop() }

  // The feed is gone (e.g. unsubscribed): leave the screen.
  if (feed == null) {
    // The pop runs as an effect rather than during composition, keyed on Unit so it fires once
    // while this branch stays shown.
    LaunchedEffect(Unit) { nav.pop() }
    return
  }

  Page {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      ScreenTitle(feed.title) { nav.pop() }
      Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 8.dp)) {
        TextRow(stringResource(R.string.setting_line, stringResource(R.string.auto_download), stringResource(if (feed.autoDownload) R.string.on else R.string.off)), style = t.title) {
          // This flips the value of the feed handed to the lambda, not the captured feed.
          app.store.updateFeed(id) { f -> f.copy(autoDownload = !f.autoDownload) }
        }
        TextRow(stringResource(R.string.setting_line, stringResource(R.string.skip_start), skipLabel(feed.skipStartSec)), hint = stringResource(R.string.skip_start_hint), style = t.title) {
          picker.value = "start"
        }
        TextRow(stringResource(R.string.setting_line, stringResource(R.string.skip_end), skipLabel(feed.skipEndSec)), hint = stringResource(R.string.skip_end_hint), style = t.title) {
          picker.value = "end"
        }

        Rule(Modifier.padding(vertical = 8.dp))
        Small(feed.url, Modifier.padding(horizontal = rowPadH), maxLines = 3)
      }
      Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
    }

    val which = picker.value
    if (which != null) {
      val current = if (which == "start") feed.skipStartSec else feed.skipEndSec
      val title = stringResource(if (which == "start") R.string.skip_start else R.string.skip_end)
      // Each preset gets a check mark when it equals the current value. The final "other" entry is
      // checked and shows the current value only when that value is not a preset; for example, 25
      // gives "other ✓" with 25 s beside it.
      val items = SKIP_CHOICES.map { sec ->
        MenuItem(skipLabel(sec) + (if (sec == current) "  ✓" else ""), onClick = { updateSkip(app, id, which, sec) })
      } + MenuItem(
        stringResource(R.string.skip_other) + (if (current in SKIP_CHOICES) "" else "  ✓"),
        if (current in SKIP_CHOICES) null else skipLabel(current)
      ) { custom.value = which }
      TextMenu(title, items, onDismiss = { picker.value = null })
    }

    val cust = custom.value
    if (cust != null) {
      val current = if (cust == "start") feed.skipStartSec else feed.skipEndSec
      // A skip of 0 opens the prompt empty rather than showing "0".
      TextPrompt(
        title = stringResource(R.string.skip_seconds),
        initial = if (current > 0) current.toString() else "",
        keyboardType = KeyboardType.Number,
        numeric = true,
        onConfirm = { s ->
          s.filter(Char::isDigit).take(5).toIntOrNull()?.let { updateSkip(app, id, cust, it) }
          custom.value = null
        },
        onDismiss = { custom.value = null }
      )
    }
  }
}

private fun updateSkip(app: App, id: String, which: String, seconds: Int) = app.store.updateFeed(id) { f ->
  val clamped = seconds.coerceIn(0, MAX_SKIP_SEC)
  if (which == "start") f.copy(skipStartSec = clamped) else f.copy(skipEndSec = clamped)
}

@Composable
private fun skipLabel(seconds: Int): String = if (seconds <= 0) stringResource(R.string.off) else stringResource(R.string.duration_s, seconds)

private const val MAX_SKIP_SEC = 3600

/**
 * The list includes 0 so that "off" is a preset; any other stored value counts as custom.
 */
private val SKIP_CHOICES = listOf(0, 10, 15, 20, 30, 45, 60, 90, 120)
