/*
 * The settings file: one JSON object holding the app settings (by field name), the followed feeds
 * with their own settings, and the states of the episodes the user has touched. Exporting writes
 * it; importing reads it back, through read here or through Backup.parse, which share one parser.
 */
package com.syvefen.readerspodcasts.data

import android.content.Context
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

/** Writes and reads the settings file. */
object BackupFile {

    /**
     * What the user did with one episode: where they stopped, whether it is played or starred,
     * and when it was last played. [id] is the episode id.
     */
    data class EpisodeState(
        val id: String,
        val positionMs: Long,
        val state: State,
        val starred: Boolean,
        val lastPlayed: Long,
    )

    /** Everything the settings file holds. */
    data class Contents(
        val settings: Map<String, Any?>,
        val states: List<EpisodeState>,
        val feeds: List<Feed>,
    )

    /** The file at [uri], or null when it cannot be opened or is not a settings file. */
    fun read(context: Context, uri: Uri): Contents? = runCatching {
        parse(context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() })
    }.getOrNull()

    /**
     * The settings file for [settings] (as Prefs.exportMap gives them), the [feeds], and the
     * states of those [episodes] that were started, played or starred.
     */
    fun write(settings: Map<String, Any?>, feeds: List<Feed>, episodes: List<Episode>): String {
        val states = episodes.filter { it.state != State.NEW || it.starred || it.positionMs > 0 }
        return JSONObject()
            .put("settings", JSONObject(settings))
            .put("feeds", JSONArray(feeds.map { it.toJson() }))
            .put("states", JSONArray(states.map {
                JSONObject().put("id", it.id).put("positionMs", it.positionMs).put("state", it.state.name)
                    .put("starred", it.starred).put("lastPlayed", it.lastPlayed)
            }))
            .toString(2)
    }

    /** The contents of a settings file; throws when [json] is not one. */
    fun parse(json: String): Contents {
        val root = JSONObject(json)
        // A JSON file without a settings object is some other file.
        val s = root.getJSONObject("settings")
        val settings = s.keys().asSequence().associateWith { k -> s.get(k).takeIf { it != JSONObject.NULL } }
        val feeds = root.optJSONArray("feeds")?.let { a -> objects(a).map(::feedOf) }.orEmpty()
            .filter { it.url.isNotBlank() }
        val states = root.optJSONArray("states")?.let { a ->
            objects(a).map {
                EpisodeState(it.getString("id"), it.optLong("positionMs"), enumOr(it.optString("state"), State.NEW),
                    it.optBoolean("starred"), it.optLong("lastPlayed"))
            }
        }.orEmpty()
        return Contents(settings, states, feeds)
    }
}
