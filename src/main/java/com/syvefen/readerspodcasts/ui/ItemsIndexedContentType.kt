/*
 * Returns null as the content type for every index, after reading that item. An index out of range
 * still throws.
 */
package com.syvefen.readerspodcasts.ui

class ItemsIndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        items[index]
        // items carry no content type
        return null
    }
}
