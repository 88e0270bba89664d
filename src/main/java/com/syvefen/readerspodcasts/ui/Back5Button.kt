/*
 * Draws a full-width control that calls tick on every tap and rewinds only when this episode is
 * the current one; otherwise the tap only ticks.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

/** Back five seconds. */
@Composable
internal fun Back5Button(
  tick: () -> Unit,
  current: Boolean,
  activity: MainActivity,
) {
  Control(
    text = stringResource(R.string.back5),
    modifier = Modifier.fillMaxWidth(),
    onClick = {
      tick()
      if (current) {
        // The offset is in milliseconds, so -5000 means five seconds back.
        activity.seekBy(-5000L)
      }
    },
  )
}
