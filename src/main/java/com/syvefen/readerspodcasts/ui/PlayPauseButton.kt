/*
 * Draws one full-width control whose label and action follow the playing and waiting flags
 * supplied by the caller. A tap first ticks, then sets tapped unless the episode is already
 * playing, and then toggles the player for the current episode or starts this one.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.data.Episode

/**
 * Play/pause: the pause glyph while playing, the [waitingLabel] while waiting, else the
 * play glyph. A tap toggles the current episode, or plays this one when it isn't current.
 */
@Composable
internal fun PlayPauseButton(
  playing: Boolean,
  waiting: Boolean,
  tick: () -> Unit,
  tapped: MutableState<Boolean>,
  current: Boolean,
  activity: MainActivity,
  episode: Episode,
) {
  Control(
    text =
      when {
        // Playing is checked before waiting, so when both are true the pause glyph is shown.
        playing -> "❚❚"
        waiting -> waitingLabel()
        else -> "▶"
      },
    modifier = Modifier.fillMaxWidth(),
    highlighted = playing || waiting,
    onClick = {
      tick()
      if (!playing) tapped.value = true
      if (current) activity.toggle() else activity.play(episode)
    },
  )
}
