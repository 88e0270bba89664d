package com.syvefen.readerspodcasts

/** Tiny, lock-free mirror of player state. */
object NowPlaying {
    /**
     * Each field is volatile alone, so readers may see fields from different updates.
     */
    @Volatile var id: String = ""
    @Volatile var positionMs: Long = 0
    @Volatile var durationMs: Long = 0
    @Volatile var playing: Boolean = false
    @Volatile var at: Long = 0
    /** The last segment skipped by the player, shown for a few seconds. */
    @Volatile var skipped: Skipped? = null

    /** One skip over a segment of [category] in episode [episodeId], made at [at] (epoch ms). */
    data class Skipped(val episodeId: String, val at: Long, val category: String)
}
