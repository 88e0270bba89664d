/*
 * Passes the text to Exports.save, calling the text builder immediately rather than deferring it.
 */
package com.syvefen.readerspodcasts

import android.net.Uri

import com.syvefen.readerspodcasts.data.Exports

fun MainActivity.saveWithText(uri: Uri, name: String, text: () -> String) = Exports.save(this, uri, name, text())
