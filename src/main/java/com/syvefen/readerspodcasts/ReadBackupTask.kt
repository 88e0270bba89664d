/*
 * Restores a backup by applying its settings and states, then working through its feeds one at a
 * time with progress shown for each. A feed is added only if its URL is not stored yet. Its
 * auto-download and keep count are then set on the feed with the backup's id.
 */
package com.syvefen.readerspodcasts

import android.net.Uri
import com.syvefen.readerspodcasts.data.BackupFile
import com.syvefen.readerspodcasts.net.Refresher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReadBackupTask(private val activity: MainActivity, private val uri: Uri) {

    suspend fun run() {
        val backup = withContext(Dispatchers.IO) { BackupFile.read(activity, uri) }
        if (backup == null) {
            activity.toast(activity.getString(R.string.settings_unreadable))
            return
        }
        activity.app.prefs.importMap(backup.settings)
        activity.applyStates(backup.states)
        backup.feeds.forEachIndexed { index, cfg ->
            activity.setBusy(activity.getString(R.string.reading_feeds, index + 1, backup.feeds.size))
            if (activity.app.store.feeds.value.none { it.url == cfg.url }) {
                Refresher.add(activity, activity.app.store, cfg.url)
            }
            activity.app.store.updateFeed(cfg.id) {
                it.copy(autoDownload = cfg.autoDownload, keepCount = cfg.keepCount)
            }
        }
        // States are applied both before and after the loop, the second time with every listed
        // feed present.
        activity.applyStates(backup.states)
        activity.setBusy("")
        activity.toast(activity.getString(R.string.settings_imported))
    }
}
