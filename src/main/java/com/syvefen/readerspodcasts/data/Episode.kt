package com.syvefen.readerspodcasts.data

/**
 * Immutable; setting a non-blank localPath through copy() switches playUri from the stream URL to
 * the local file.
 */
data class Episode(
    val id: String,
    val feedId: String,
    val title: String,
    val published: Long,
    val mediaUrl: String,                // enclosure download/stream URL
    val mime: String = "audio/*",
    val bytes: Long = 0L,
    val durationMs: Long = 0L,
    val localPath: String = "",          // path once downloaded, "" otherwise
    val positionMs: Long = 0L,           // resume position
    val state: State = State.NEW,
    val lastPlayed: Long = 0L,
    val description: String = "",
    val starred: Boolean = false,
    val transcript: Boolean = false,
    val transcriptLanguage: String = "",
    val translation: String = "",
    val transcriptUri: String = "",
    val season: Int = 0,
    val seasonName: String = "",
    val number: Int = 0,
    val sent: String = "",
    val skipSegments: List<SkipSegment>? = null,  // null = not looked up yet, empty = none found
) {
    /**
     * A blank or whitespace-only localPath counts as not downloaded, so playUri falls back to
     * mediaUrl.
     */
    val downloaded: Boolean get() = localPath.isNotBlank()

    /** What the player should load: the local file once downloaded, else the stream URL. */
    val playUri: String get() = if (downloaded) "file://$localPath" else mediaUrl
}
