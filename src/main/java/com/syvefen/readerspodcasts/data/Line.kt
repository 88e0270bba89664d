package com.syvefen.readerspodcasts.data

/**
 * One line in the transcript: [startMs]/[endMs] give its span in the recording,
 * [text] the words spoken in that time. [newVoice] marks the first
 * line after a change of voice.
 */
data class Line(val startMs: Long, val endMs: Long, val text: String, val newVoice: Boolean = false)
