/*
 * Imports feeds from an OPML document. It reads the entries, drops any whose URL is already
 * stored, adds the rest through OpmlFanOut and reports the result in a toast. Empty input, or
 * input whose feeds are all known, ends early with its own toast.
 */
package com.syvefen.readerspodcasts

import android.net.Uri
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlin.jvm.internal.Ref

internal class OpmlImportTask(private val activity: MainActivity, private val uri: Uri) {

    suspend fun run() {
        val lines = OpmlLinesReader(activity, uri).run()
        if (lines.isEmpty()) {
            activity.toast(activity.getString(R.string.opml_empty))
            return
        }
        val fresh = lines.filter { line -> activity.app.store.feeds.value.none { it.url == line.url } }
        if (fresh.isEmpty()) {
            activity.toast(activity.getString(R.string.opml_all_known))
            return
        }
        val added = Ref.IntRef()
        val seen = Ref.IntRef()
        val gate = Semaphore(4)
        activity.setBusy(activity.getString(R.string.reading_feeds, 0, fresh.size))
        // coroutineScope suspends until every launched fetch finishes, so the counters are final
        // when read below.
        coroutineScope {
            OpmlFanOut(fresh, gate, activity, added, seen).launchAll(this)
        }
        activity.setBusy("")
        // For example, 5 fresh feeds with 3 added gives the partial message with 3 and 2.
        val message = if (added.element == fresh.size) {
            activity.resources.getQuantityString(R.plurals.feeds_added, added.element, added.element)
        } else {
            activity.getString(R.string.feeds_added_partly, added.element, fresh.size - added.element)
        }
        activity.toast(message)
    }
}
