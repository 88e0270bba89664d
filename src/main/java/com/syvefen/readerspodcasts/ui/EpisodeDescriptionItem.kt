/*
 * Renders an episode's description as one row of a lazy list, with its links, in the small type
 * style and the dim color. The class only stores its inputs, and the row is drawn when an instance
 * is called as a composable.
 */
package com.syvefen.readerspodcasts.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode

// The episode description as a row of the text list.
class EpisodeDescriptionItem(
    private val episode: Episode,
    private val typo: ReaderTypography,
    private val colors: ReaderColors,
    private val activity: MainActivity,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The text is passed a six-line maximum, and a long press on a link shows the copied
        // string as a toast.
        LinkedText(
            episode.description,
            Modifier.padding(horizontal = rowPadH).padding(top = 4.dp, bottom = 12.dp),
            typo.small,
            colors.dim,
            maxLines = 6,
            // Confirms the copy with a toast.
            onLinkLongClick = { activity.toast(context.getString(R.string.copied)) },
        )
    }
}
