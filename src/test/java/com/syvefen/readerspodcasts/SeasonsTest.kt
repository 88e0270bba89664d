package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.Seasons
import com.syvefen.readerspodcasts.data.State
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a channel's episodes fall on season shelves, and which shelf opens first. */
@RunWith(RobolectricTestRunner::class)
class SeasonsTest {
    private fun ep(id: String, season: Int, number: Int, published: Long, state: State = State.NEW) =
        Episode(id, "f", id, published, "", season = season, number = number, state = state)

    @Test
    fun shelvesAndTheOpenOne() {
        val eps = listOf(ep("x", 0, 0, 9), ep("b2", 2, 2, 5), ep("b1", 2, 1, 6), ep("a1", 1, 1, 1), ep("c1", 3, 1, 8, State.PLAYED))
        val shelves = Seasons.shelves(eps)
        // Newest season first, the episodes without a season last, each shelf by number.
        assertEquals(listOf(3, 2, 1, 0), shelves.map { it.season })
        assertEquals(listOf("b1", "b2"), shelves[1].episodes.map { it.id })
        // The newest episode not played yet opens its season, even the shelf without a season.
        assertEquals(0, Seasons.open(shelves, eps))
        assertEquals(2, Seasons.open(shelves, eps.drop(1)))
        // All played: the newest season.
        val played = eps.map { it.copy(state = State.PLAYED) }
        assertEquals(3, Seasons.open(Seasons.shelves(played), played))
        // No episode with a season: no shelves, and the list stays flat.
        assertEquals(emptyList<Seasons.Shelf>(), Seasons.shelves(listOf(ep("x", 0, 0, 1), ep("y", 0, 0, 2))))
    }
}
