/*
 * A function that ignores its argument and always returns null.
 */
package com.syvefen.readerspodcasts.ui

private object SearchScreenNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
