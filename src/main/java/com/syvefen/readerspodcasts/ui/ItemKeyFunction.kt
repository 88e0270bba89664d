/*
 * Maps an index to the key function's result for that item; bad indexes throw.
 */
package com.syvefen.readerspodcasts.ui

class ItemKeyFunction(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {

    override fun invoke(
        index: Int
    ): Any {
        return key(items[index])
    }
}
