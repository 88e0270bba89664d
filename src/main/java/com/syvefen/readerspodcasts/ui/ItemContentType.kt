package com.syvefen.readerspodcasts.ui

// Content type of the item at an index.
internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
