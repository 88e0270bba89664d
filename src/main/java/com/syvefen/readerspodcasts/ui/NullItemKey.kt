package com.syvefen.readerspodcasts.ui

// Maps every item to null.
internal object NullItemKey : (Any?) -> Any? {
    /**
     * A null key leaves the lazy list to key items by position.
     */
    override fun invoke(item: Any?): Any? = null
}
