/*
 * Fetches each new OPML feed in its own coroutine. A shared semaphore caps how many fetches run at
 * once. Successes and finished attempts are counted in shared IntRefs, which the caller reads once
 * its scope ends. Progress text is updated after every feed.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Opml
import com.syvefen.readerspodcasts.net.Refresher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

internal class OpmlFanOut(
    private val fresh: List<Opml.Line>,
    private val gate: Semaphore,
    private val activity: MainActivity,
    private val added: Ref.IntRef,
    private val seen: Ref.IntRef,
) {

    fun launchAll(scope: CoroutineScope) {
        for (line in fresh) {
            scope.launch {
                // The semaphore limits how many feeds are fetched at once.
                val ok = gate.withPermit { Refresher.add(activity, activity.app.store, line.url).isSuccess }
                // Only successful adds raise added, but seen counts every attempt, so failures
                // still move the progress on.
                if (ok) added.element++
                seen.element++
                activity.setBusy(activity.getString(R.string.reading_feeds, seen.element, fresh.size))
            }
        }
    }
}
