package com.syvefen.readerspodcasts.data

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Saves export files to a user-chosen location and shares copies of them
 * through the system share sheet.
 */
object Exports {
    const val OPML_NAME = "readers-podcasts-subscriptions.opml"
    const val OPML_MIME = "text/xml"
    const val SETTINGS_NAME = "readers-podcasts-settings.json"
    const val SETTINGS_MIME = "application/json"

    /** Cache folder holding the copies handed out through the FileProvider. */
    private fun dir(context: Context) = File(context.cacheDir, "exports")

    /** Deletes every file in the export folder. */
    fun cleanUp(context: Context) {
        dir(context).listFiles()?.forEach { it.delete() }
    }

    /**
     * Writes [text] to the user's [uri], and leaves a copy in the export
     * folder for the share sheet. Returns whether the user's copy was written.
     */
    fun save(context: Context, uri: Uri, name: String, text: String): Boolean {
        // Clearing first means a failed save leaves no stale copy behind, so share() then does
        // nothing.
        cleanUp(context)
        val saved = runCatching {
            // "wt" truncates an existing file; a null stream throws and counts as a failure.
            context.contentResolver.openOutputStream(uri, "wt")!!
                .use { it.write(text.toByteArray()) }
        }.isSuccess
        if (saved) {
            val folder = dir(context)
            folder.mkdirs()
            File(folder, name).writeText(text)
        }
        return saved
    }

    /** Opens the system share sheet on a file previously [save]d with [name]. */
    fun share(context: Context, name: String, mime: String, chooserTitle: String) {
        val file = File(dir(context), name)
        if (!file.exists()) return
        // The authority must match a FileProvider declared for this app, or this throws.
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.exports", file
        )
        val send = Intent(Intent.ACTION_SEND)
            .setType(mime)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Setting clipData lets the read grant reach the app picked in the chooser.
        send.clipData = ClipData.newRawUri(name, uri)
        // Failures to start the chooser are ignored.
        runCatching {
            context.startActivity(
                Intent.createChooser(send, chooserTitle)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        }
    }
}
