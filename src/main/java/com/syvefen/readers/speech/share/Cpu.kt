/*
 * Loads the speech library's native code.
 */
package com.syvefen.readers.speech.share

/**
 * The native side of the speech library.
 */
object Cpu {
    /** Loads lib[lib].so from the app's native libraries (java.library.path off the device). */
    fun load(lib: String) = System.loadLibrary(lib)
}
