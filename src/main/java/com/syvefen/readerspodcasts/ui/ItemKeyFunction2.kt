/*
 * Gives the key computed for items[index]; an index outside items throws.
 */
package com.syvefen.readerspodcasts.ui

class ItemKeyFunction2(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {

    override fun invoke(
        index: Int
    ): Any {
        return key(items[index])
    }
}
