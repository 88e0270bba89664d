/*
 * Sentence ends in recognised text.
 */
package com.syvefen.readers.speech.whisper

/**
 * Where the text of segments may be split into paragraphs.
 */
object Paragraphs {
    /** Marks that end a sentence, in Latin and CJK scripts. */
    private const val ENDS = ".!?…。！？"

    /** Closing quotes and brackets that may follow the mark. */
    private const val CLOSERS = "\"'”’»)]"

    /** True when [text] ends a sentence: "Yes." and "He said “no!”" do, "well," does not. */
    fun endsSentence(text: String): Boolean {
        val last = text.trimEnd().trimEnd { it in CLOSERS }.lastOrNull() ?: return false
        return last in ENDS
    }
}
