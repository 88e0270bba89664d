/*
 * Maps an index to the contentType result for items[index]; out-of-range indexes throw.
 */
package com.syvefen.readerspodcasts.ui

class ContentTypeFunction(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {

    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }
}
