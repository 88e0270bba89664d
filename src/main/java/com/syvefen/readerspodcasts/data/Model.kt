/*
 * Helpers over feeds and episodes. Ids are SHA-1 hashes of addresses and guids. lengthOf splits
 * durations and spoken turns them into text, while clock formats playback positions. Episode and
 * feed lists are filtered or sorted for display.
 */
package com.syvefen.readerspodcasts.data

import android.content.Context
import com.syvefen.readers.speech.whisper.Prompts
import com.syvefen.readerspodcasts.R
import java.security.MessageDigest

/** Lowercase hex SHA-1 of the UTF-8 bytes of [text]. */
fun sha1(text: String): String =
    MessageDigest.getInstance("SHA-1").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

/** Id of a feed: the hash of its trimmed address without a trailing slash. */
fun feedId(url: String): String = sha1(url.trim().removeSuffix("/"))

/** Id of an episode, derived from its feed id and guid. */
fun episodeId(feedId: String, guid: String): String = sha1("$feedId|$guid")

/** Episodes shorter than 10 minutes count as short. */
const val SHORT_MS = 10 * 60_000L

/** A duration as readable text: hours and minutes, minutes, or seconds. */
fun spoken(context: Context, ms: Long): String {
    // lengthOf sets either seconds alone or hours and minutes, so the branches below pick one
    // form; e.g. 3 725 000 ms rounds to 62 minutes, which shows as 1 h 2 min.
    val l = lengthOf(ms)
    return when {
        l.hours > 0 -> context.getString(R.string.duration_h, l.hours, l.minutes)
        // Rounding can carry into the hour: 3 570 000 ms rounds to 60 minutes, so it goes to the
        // hour branch with 0 minutes.
        l.minutes > 0 -> context.getString(R.string.duration_min, l.minutes)
        else -> context.getString(R.string.duration_s, l.seconds)
    }
}

/**
 * Splits a duration into seconds when under a minute, otherwise into hours and
 * minutes rounded to the nearest minute.
 */
fun lengthOf(ms: Long): Spoken =
    if (ms < 60_000) {
        // Negative values clamp to 0 seconds, and division truncates, so 59 999 ms gives 59 s.
        Spoken(0, 0, (ms.coerceAtLeast(0) / 1000).toInt())
    } else {
        // Adding half a minute rounds to the nearest minute: 89 999 ms gives 1, and 90 000 ms
        // gives 2.
        val min = (ms + 30_000) / 60_000
        Spoken((min / 60).toInt(), (min % 60).toInt(), 0)
    }

/** Whether an episode may be deleted automatically: not starred, no transcript, not from YouTube. */
fun autoDeletable(episode: Episode, kind: Kind?): Boolean =
    !episode.starred && !episode.transcript && kind != Kind.YOUTUBE

/**
 * Transcript language of the most recently published transcribed episode
 * of the feed, or null if there is none.
 */
fun feedLanguage(episodes: List<Episode>, feedId: String): String? =
    episodes.filter { it.feedId == feedId && it.transcript && it.transcriptLanguage.isNotBlank() }
        .maxByOrNull { it.published }?.transcriptLanguage

/**
 * Feeds ordered by their newest episode, newest first; a feed without
 * episodes counts as 0. Ties are ordered by title.
 */
fun channelsByLatest(feeds: List<Feed>, episodes: List<Episode>): List<Feed> {
    // groupBy never yields an empty group, so maxOf always has a value to return.
    val latest = episodes.groupBy { it.feedId }.mapValues { (_, eps) -> eps.maxOf { it.published } }
    // Feeds missing from the map sort as 0, after feeds whose newest episode has a later published
    // value. Title ties compare lowercased, so case does not change the order.
    return feeds.sortedWith(
        compareByDescending<Feed> { latest[it.id] ?: 0L }
            .thenBy { it.title.lowercase() },
    )
}

/** A position as time: `07:23`, from an hour on with the hour in front. */
fun clock(ms: Long): String {
    // Negative positions show as 00:00, and milliseconds are cut off rather than rounded.
    val total = (ms.coerceAtLeast(0) / 1000)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // The hour takes whole hours, so the minutes stay below 60; e.g. 3 725 000 ms gives 1:02:05,
    // and 443 000 ms gives 07:23.
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/** A YouTube short, recognised by its address. */
fun Episode.isShort(): Boolean = mediaUrl.contains("youtube.com/shorts/")

/**
 * Without shorts and episodes known to be shorter than [SHORT_MS], when [hide]
 * is set and [ownPicks] is not. [Episode.durationMs] <= 0 means "not known yet", not "short".
 */
fun List<Episode>.withoutShort(hide: Boolean, ownPicks: Boolean = false): List<Episode> =
    if (hide && !ownPicks) {
        // Episodes of unknown length are kept, so they are not hidden before their duration is
        // filled in.
        filter { !it.isShort() && (it.durationMs <= 0L || it.durationMs >= SHORT_MS) }
    } else {
        // The receiver list itself is returned, not a filtered copy.
        this
    }

/**
 * Language choices: the empty entry first, then [last] if it is not blank,
 * then the choices for [device], without duplicates.
 */
fun languageChoices(last: String?, device: String): List<String> =
    (listOf("") + listOfNotNull(last?.takeIf { it.isNotBlank() }) + Prompts.choices(device)).distinct()
