/*
 * Imports shelf credentials from a chosen document: reads its text, parses it into an account, and
 * when the account has a non-blank URL saves it to prefs, confirms with a toast and sends to the
 * shelf.
 */
package com.syvefen.readerspodcasts

import android.net.Uri

import com.syvefen.readerspodcasts.data.ShelfAccount
import com.syvefen.readerspodcasts.net.Shelf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.readShelf(uri: Uri) {
    // Reading runs on the IO dispatcher, and any read failure arrives as an empty string.
    val text = withContext(Dispatchers.IO) { readShelfText(uri) }
    val account = ShelfAccount.read(text)
    when {
        // No account parsed and a blank URL each get their own message, and neither case saves
        // anything.
        account == null -> toast(getString(R.string.shelf_not_credentials))
        account.url.isBlank() -> toast(getString(R.string.shelf_nothing))
        else -> {
            app.prefs.setShelf(account.url, account.username, account.password)
            toast(getString(R.string.shelf_imported))
            Shelf.send(app)
        }
    }
}
