/*
 * Reads a content URI fully as text; any failure, including a null stream, yields an empty string.
 */
package com.syvefen.readerspodcasts

import android.net.Uri

fun MainActivity.readShelfText(uri: Uri) = runCatching {
    contentResolver.openInputStream(uri)!!.use { input -> input.readBytes().decodeToString() }
}.getOrDefault("")
