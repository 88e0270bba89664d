/*
 * Sends finished transcripts, and chosen translations, to a WebDAV server as EPUB files. send
 * starts one background run on an IO scope, and each pass hands every pending episode to upload.
 * upload checks the target file with HEAD, creates folders with MKCOL only when a PUT is needed,
 * uploads the file and records progress in the episode's sent marker. running and again are shared between
 * callers and the run, so a call that arrives mid-run triggers another pass rather than a second
 * run. A 401 or 403 raises Refused and ends the pass, other errors only count as failures, and a
 * summary goes to the optional callback.
 */
package com.syvefen.readerspodcasts.net

import android.util.Log
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Epub
import com.syvefen.readerspodcasts.data.Settings
import com.syvefen.readerspodcasts.data.Transcripts
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * WebDAV upload of finished transcripts.
 *
 * Writes `transcriptions/{Podcast}/{Episode}.epub` under the configured shelfUrl,
 * using plain WebDAV by hand on okhttp (MKCOL, HEAD, PUT).
 */
object Shelf {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build()
    }

    /** Nothing is written without all three: URL, username and password. */
    fun configured(s: Settings): Boolean =
        s.shelfUrl.isNotBlank() && s.shelfUsername.isNotBlank() && s.shelfPassword.isNotEmpty()

    const val FOLDER = "transcriptions"

    /** One run at a time, but a change arriving mid-run is never lost. */
    @Volatile private var running = false
    @Volatile private var again = false

    /** What still needs to leave the building: it has a transcript, and what was sent
     *  isn't what's wanted now. */
    fun pending(app: App): List<Episode> = app.store.episodes.value.filter {
        // An episode is pending while sent trails wanted; for example, sent "t" against wanted
        // "t+de" leaves only the translation to upload.
        it.transcript && it.sent != wanted(it)
    }

    /**
     * Yields "" without a transcript, "t" for a transcript alone, and "t+" plus the language, such
     * as "t+fr", when a translation is set.
     */
    fun wanted(e: Episode) =
        if (!e.transcript) "" else "t" + if (e.translation.isNotBlank()) "+${e.translation}" else ""

    /**
     * Returns without calling after when the settings are incomplete, and a call during a run only
     * sets again. The settings read here serve every pass of the run.
     */
    fun send(app: App, after: ((message: String) -> Unit)? = null) {
        val s = app.prefs.settings.value
        if (!configured(s)) return
        synchronized(this) {
            if (running) {
                again = true
                return
            }
            running = true
        }
        scope.launch {
            var total = 0
            var failed = 0
            var refused = false
            do {
                // Cleared before each pass, so a send that arrives during the pass makes the loop
                // read pending again and go round once more.
                again = false
                for (e in pending(app)) {
                    try {
                        upload(app, s, e)
                        Log.i("ReadingPodcasts", "🚚 to bookshelf ${e.title}")
                        total++
                    } catch (_: Refused) {
                        refused = true
                        break
                    } catch (_: Exception) {
                        failed++
                    }
                }
                // running is cleared under the lock send checks it with, so a send that comes in
                // until then makes one more pass instead of being lost.
            } while (synchronized(this@Shelf) { running = again; again })
            if (after != null)
                after(
                    when {
                        refused -> app.getString(R.string.st_wrong_login)
                        total > 0 && failed > 0 -> "$total · $failed"
                        total > 0 -> app.getString(R.string.sent_to, total)
                        failed > 0 -> failed.toString()
                        else -> app.getString(R.string.up_to_date)
                    }
                )
        }
    }

    /** Uploads the transcript, then its translation if one is wanted; each is marked
     *  sent on its own. */
    private fun upload(app: App, s: Settings, e: Episode) {
        // Only the username is trimmed; the password is used exactly as stored.
        val auth = Credentials.basic(s.shelfUsername.trim(), s.shelfPassword, Charsets.UTF_8)
        val feed = app.store.feed(e.feedId)
        // Episodes without a feed title go under "podcasts".
        val podcast = feed?.title?.takeIf { it.isNotBlank() } ?: "podcasts"
        // Trailing slashes are dropped so that exactly one slash joins the base URL to the encoded
        // folder name.
        val root = s.shelfUrl.trim().trimEnd('/') + "/" + enc(FOLDER) + "/"
        val podcastFolder = root + enc(Epub.fileName(podcast)) + "/"
        val file = Epub.fileName(e.title)
        // Builds a byline of the podcast name and the localized publication date, leaving the date
        // out when published is not above zero.
        val byline = listOf(
            podcast,
            if (e.published > 0) SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(e.published)) else "",
        ).filter { it.isNotBlank() }.joinToString(" · ")

        // Folders are made only once a turn actually needs uploading.
        // HEAD before PUT: a file already on the shelf is not replaced.
        var made = false

        fun folders() {
            if (made) return
            folder(root, auth); folder(podcastFolder, auth); made = true
        }

        // Without a saved transcript there is nothing to send yet; it stays pending.
        if (!e.sent.startsWith("t")) {
            val (language, lines) = Transcripts.load(app, e.id) ?: return
            val shelf = podcastFolder + enc("$file.epub")
            if (!there(shelf, auth)) {
                folders()
                put(shelf, auth, Epub.build(e.id, e.title, podcast, language, byline, Transcripts.asText(lines)))
            }
            // This is also reached when HEAD found the file, so a copy already on the server
            // counts as sent.
            app.store.updateEpisode(e.id) { it.copy(sent = "t") }
        }

        val lang = e.translation
        // e still holds the sent value from before this call, so a transcript uploaded just above
        // does not end the method here.
        if (lang.isBlank() || e.sent == wanted(e)) return

        // A missing translation leaves sent at "t", which keeps the episode pending.
        val translated = Transcripts.loadTranslation(app, e.id, lang) ?: return
        val shelf = podcastFolder + enc("$file · $lang.epub")
        if (!there(shelf, auth)) {
            folders()
            put(
                shelf, auth,
                Epub.build(e.id + "." + lang, e.title + " · " + lang, podcast, lang, byline, Transcripts.asText(translated))
            )
        }
        app.store.updateEpisode(e.id) { it.copy(sent = wanted(it)) }
    }

    /** Encodes one path segment, with spaces as `%20` rather than `+`. */
    private fun enc(name: String) = URLEncoder.encode(name, "UTF-8").replace("+", "%20")

    class Refused : IOException("wrong login")

    /**
     * A 201 answer to MKCOL means a new folder, a 405 or 301 one that is already there. Any other
     * code goes to check, which turns 401 or 403 into Refused and anything outside 2xx into an
     * IOException.
     */
    private fun folder(url: String, auth: String) {
        http.newCall(Request.Builder().url(url).method("MKCOL", null)
            .header("Authorization", auth).build()).execute().use {
            // 405/301 mean it's already there, which is all this needs.
            if (it.code != 201 && it.code != 405 && it.code != 301) check(it.code)
        }
    }

    private fun there(url: String, auth: String) = http.newCall(
        Request.Builder().url(url).head().header("Authorization", auth).build()
    ).execute().use { r ->
        if (r.code == 401 || r.code == 403) throw Refused()
        // Only a 200 counts as present, so a 404, 500 or any other code that is not an auth
        // refusal leads to a PUT.
        r.code == 200
    }

    private fun put(url: String, auth: String, bytes: ByteArray) {
        http.newCall(
            Request.Builder().url(url)
                .put(bytes.toRequestBody("application/epub+zip".toMediaType()))
                .header("Authorization", auth).build()
        ).execute().use { check(it.code) }
    }

    private fun check(code: Int) {
        // A rejected login is told apart from other failures.
        if (code == 401 || code == 403) throw Refused()
        // A 204 passes, while a 409 or 500 throws an IOException that send counts as a failure.
        if (code !in 200..299) throw IOException("HTTP $code")
    }
}
