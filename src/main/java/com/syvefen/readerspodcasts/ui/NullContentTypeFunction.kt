/*
 * Gives every item a null content type, whatever the item is.
 */
package com.syvefen.readerspodcasts.ui

class NullContentTypeFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
