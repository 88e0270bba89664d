package com.syvefen.readerspodcasts.ui

import com.syvefen.readerspodcasts.net.Catalogue

/** The app's screens. */
sealed class Screen {
    /** Landing page. */
    data object Home : Screen()

    /** Search page. */
    data object Search : Screen()

    /** Add page, optionally starting from some initial text. */
    data class Add(val initial: String = "") : Screen()

    /** A single channel. */
    data class Channel(val id: String) : Screen()

    /** Settings page. */
    data object Settings : Screen()

    /** Shows a found catalogue entry before anything is done with it. */
    data class Preview(val found: Catalogue.Found) : Screen()

    /** Now-playing; the id may be null. */
    data class Player(val id: String? = null) : Screen()

    /** An episode's transcript, read along with playback. */
    data class Text(val id: String) : Screen()

    /** Reading view of an episode's transcript. */
    data class Read(val id: String) : Screen()
}
