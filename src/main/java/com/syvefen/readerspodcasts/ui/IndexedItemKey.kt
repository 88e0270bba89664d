package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.data.Line

// Item key for the indexed lines of the text list.
class IndexedItemKey(private val key: (Int, Line) -> Any, private val items: List<Line>) : (Int) -> Any {
    /**
     * Gives the key the line at that index as well; the index must be within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
