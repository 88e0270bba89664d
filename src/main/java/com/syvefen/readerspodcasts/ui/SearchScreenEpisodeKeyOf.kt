package com.syvefen.readerspodcasts.ui

/**
 * Turns an index into f of that list element; an index outside the list throws.
 */
private class SearchScreenEpisodeKeyOf(val f: (Any?) -> Any?, val list: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return f(list[p1])
    }
}
