package com.syvefen.readerspodcasts.ui

// Key of the item at an index.
internal class ItemKey(private val key: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? {
    /**
     * Index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
