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
}
