/*
 * Maps a lazy-list index to its key by passing the index, and the item at that index, to key.
 */
package com.syvefen.readerspodcasts.ui

class ItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return key(index, items[index])
    }
}
