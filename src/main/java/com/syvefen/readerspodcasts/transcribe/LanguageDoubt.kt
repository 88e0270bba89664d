package com.syvefen.readerspodcasts.transcribe

/**
 * Raised when the language heard differs from the one that was chosen.
 */
class LanguageDoubt(val heard: String, val chosen: String) :
    Exception("language heard $heard, chosen $chosen")
