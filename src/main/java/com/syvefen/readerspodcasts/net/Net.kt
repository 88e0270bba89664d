/*
 * The app's HTTP plumbing: one shared okhttp client for feeds and directories, and plain
 * HttpURLConnection requests for the small lookups that read a body by hand (SponsorBlock).
 */
package com.syvefen.readerspodcasts.net

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Shared network access with the app's timeouts. */
object Net {

    private const val CONNECT_MS = 15_000
    private const val READ_MS = 30_000

    /** The one okhttp client; it follows redirects. */
    val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_MS.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(READ_MS.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    /** A GET connection to [url], not yet connected; reading responseCode sends it. */
    fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = CONNECT_MS
            readTimeout = READ_MS
            instanceFollowRedirects = true
        }

    /** The response body of [c]; the caller checks the status first. */
    fun body(c: HttpURLConnection): InputStream = c.inputStream
}
