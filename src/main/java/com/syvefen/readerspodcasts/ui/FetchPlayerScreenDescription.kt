package com.syvefen.readerspodcasts.ui

import android.content.Context
import android.util.Log

import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.net.Extractor

/** Describes the episode's media; a failure is logged and gives null. */
private suspend fun fetchPlayerScreenDescription(context: Context, episode: Episode): Extractor.Described? =
    runCatching { Extractor.describe(context, episode.mediaUrl) }
        .onFailure { Log.w("Podcasts", "description of ${episode.mediaUrl} not fetched", it) }
        .getOrNull()
