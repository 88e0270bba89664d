/*
 * Downloads episodes into the app's files, one at a time, in a queue worked through on an
 * app-wide IO scope: the user's downloads from the episode menu and the automatic ones after a
 * refresh. Progress and the Wi-Fi wait show in the busy line; failures read through Errors.known.
 */
package com.syvefen.readerspodcasts

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.State
import com.syvefen.readerspodcasts.data.autoDeletable
import com.syvefen.readerspodcasts.net.Net
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request

/** The download queue and its one worker. */
object Downloads {

    /** How often the Wi-Fi wait looks at the network again. */
    private const val WIFI_POLL_MS = 3_000L

    /** A queued download and where it reports: the busy line and the notice (no-ops when automatic). */
    private class Item(val app: App, val id: String, val busy: (String) -> Unit, val toast: (String) -> Unit)

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val lock = Any()
    private val waiting = ArrayDeque<Item>()
    private var current: Item? = null
    private var worker: Job? = null

    /** The running request, cancelled by [stop] so a blocked read ends at once. */
    @Volatile
    private var call: Call? = null

    /** Queues [episode] for the user, with its progress in the activity's busy line. */
    fun enqueue(activity: MainActivity, episode: Episode) =
        add(activity.app, episode, activity::setBusy, activity::toast)

    /** Cancels the running download (its partial file is removed) and empties the queue. */
    fun stop() {
        synchronized(lock) {
            waiting.clear()
            worker?.cancel()
            worker = null
            current = null
        }
        call?.cancel()
    }

    /** Deletes the episode's file and forgets it, so it streams again. */
    fun remove(app: App, episode: Episode) {
        val path = app.store.episodes.value.firstOrNull { it.id == episode.id }?.localPath ?: episode.localPath
        if (path.isNotBlank()) File(path).delete()
        app.store.updateEpisode(episode.id) { it.copy(localPath = "") }
    }

    /** Whether the episode is downloading or waiting in the queue. */
    fun isQueued(episodeId: String): Boolean =
        synchronized(lock) { current?.id == episodeId || waiting.any { it.id == episodeId } }

    /**
     * After a refresh: every channel with autoDownload gets its newest keepCount episodes (those
     * not played yet), and its downloaded files beyond them are deleted where autoDeletable allows.
     */
    fun autoDownload(app: App) {
        for (feed in app.store.feeds.value.filter { it.autoDownload }) {
            val episodes = app.store.episodesOf(feed.id) // newest first
            // Played ones are left alone, so a file deleted once played is not fetched again.
            episodes.take(feed.keepCount).filter { !it.downloaded && it.state != State.PLAYED }
                .forEach { add(app, it, {}, {}) }
            episodes.drop(feed.keepCount).filter { it.downloaded && autoDeletable(it, feed.kind) }
                .forEach { remove(app, it) }
        }
    }

    /** Queues [episode] unless it is downloaded or queued already, and starts the worker if idle. */
    private fun add(app: App, episode: Episode, busy: (String) -> Unit, toast: (String) -> Unit) {
        if (app.store.episodes.value.firstOrNull { it.id == episode.id }?.downloaded ?: episode.downloaded) return
        synchronized(lock) {
            if (current?.id == episode.id || waiting.any { it.id == episode.id }) return
            waiting.addLast(Item(app, episode.id, busy, toast))
            if (worker == null) worker = scope.launch { work() }
        }
    }

    /** Takes the queued items in turn until the queue is empty or [stop] cancels it. */
    private suspend fun work() {
        while (true) {
            val item = synchronized(lock) {
                // After stop() the worker slot may already belong to a new worker: leave it be.
                if (!coroutineContext.isActive) return
                val next = waiting.removeFirstOrNull()
                current = next
                if (next == null) worker = null
                next
            } ?: return
            try {
                fetch(item)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                coroutineContext.ensureActive() // a request cancelled by stop() is no failure
                val app = item.app
                val text = Errors.known(app, e) ?: e.message ?: app.getString(R.string.error_download)
                onMain(item.toast, text)
            } finally {
                withContext(NonCancellable) { onMain(item.busy, "") }
            }
        }
    }

    /** Downloads one episode into a .part file, renames it into place and stores its path. */
    private suspend fun fetch(item: Item) {
        val app = item.app
        val episode = app.store.episodes.value.firstOrNull { it.id == item.id } ?: return
        if (episode.downloaded) return
        waitForWifi(item)
        val file = fileOf(app, episode)
        val dir = file.parentFile!!
        if (!dir.isDirectory && !dir.mkdirs()) throw CannotCreate(dir.path)
        val part = File(file.path + ".part")
        try {
            val size = copy(item, episode, part)
            if (!part.renameTo(file)) throw CannotCreate(file.path)
            app.store.updateEpisode(episode.id) { it.copy(localPath = file.path, bytes = size) }
        } finally {
            part.delete() // gone already after the rename; the leftover of a failure otherwise
        }
    }

    /** Writes the enclosure into [part]; returns the byte count. */
    private suspend fun copy(item: Item, episode: Episode, part: File): Long {
        val request = Request.Builder().url(episode.mediaUrl).build()
        val c = Net.http.newCall(request).also { call = it }
        try {
            c.execute().use { response ->
                if (!response.isSuccessful) throw HttpStatus(response.code)
                val body = response.body ?: throw CutShort()
                val length = body.contentLength()
                // Without a Content-Length the enclosure's announced size still gives a percentage.
                val total = if (length > 0) length else episode.bytes
                val out = try {
                    FileOutputStream(part)
                } catch (e: FileNotFoundException) {
                    throw CannotCreate(part.path)
                }
                var done = 0L
                var shown = -1
                out.use { sink ->
                    val source = body.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        coroutineContext.ensureActive()
                        val n = try {
                            source.read(buffer)
                        } catch (e: IOException) {
                            coroutineContext.ensureActive() // stopped by the user, not cut short
                            throw CutShort()
                        }
                        if (n < 0) break
                        sink.write(buffer, 0, n)
                        done += n
                        val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else 0
                        if (percent != shown) {
                            shown = percent
                            progress(item, percent)
                        }
                    }
                }
                if (length > 0 && done < length) throw CutShort()
                return done
            }
        } finally {
            call = null
        }
    }

    /** Shows the percentage, with the number of downloads still waiting when there are some. */
    private suspend fun progress(item: Item, percent: Int) {
        val queued = synchronized(lock) { waiting.size }
        val text = if (queued > 0) {
            item.app.getString(R.string.downloading_with_queue, percent, queued)
        } else {
            item.app.getString(R.string.downloading, percent)
        }
        onMain(item.busy, text)
    }

    /** Holds the download back while Wi-Fi only is set and the phone is not on Wi-Fi. */
    private suspend fun waitForWifi(item: Item) {
        val app = item.app
        while (app.prefs.settings.value.wifiOnly && !onWifi(app)) {
            onMain(item.busy, app.getString(R.string.wifi_only_waiting))
            delay(WIFI_POLL_MS)
        }
    }

    /** Whether the active network goes over Wi-Fi. */
    private fun onWifi(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** Where the episode's file goes: episodes/<feedId>/<episodeId>.<ext> in the app's files. */
    private fun fileOf(context: Context, episode: Episode): File {
        val name = episode.mediaUrl.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val ext = name.substringAfterLast('.', "").takeIf { it.length in 1..5 && it.all(Char::isLetterOrDigit) }
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        return File(root, "episodes/${episode.feedId}/${episode.id}.${ext ?: "media"}")
    }

    /** Runs a busy or toast callback on the main thread. */
    private suspend fun onMain(show: (String) -> Unit, text: String) =
        withContext(Dispatchers.Main) { show(text) }
}
