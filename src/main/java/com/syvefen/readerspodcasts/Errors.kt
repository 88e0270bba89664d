/*
 * Turns the failures the app knows about (its own exceptions and the usual network troubles) into
 * the user's language through the error_* strings; anything else is left to the caller.
 */
package com.syvefen.readerspodcasts

import android.content.Context
import com.syvefen.readerspodcasts.net.Refresher
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Readable text for known failures. */
object Errors {

    /**
     * The text for [e], or for the first known exception among its causes; null when none is
     * known, and callers then show the exception's own message.
     */
    fun known(context: Context, e: Throwable): String? {
        // A few levels are enough: wrappers rarely nest deeper, and a cause may point at itself.
        return generateSequence(e) { it.cause?.takeIf { c -> c !== it } }.take(8)
            .firstNotNullOfOrNull { text(context, it) }
    }

    private fun text(context: Context, e: Throwable): String? = when {
        e is Refresher.Refused -> context.getString(e.reasonRes)
        e is HttpStatus -> context.getString(R.string.error_server_http, e.code)
        e is CutShort -> context.getString(R.string.error_download_cut)
        e is CannotCreate -> context.getString(R.string.error_cannot_create, e.name)
        // No network, no such host, nobody answering: all read as being offline.
        e is UnknownHostException || e is ConnectException || e is NoRouteToHostException ||
            e is SocketTimeoutException -> context.getString(R.string.offline)
        e is IOException && (e.message.orEmpty().contains("No space left") ||
            e.message.orEmpty().contains("ENOSPC")) -> context.getString(R.string.error_no_space)
        else -> null
    }
}
