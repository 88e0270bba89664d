package com.syvefen.readerspodcasts

import android.app.Application
import com.syvefen.readerspodcasts.data.Exports
import com.syvefen.readerspodcasts.data.Prefs
import com.syvefen.readerspodcasts.data.Store
import com.syvefen.readerspodcasts.net.Refresher
import com.syvefen.readerspodcasts.net.Shelf
import com.syvefen.readerspodcasts.widget.LastWidgets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** App-wide singleton holder: the prefs and the store, plus a scope for catalogue refreshes. */
class App : Application() {

    val prefs: Prefs by lazy { Prefs(this) }
    val store: Store by lazy {
        // Set inside lazy so every change made through the store redraws the widgets.
        Store(this).also { s -> s.onChange = { LastWidgets.refresh(this) } }
    }

    /**
     * SupervisorJob keeps the scope usable after a refresh throws; with a plain Job one failure
     * would cancel the scope and later launches would not run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        prefs                      // touch, to create it eagerly
        store                      // touch, to create it eagerly
        Exports.cleanUp(this)
        Shelf.send(this)
    }

    /** Refresh the catalogue if the newest fetch is more than an hour old. */
    fun refreshIfStale() {
        if (!prefs.settings.value.autoRefresh) return
        // Uses the newest fetch, so one recently fetched feed holds back a refresh of all the
        // others.
        val last = store.feeds.value.maxOfOrNull { it.lastFetch } ?: return // no feeds yet
        if (System.currentTimeMillis() - last >= STALE_MS) refreshAll()
    }

    fun refreshAll() {
        scope.launch {
            Refresher.refreshAll(this@App, store)
            Downloads.autoDownload(this@App)
        }
    }

    companion object {
        /**
         * 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val STALE_MS = 60 * 60 * 1000L // an hour
    }
}
