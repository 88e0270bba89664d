/*
 * This test starts the app on Home with no podcasts. Each header entry must open a screen showing
 * its expected text, and Back must return to Home. A final Back from Home finishes the activity.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.phone.Device
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts on Home, and its header reaches Search, Add and Settings and back. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsOnHomeAndReachesEachScreen() {
        val phone = Device()
        assertTrue(phone.texts().toString(), phone.texts().any { it.startsWith("You follow no podcasts yet") })
        // Each pair is a header entry and text that only its screen shows.
        for ((entry, shows) in listOf("Search" to "Search your podcasts", "Add" to "Address or name", "Settings" to "About")) {
            phone.tap(entry)
            assertTrue(phone.texts().toString(), phone.texts().any { it.contains(shows) })
            phone.back()
            assertTrue(phone.texts().toString(), phone.texts().any { it.startsWith("You follow no podcasts yet") })
        }
        // Back on Home leaves the app.
        phone.back()
        assertTrue(phone.activity.isFinishing)
        phone.close()
    }
}
