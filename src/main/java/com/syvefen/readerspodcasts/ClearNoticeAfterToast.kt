/*
 * Waits 2.5 s plus 45 ms per character of the text, then clears the notice; a 20-character text
 * waits 3400 ms.
 */
package com.syvefen.readerspodcasts

import kotlinx.coroutines.delay

internal suspend fun MainActivity.clearNoticeAfterToast(text: String) {
    delay(text.length * 45L + 2500L)
    notice = ""
}
