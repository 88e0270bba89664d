/*
 * The spoken languages offered for transcription, with the prompt whisper gets for each.
 */
package com.syvefen.readers.speech.whisper

/**
 * Languages to pick from, and a short punctuated text per language that leads whisper to write
 * sentences with capitals and punctuation.
 */
object Prompts {
    /** Prompts by language code, in the order the languages are offered. */
    private val BY_LANGUAGE = linkedMapOf(
        "en" to "Hello, and welcome. Today, we talk about it.",
        "fr" to "Bonjour, et bienvenue. Aujourd'hui, nous en parlons.",
        "de" to "Hallo, und willkommen. Heute sprechen wir darüber.",
        "es" to "Hola, y bienvenidos. Hoy hablamos de ello.",
        "it" to "Ciao, e benvenuti. Oggi ne parliamo.",
        "nl" to "Hallo, en welkom. Vandaag praten we erover.",
        "pt" to "Olá, e bem-vindos. Hoje falamos sobre isso.",
    )

    /** Language codes: the [device] language first when it is not blank, then the fixed list. */
    fun choices(device: String): List<String> =
        (listOfNotNull(device.takeIf { it.isNotBlank() }) + BY_LANGUAGE.keys).distinct()

    /** The prompt for [language], empty when there is none (as for "auto"). */
    fun of(language: String): String = BY_LANGUAGE[language] ?: ""
}
