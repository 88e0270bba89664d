/*
 * Mono audio samples with their sample rate.
 */
package com.syvefen.readers.speech.audio

/** Mono samples in about -1..1, at [rate] samples per second. */
class Pcm(val samples: FloatArray, val rate: Int)
