/*
 * Lazy list row that offers to subscribe directly to the typed text as a feed address.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.R

internal class SubscribeAddressItem(private val text: String, private val activity: MainActivity) :
    @Composable LazyItemScope.() -> Unit {
    @Composable override fun invoke(item: LazyItemScope) {
        val label = stringResource(R.string.subscribe_address)
        // The row's value shows cut(text), while the tap passes the unaltered text to subscribe.
        TextRow(label, null, false, cut(text)) { activity.subscribe(text) }
    }
}
