package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.data.Line

// Content type for the indexed lines; all lines share one type.
class IndexedItemContentType(private val items: List<Line>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the line first makes an out-of-range index throw here instead of silently
        // returning null.
        items[index]
        return null
    }
}
