package com.syvefen.readerspodcasts

import android.net.Uri
import com.syvefen.readerspodcasts.data.Backup

/** A library restored from the chosen file, or null if it can't be read or parsed. */
internal fun MainActivity.readRestored(uri: Uri): Backup.Restored? = runCatching {
    // A null stream or unreadable content throws here and becomes null.
    Backup.parse(contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() })
}.getOrNull()
