/*
 * JSON forms of feeds, episodes and transcript lines, shared by the store, the settings file and
 * the transcripts. Every field is written by name and enums by their name; a field missing on
 * reading takes the class default, so files written before a field existed still load.
 */
package com.syvefen.readerspodcasts.data

import org.json.JSONArray
import org.json.JSONObject

/** A feed as a JSON object. */
internal fun Feed.toJson(): JSONObject = JSONObject()
    .put("id", id)
    .put("url", url)
    .put("title", title)
    .put("author", author)
    .put("kind", kind.name)
    .put("addedAt", addedAt)
    .put("lastFetch", lastFetch)
    .put("autoDownload", autoDownload)
    .put("keepCount", keepCount)
    .put("lastError", lastError)
    .put("serial", serial)
    .put("skipStartSec", skipStartSec)
    .put("skipEndSec", skipEndSec)

/** The feed in [o]; it needs at least an id or an address. */
internal fun feedOf(o: JSONObject): Feed {
    val url = o.optString("url")
    val d = Feed(o.optString("id").ifBlank { feedId(url) }, url, o.optString("title"))
    return d.copy(
        author = o.optString("author", d.author),
        kind = enumOr(o.optString("kind"), d.kind),
        addedAt = o.optLong("addedAt", d.addedAt),
        lastFetch = o.optLong("lastFetch", d.lastFetch),
        autoDownload = o.optBoolean("autoDownload", d.autoDownload),
        keepCount = o.optInt("keepCount", d.keepCount),
        lastError = o.optString("lastError", d.lastError),
        serial = o.optBoolean("serial", d.serial),
        skipStartSec = o.optInt("skipStartSec", d.skipStartSec),
        skipEndSec = o.optInt("skipEndSec", d.skipEndSec),
    )
}

/** An episode as a JSON object; skipSegments is left out while it is null. */
internal fun Episode.toJson(): JSONObject = JSONObject()
    .put("id", id)
    .put("feedId", feedId)
    .put("title", title)
    .put("published", published)
    .put("mediaUrl", mediaUrl)
    .put("mime", mime)
    .put("bytes", bytes)
    .put("durationMs", durationMs)
    .put("localPath", localPath)
    .put("positionMs", positionMs)
    .put("state", state.name)
    .put("lastPlayed", lastPlayed)
    .put("description", description)
    .put("starred", starred)
    .put("transcript", transcript)
    .put("transcriptLanguage", transcriptLanguage)
    .put("translation", translation)
    .put("transcriptUri", transcriptUri)
    .put("season", season)
    .put("seasonName", seasonName)
    .put("number", number)
    .put("sent", sent)
    .apply {
        skipSegments?.let { list ->
            put("skipSegments", JSONArray(list.map {
                JSONObject().put("startMs", it.startMs).put("endMs", it.endMs)
                    .put("category", it.category).put("uuid", it.uuid)
            }))
        }
    }

/** The episode in [o]. */
internal fun episodeOf(o: JSONObject): Episode {
    val d = Episode(o.getString("id"), o.optString("feedId"), o.optString("title"),
        o.optLong("published"), o.optString("mediaUrl"))
    return d.copy(
        mime = o.optString("mime", d.mime),
        bytes = o.optLong("bytes", d.bytes),
        durationMs = o.optLong("durationMs", d.durationMs),
        localPath = o.optString("localPath", d.localPath),
        positionMs = o.optLong("positionMs", d.positionMs),
        state = enumOr(o.optString("state"), d.state),
        lastPlayed = o.optLong("lastPlayed", d.lastPlayed),
        description = o.optString("description", d.description),
        starred = o.optBoolean("starred", d.starred),
        transcript = o.optBoolean("transcript", d.transcript),
        transcriptLanguage = o.optString("transcriptLanguage", d.transcriptLanguage),
        translation = o.optString("translation", d.translation),
        transcriptUri = o.optString("transcriptUri", d.transcriptUri),
        season = o.optInt("season", d.season),
        seasonName = o.optString("seasonName", d.seasonName),
        number = o.optInt("number", d.number),
        sent = o.optString("sent", d.sent),
        skipSegments = o.optJSONArray("skipSegments")?.let { a ->
            objects(a).map {
                SkipSegment(it.optLong("startMs"), it.optLong("endMs"), it.optString("category"), it.optString("uuid"))
            }
        },
    )
}

/** A transcript line as a JSON object. */
internal fun Line.toJson(): JSONObject = JSONObject()
    .put("startMs", startMs).put("endMs", endMs).put("text", text).put("newVoice", newVoice)

/** The transcript line in [o]. */
internal fun lineOf(o: JSONObject): Line =
    Line(o.optLong("startMs"), o.optLong("endMs"), o.optString("text"), o.optBoolean("newVoice"))

/** The objects of [a], in order; other entries are skipped. */
internal fun objects(a: JSONArray): List<JSONObject> =
    (0 until a.length()).mapNotNull { a.optJSONObject(it) }

/** The entry of [E] named [name], or [fallback] for an unknown name. */
internal inline fun <reified E : Enum<E>> enumOr(name: String?, fallback: E): E =
    enumValues<E>().firstOrNull { it.name == name } ?: fallback
