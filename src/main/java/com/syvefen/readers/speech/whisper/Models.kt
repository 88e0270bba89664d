/*
 * The whisper model files the app can use: which there are, where they live, and their download.
 */
package com.syvefen.readers.speech.whisper

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Whisper models, each downloaded once into the app's files.
 */
object Models {
    /** One model file; [key] is the quality value the transcribe sheet passes on, [mb] its size. */
    class Model(val key: String, val mb: Int, val fileName: String)

    /** The normal quality, quick enough on most phones. */
    val RECOMMENDED = Model("small", 190, "ggml-small-q5_1.bin")

    /** The high quality: a larger, slower model. */
    val HIGH = Model("turbo", 574, "ggml-large-v3-turbo-q5_0.bin")

    val ALL: List<Model> = listOf(RECOMMENDED, HIGH)

    /** Where the files are fetched from; the system property "readers.speech.models" points elsewhere. */
    private val base: String
        get() = System.getProperty("readers.speech.models") ?: "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/"

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build()
    }

    /** The place of [m] on this device, whether it is there or not. */
    fun file(context: Context, m: Model): File = File(File(context.filesDir, "models"), m.fileName)

    fun isDownloaded(context: Context, m: Model): Boolean = file(context, m).length() > 0

    /**
     * Fetches [m] into [file], blocking, calling [progress] with the percent done as it grows. The
     * bytes go to a ".part" file that is renamed only when complete, so a broken download never
     * counts as downloaded.
     */
    fun download(context: Context, m: Model, progress: (Int) -> Unit) {
        val target = file(context, m)
        target.parentFile?.mkdirs()
        val part = File(target.path + ".part")
        val request = Request.Builder().url(base.trimEnd('/') + "/" + m.fileName).build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${m.fileName}")
            val body = response.body ?: throw IOException("no body for ${m.fileName}")
            // Without a length the percent stays 0 until the end.
            val total = body.contentLength()
            var done = 0L
            var shown = -1
            progress(0)
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != shown) { shown = percent; progress(percent) }
                    }
                }
            }
            if (total > 0 && done != total) throw IOException("${m.fileName} cut short")
        }
        if (!part.renameTo(target)) throw IOException("cannot keep ${m.fileName}")
        progress(100)
    }
}
