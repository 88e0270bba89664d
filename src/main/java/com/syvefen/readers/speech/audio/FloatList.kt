/*
 * A growable list of floats without boxing, for decoded audio samples.
 */
package com.syvefen.readers.speech.audio

/**
 * Floats appended one at a time; [toArray] hands them out as a plain array.
 */
class FloatList(initialCapacity: Int) {
    private var data = FloatArray(maxOf(1, initialCapacity))

    /** How many floats have been added. */
    var size: Int = 0
        private set

    fun add(v: Float) {
        // The store doubles when full, so adding stays cheap on average.
        if (size == data.size) data = data.copyOf(data.size * 2)
        data[size++] = v
    }

    /** A copy of exactly the [size] floats added. */
    fun toArray(): FloatArray = data.copyOf(size)
}
