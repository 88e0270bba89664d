/*
 * Adds a feed from raw input, showing a busy message while Refresher.add runs; on success it
 * selects the new feed, returns home and toasts its title. On failure it toasts a refusal's
 * reason, or else a known or raw error message cut to 80 characters.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Feed
import com.syvefen.readerspodcasts.net.Refresher

suspend fun MainActivity.subscribe(raw: String) {
    // Blank input returns before any busy message appears.
    if (raw.isBlank()) return
    setBusy(getString(R.string.adding_feed))
    val result = Refresher.add(this, app.store, raw)
    // The busy message is cleared before either outcome is handled.
    setBusy("")
    result.onSuccess { feed ->
        app.prefs.view = feed.id
        nav.home()
        toast(getString(R.string.subscribed, feed.title))
    }.onFailure { error ->
        toast(
            when (error) {
                is Refresher.Refused -> getString(error.reasonRes)
                else -> getString(
                    R.string.feed_failed,
                    (Errors.known(this@subscribe, error) ?: error.message.orEmpty()).take(80),
                )
            },
        )
    }
}
