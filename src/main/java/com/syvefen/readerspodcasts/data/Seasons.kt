/*
 * Groups a channel's episodes into season shelves for Home, and picks the season shown open at
 * first. Episodes without a season (season 0) share one shelf, placed after the numbered ones.
 */
package com.syvefen.readerspodcasts.data

/** Season shelves of a channel. */
object Seasons {

    /** The episodes of one [season]; 0 holds the episodes without a season. */
    data class Shelf(val season: Int, val episodes: List<Episode>)

    /**
     * One shelf per season, newest season first and season 0 last, each in episode order (by
     * number, then date). None when no episode has a season.
     */
    fun shelves(episodes: List<Episode>): List<Shelf> {
        if (episodes.none { it.season > 0 }) return emptyList()
        return episodes.groupBy { it.season }
            .map { (season, eps) -> Shelf(season, eps.sortedWith(compareBy({ it.number }, { it.published }))) }
            .sortedWith(compareBy({ it.season == 0 }, { -it.season }))
    }

    /**
     * The season opened at first: that of the newest episode not played yet, else the newest
     * season; 0 when there are no shelves.
     */
    fun open(shelves: List<Shelf>, episodes: List<Episode>): Int {
        val seasons = shelves.mapTo(HashSet()) { it.season }
        episodes.filter { it.state != State.PLAYED && it.season in seasons }
            .maxByOrNull { it.published }?.let { return it.season }
        return seasons.maxOrNull() ?: 0
    }
}
