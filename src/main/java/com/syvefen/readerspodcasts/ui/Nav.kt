/*
 * The app's navigator: a back stack of screens kept in snapshot state, so the composition that reads
 * current redraws on every push and pop. It also keeps what should outlive a screen: one scroll
 * position per list key and the open seasons of each channel.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf

/** Back stack of [Screen]s, starting (and always ending) at [Screen.Home]. */
class Nav {
    private val stack = mutableStateListOf<Screen>(Screen.Home)

    // Plain map: a scroll state is created once per key and then lives as long as the navigator.
    private val lists = HashMap<String, LazyListState>()

    /** The screen on top of the stack. */
    val current: Screen get() = stack.last()

    /** Channel id to its open season numbers; a missing entry means "the default season". */
    val openSeasons: MutableMap<String, Set<Int>> = mutableStateMapOf()

    /** Shows [screen] on top of the current one. */
    fun push(screen: Screen) {
        stack.add(screen)
    }

    /** Goes back one screen; Home is never popped. */
    fun pop() {
        if (stack.size > 1) stack.removeAt(stack.lastIndex)
    }

    /** Drops every screen above Home. */
    fun home() {
        while (stack.size > 1) stack.removeAt(stack.lastIndex)
    }

    /** The scroll position kept for the list named [key], the same object on every call. */
    fun listState(key: String): LazyListState = lists.getOrPut(key) { LazyListState() }
}
