/*
 * Wraps Extractor.describe so that a failed fetch never throws into the card: any exception is
 * logged as a warning naming the media URL and is turned into null.
 */
package com.syvefen.readerspodcasts.ui

import android.content.Context
import android.util.Log

import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.net.Extractor

/**
 * One episode's show notes for the expanded card, fetched from the file's hosted copy
 * ([null] when the fetch fails).
 */
private suspend fun describeEpisode(
  context: Context,
  episode: Episode,
): Extractor.Described? {
  return runCatching { Extractor.describe(context, episode.mediaUrl) }
    .onFailure { Log.w("Podcasts", "description of ${episode.mediaUrl} not fetched", it) }
    .getOrNull()
}
