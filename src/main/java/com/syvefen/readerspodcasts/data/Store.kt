/*
 * The library: followed feeds and their episodes, kept in two StateFlows and saved as JSON files
 * (feeds.json, episodes.json) in the app's files folder. The files are read once at construction
 * and rewritten after every change. All changes go through one lock, since refreshes, uploads and
 * the player write from their own threads.
 */
package com.syvefen.readerspodcasts.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/** Feeds and episodes, persisted across restarts; episodes are kept newest first. */
class Store(context: Context) {

    /** Called after every change, outside the lock. */
    var onChange: () -> Unit = {}

    private val lock = Any()
    private val feedsFile = File(context.filesDir, "feeds.json")
    private val episodesFile = File(context.filesDir, "episodes.json")

    private val _feeds = MutableStateFlow(read(feedsFile, ::feedOf))
    private val _episodes = MutableStateFlow(newestFirst(read(episodesFile, ::episodeOf)))

    val feeds: StateFlow<List<Feed>> = _feeds.asStateFlow()
    val episodes: StateFlow<List<Episode>> = _episodes.asStateFlow()

    fun feed(id: String): Feed? = _feeds.value.find { it.id == id }

    /** The feed's episodes, newest first. */
    fun episodesOf(feedId: String): List<Episode> = _episodes.value.filter { it.feedId == feedId }

    /** How many of the feed's episodes are not played yet. */
    fun unplayedCount(feedId: String): Int =
        _episodes.value.count { it.feedId == feedId && it.state != State.PLAYED }

    /** Replaces the feed [id] with [change] of it; an unknown id changes nothing. */
    fun updateFeed(id: String, change: (Feed) -> Feed) {
        synchronized(lock) {
            val old = _feeds.value
            val next = old.map { if (it.id == id) change(it) else it }
            if (next == old) return
            _feeds.value = next
            save(feedsFile, next) { it.toJson() }
        }
        onChange()
    }

    /** Replaces the episode [id] with [change] of it; an unknown id changes nothing. */
    fun updateEpisode(id: String, change: (Episode) -> Episode) {
        synchronized(lock) {
            val old = _episodes.value
            val next = old.map { if (it.id == id) change(it) else it }
            if (next == old) return
            setEpisodes(next)
        }
        onChange()
    }

    /** Adds the [older] episodes of a feed not known yet by id; returns how many were added. */
    fun addOlder(feedId: String, older: List<Episode>): Int {
        val added = synchronized(lock) {
            val known = _episodes.value.mapTo(HashSet()) { it.id }
            val fresh = older.filter { it.feedId == feedId && known.add(it.id) }
            if (fresh.isNotEmpty()) setEpisodes(_episodes.value + fresh)
            fresh.size
        }
        if (added > 0) onChange()
        return added
    }

    /**
     * Stores a fetched [feed] and its [fetched] episodes. A known feed keeps the user's settings
     * for it; a known episode takes the fresh title, address, description and length but keeps
     * what the user did with it. Returns the count of new episodes.
     */
    fun merge(feed: Feed, fetched: List<Episode>): Int {
        val added = synchronized(lock) {
            val old = _feeds.value.find { it.id == feed.id }
            val kept = old?.let {
                feed.copy(addedAt = it.addedAt, autoDownload = it.autoDownload, keepCount = it.keepCount,
                    skipStartSec = it.skipStartSec, skipEndSec = it.skipEndSec)
            } ?: feed
            val feeds = if (old == null) _feeds.value + kept else _feeds.value.map { if (it.id == kept.id) kept else it }
            _feeds.value = feeds
            save(feedsFile, feeds) { it.toJson() }

            val byId = fetched.associateBy { it.id }
            val updated = _episodes.value.map { e ->
                val f = byId[e.id] ?: return@map e
                f.copy(
                    // A fetch that does not know the length yet keeps one found before.
                    durationMs = if (f.durationMs > 0) f.durationMs else e.durationMs,
                    localPath = e.localPath,
                    positionMs = e.positionMs,
                    state = e.state,
                    lastPlayed = e.lastPlayed,
                    starred = e.starred,
                    transcript = e.transcript,
                    transcriptLanguage = e.transcriptLanguage,
                    translation = e.translation,
                    transcriptUri = e.transcriptUri,
                    sent = e.sent,
                    skipSegments = e.skipSegments,
                )
            }
            val known = _episodes.value.mapTo(HashSet()) { it.id }
            val fresh = fetched.filter { known.add(it.id) }
            setEpisodes(updated + fresh)
            fresh.size
        }
        onChange()
        return added
    }

    /** Forgets the feed [id] and all its episodes. */
    fun removeFeed(id: String) {
        synchronized(lock) {
            val feeds = _feeds.value.filter { it.id != id }
            _feeds.value = feeds
            save(feedsFile, feeds) { it.toJson() }
            setEpisodes(_episodes.value.filter { it.feedId != id })
        }
        onChange()
    }

    /** Puts the saved [states] back on the episodes known by their ids; others are ignored. */
    fun applyStates(states: List<BackupFile.EpisodeState>) {
        synchronized(lock) {
            val byId = states.associateBy { it.id }
            val old = _episodes.value
            val next = old.map { e ->
                val s = byId[e.id] ?: return@map e
                e.copy(positionMs = s.positionMs, state = s.state, starred = s.starred, lastPlayed = s.lastPlayed)
            }
            if (next == old) return
            setEpisodes(next)
        }
        onChange()
    }

    /** Publishes and saves [list], sorted newest first; call with the lock held. */
    private fun setEpisodes(list: List<Episode>) {
        val sorted = newestFirst(list)
        _episodes.value = sorted
        save(episodesFile, sorted) { it.toJson() }
    }

    /** Newest first; the sort is stable, so episodes with the same date keep their order. */
    private fun newestFirst(list: List<Episode>) = list.sortedByDescending { it.published }

    /** Writes [items] as a JSON array through a temporary file, so a crash never leaves half a file. */
    private fun <T> save(file: File, items: List<T>, json: (T) -> Any) {
        val tmp = File(file.path + ".tmp")
        tmp.writeText(JSONArray(items.map(json)).toString())
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    /** The items saved in [file]; none when it is missing or unreadable. */
    private fun <T> read(file: File, item: (JSONObject) -> T): List<T> = runCatching {
        objects(JSONArray(file.readText())).map(item)
    }.getOrDefault(emptyList())
}
