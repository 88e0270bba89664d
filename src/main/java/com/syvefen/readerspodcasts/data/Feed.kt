package com.syvefen.readerspodcasts.data

/**
 * addedAt is stamped at construction; copy() keeps the existing value.
 */
data class Feed(
    val id: String,
    val url: String,
    val title: String,
    val author: String = "",
    val kind: Kind = Kind.RSS,
    val addedAt: Long = System.currentTimeMillis(),
    val lastFetch: Long = 0,
    val autoDownload: Boolean = false,
    val keepCount: Int = 50,
    val lastError: String = "",
    val serial: Boolean = false,
    val skipStartSec: Int = 0,             // seconds skipped at the start of each episode
    val skipEndSec: Int = 0,               // seconds skipped before the end
)
