/*
 * The user's settings as one StateFlow, saved in SharedPreferences with one key per Settings field
 * (enums by name). The same field-name map is what the settings file exports and imports.
 */
package com.syvefen.readerspodcasts.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Settings that survive restarts; every change is saved at once. */
class Prefs(context: Context) {

    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(fromMap(prefs.all, Settings()))

    val settings: StateFlow<Settings> = state.asStateFlow()

    /** The view shown on Home: a view name or a feed id. */
    var view: String
        get() = state.value.view
        set(value) = update { it.copy(view = value) }

    /** Replaces the settings with [change] of them and saves the result. */
    fun update(change: (Settings) -> Settings) {
        synchronized(this) {
            val next = change(state.value)
            if (next == state.value) return
            state.value = next
            save(next)
        }
    }

    /** Stores the bookshelf login; a new login clears the last shelf error. */
    fun setShelf(url: String, username: String, password: String) = update {
        it.copy(shelfUrl = url.trim(), shelfUsername = username.trim(), shelfPassword = password, shelfError = "")
    }

    /** Takes every known field found in [m] (as [exportMap] writes them); others stay as they are. */
    fun importMap(m: Map<String, Any?>) = update { fromMap(m, it) }

    /** Every setting by field name, enums by name. */
    fun exportMap(): Map<String, Any?> = toMap(state.value)

    private fun save(s: Settings) {
        val edit = prefs.edit()
        for ((k, v) in toMap(s)) {
            when (v) {
                is String -> edit.putString(k, v)
                is Boolean -> edit.putBoolean(k, v)
                is Float -> edit.putFloat(k, v)
                is Long -> edit.putLong(k, v)
            }
        }
        edit.apply()
    }

    private companion object {
        fun toMap(s: Settings): Map<String, Any?> = linkedMapOf(
            "theme" to s.theme.name,
            "font" to s.font.name,
            "textSize" to s.textSize.name,
            "align" to s.align.name,
            "haptics" to s.haptics,
            "speed" to s.speed,
            "wifiOnly" to s.wifiOnly,
            "autoRefresh" to s.autoRefresh,
            "deleteWhenPlayed" to s.deleteWhenPlayed,
            "hideShort" to s.hideShort,
            "view" to s.view,
            "defaultView" to s.defaultView,
            "ytdlpUpdated" to s.ytdlpUpdated,
            "shelfUrl" to s.shelfUrl,
            "shelfUsername" to s.shelfUsername,
            "shelfPassword" to s.shelfPassword,
            "shelfError" to s.shelfError,
            "skipSponsors" to s.skipSponsors,
        )

        /** [base] with the fields of [m] that have a usable value; numbers may come as any Number. */
        fun fromMap(m: Map<String, *>, base: Settings): Settings {
            fun str(k: String, d: String) = m[k] as? String ?: d
            fun bool(k: String, d: Boolean) = m[k] as? Boolean ?: d
            return base.copy(
                theme = enumOr(m["theme"] as? String, base.theme),
                font = enumOr(m["font"] as? String, base.font),
                textSize = enumOr(m["textSize"] as? String, base.textSize),
                align = enumOr(m["align"] as? String, base.align),
                haptics = bool("haptics", base.haptics),
                speed = (m["speed"] as? Number)?.toFloat() ?: base.speed,
                wifiOnly = bool("wifiOnly", base.wifiOnly),
                autoRefresh = bool("autoRefresh", base.autoRefresh),
                deleteWhenPlayed = bool("deleteWhenPlayed", base.deleteWhenPlayed),
                hideShort = bool("hideShort", base.hideShort),
                view = str("view", base.view),
                defaultView = str("defaultView", base.defaultView),
                ytdlpUpdated = (m["ytdlpUpdated"] as? Number)?.toLong() ?: base.ytdlpUpdated,
                shelfUrl = str("shelfUrl", base.shelfUrl),
                shelfUsername = str("shelfUsername", base.shelfUsername),
                shelfPassword = str("shelfPassword", base.shelfPassword),
                shelfError = str("shelfError", base.shelfError),
                skipSponsors = bool("skipSponsors", base.skipSponsors),
            )
        }
    }
}
