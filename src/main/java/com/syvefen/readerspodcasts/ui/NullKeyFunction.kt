/*
 * Returns a null key for any item, including a null one.
 */
package com.syvefen.readerspodcasts.ui

class NullKeyFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
