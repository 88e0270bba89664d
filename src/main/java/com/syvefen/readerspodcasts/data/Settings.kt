/*
 * Holds all user preferences as one immutable value; every field has a default, so the no-argument
 * constructor gives the starting setup, and a change is made by copying with the new field.
 */
package com.syvefen.readerspodcasts.data

/**
 * Both view fields are plain strings, so any value is accepted, and all four shelf fields default
 * to empty strings.
 */
data class Settings(
    val theme: ThemeMode = ThemeMode.DARK,
    val font: FontChoice = FontChoice.SANS,
    val textSize: TextSize = TextSize.MEDIUM,
    val align: Align = Align.LEFT,
    val haptics: Boolean = true,
    val speed: Float = 1.0f,
    val wifiOnly: Boolean = true,           // download only on Wi-Fi
    val autoRefresh: Boolean = true,        // refresh channels automatically
    val deleteWhenPlayed: Boolean = false,  // remove a downloaded file once played
    val hideShort: Boolean = false,         // hide short videos from the lists
    val view: String = "channels",            // current view
    val defaultView: String = "channels",       // view opened at startup
    val ytdlpUpdated: Long = 0L,                // time of the last yt-dlp update; 0 = never
    // Optional shelf server connection.
    val shelfUrl: String = "",
    val shelfUsername: String = "",
    val shelfPassword: String = "",
    val shelfError: String = "",            // last shelf connection failure
    val skipSponsors: Boolean = true,       // auto-skip sponsor segments while playing
)
