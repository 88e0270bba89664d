/*
 * Draws a full-width control that calls tick on every tap and skips ahead only when this episode
 * is the current one; otherwise the tap only ticks.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

/** Forward ten seconds. */
@Composable
internal fun Fwd10Button(
  tick: () -> Unit,
  current: Boolean,
  activity: MainActivity,
) {
  Control(
    text = stringResource(R.string.fwd10),
    modifier = Modifier.fillMaxWidth(),
    onClick = {
      tick()
      if (current) {
        // The offset is in milliseconds, so 10000 means ten seconds forward.
        activity.seekBy(10000L)
      }
    },
  )
}
