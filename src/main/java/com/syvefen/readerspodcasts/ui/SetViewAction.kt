/*
 * Click action that saves one feed's id as the app's current view preference.
 */
package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.data.Feed

internal class SetViewAction(private val app: App, private val feed: Feed) : () -> Unit {
    override fun invoke() {
        app.prefs.view = feed.id
    }
}
