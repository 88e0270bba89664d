/*
 * Builds the forward-30-seconds control as a composable function object. A press always runs tick,
 * and moves playback ahead by 30000 ms through the activity only when current is true.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

internal class PlayerScreenForwardButton(
    private val tick: () -> Unit,
    private val current: Boolean,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered against tick, current and activity, so it is rebuilt only
        // when one of these changes.
        Control(stringResource(R.string.fwd30), Modifier.fillMaxWidth(), false, remember(tick, current, activity) {
            {
                tick()
                // Only seek when this episode is the one currently loaded in the player
                if (current) activity.seekBy(30000L)
            }
        })
    }
}
