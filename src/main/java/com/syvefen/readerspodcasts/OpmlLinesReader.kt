/*
 * Reads and parses the OPML document at the URI on the IO dispatcher. It returns an empty list if
 * opening or parsing fails, including when the stream is null.
 */
package com.syvefen.readerspodcasts

import android.net.Uri
import com.syvefen.readerspodcasts.data.Opml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpmlLinesReader(private val activity: MainActivity, private val uri: Uri) {

    suspend fun run(): List<Opml.Line> = withContext(Dispatchers.IO) {
        runCatching {
            activity.contentResolver.openInputStream(uri)!!.use { Opml.parse(it) }
        }.getOrElse { emptyList() }
    }
}
