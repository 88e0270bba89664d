/*
 * Describes one timed span, with start and end in milliseconds, tagged by a category and a uuid.
 */
package com.syvefen.readerspodcasts.data

data class SkipSegment(
    val startMs: Long,
    val endMs: Long,
    val category: String,
    val uuid: String,
)
