/*
 * Saved transcripts, one JSON file per episode under filesDir/transcripts: <episodeId>.json holds
 * the spoken language and the timed lines, <episodeId>.<lang>.json a translation in the same form.
 */
package com.syvefen.readerspodcasts.data

import android.content.Context
import com.syvefen.readers.speech.whisper.Paragraphs
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** Loads, saves and flattens episode transcripts. */
object Transcripts {

    /** A pause this long after the end of a sentence starts a new paragraph. */
    private const val PAUSE_MS = 2_000L

    private fun dir(context: Context) = File(context.filesDir, "transcripts")

    /** The transcript of [episodeId]: its language code and its lines; null when none is saved. */
    fun load(context: Context, episodeId: String): Pair<String, List<Line>>? =
        read(File(dir(context), "$episodeId.json"))

    /** The translation of [episodeId] into [lang]; null when none is saved. */
    fun loadTranslation(context: Context, episodeId: String, lang: String): List<Line>? =
        read(File(dir(context), "$episodeId.$lang.json"))?.second

    /** Saves the transcript of [episodeId], spoken in [language]; the file it is saved in. */
    fun save(context: Context, episodeId: String, language: String, lines: List<Line>): File {
        val folder = dir(context)
        folder.mkdirs()
        val text = JSONObject()
            .put("language", language)
            .put("lines", JSONArray(lines.map { it.toJson() }))
            .toString()
        val tmp = File(folder, "$episodeId.json.tmp")
        tmp.writeText(text)
        val file = File(folder, "$episodeId.json")
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
        return file
    }

    /**
     * The lines as running text: lines join with spaces, and a new paragraph, after a blank line,
     * starts where another voice takes over or after a long pause at the end of a sentence.
     */
    fun asText(lines: List<Line>): String = buildString {
        var previous: Line? = null
        // A change of voice on an empty line carries over to the next line with words.
        var voice = false
        for (line in lines) {
            voice = voice || line.newVoice
            val text = line.text.trim()
            if (text.isEmpty()) continue
            val before = previous
            if (before != null) {
                val pause = line.startMs - before.endMs >= PAUSE_MS && Paragraphs.endsSentence(before.text)
                append(if (voice || pause) "\n\n" else " ")
            }
            append(text)
            previous = line
            voice = false
        }
    }

    private fun read(file: File): Pair<String, List<Line>>? = runCatching {
        val o = JSONObject(file.readText())
        o.optString("language") to objects(o.getJSONArray("lines")).map(::lineOf)
    }.getOrNull()
}
