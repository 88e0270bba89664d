/*
 * This test drives the real UI through Device. It opens Settings, taps each row once so its value
 * moves one step, then reads every value as the text right after its label. It then checks that
 * the saved Settings match both in the live prefs and in a freshly built Prefs, that the status
 * bar colour followed the theme, and that the Opens on choice outlives another activity's full
 * lifecycle.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.data.*
import com.syvefen.readerspodcasts.phone.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each Settings row shows its value, a tap moves it on, and the change is saved and used. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun rowsChangeTheSettingsTheAppUses() {
        val phone = Device()
        val app = phone.activity.app
        // The status bar colour before any change; the Colours tap must alter it.
        val darkBar = phone.activity.window.statusBarColor
        phone.tap("Settings")
        val rows = listOf("Colours", "Font", "Text size", "Alignment", "Vibrate on touch", "Speed",
            "Download on Wi-Fi only", "Refresh automatically", "Delete when played", "Hide short episodes",
            "Opens on", "About")
        // About is skipped, since it only shows the version.
        rows.dropLast(1).forEach(phone::tap)
        val texts = phone.texts()
        assertEquals(listOf("Light", "Mono", "Large", "Justify", "Off", "1.25×", "Off", "Off", "On", "On",
            "Episodes", BuildConfig.VERSION_NAME), rows.map { texts[texts.indexOf(it) + 1] })
        // Sponsors and yt-dlp belong to videos alone.
        assertEquals(BuildConfig.YOUTUBE, texts.any { "yt-dlp" in it || "sponsor" in it })
        val want = Settings(ThemeMode.LIGHT, FontChoice.MONO, TextSize.LARGE, Align.JUSTIFY, false, 1.25f,
            wifiOnly = false, autoRefresh = false, deleteWhenPlayed = true, hideShort = true,
            defaultView = "episodes")
        assertEquals(want, app.prefs.settings.value)
        // A new Prefs reads from storage, so this proves the change was saved and not only held in
        // memory.
        assertEquals(want, Prefs(app).settings.value)
        assertNotEquals(darkBar, phone.activity.window.statusBarColor)
        // After another activity is set up and destroyed, the Opens on choice is still "episodes".
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        assertEquals("episodes", app.prefs.view)
        phone.close()
    }
}
