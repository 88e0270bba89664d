/*
 * One stretch of recognised speech with its times.
 */
package com.syvefen.readers.speech.whisper

/**
 * Text heard from [startMs] to [endMs] of the audio; [speakerChanged] when [Voices] found that
 * another voice takes over at its start.
 */
data class Segment(val startMs: Long, val endMs: Long, val text: String, val speakerChanged: Boolean = false)
