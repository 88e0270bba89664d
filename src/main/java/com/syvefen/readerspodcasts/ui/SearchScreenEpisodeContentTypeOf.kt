/*
 * Turns an index into f applied to that list element; out-of-range indices throw.
 */
package com.syvefen.readerspodcasts.ui

private class SearchScreenEpisodeContentTypeOf(val f: (Any?) -> Any?, val list: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return f(list[index])
    }
}
