package com.syvefen.readerspodcasts.data

/**
 * Colors of a theme. [tile], [tile2] and [press] default to [bg].
 */
data class Palette(
    val mode: ThemeMode,
    val bg: Long,
    val fg: Long,
    val accent: Long,
    val onAccent: Long,
    val tile: Long = bg,
    val tile2: Long = bg,
    val press: Long = bg,
    val tiles: Boolean = false,
)
