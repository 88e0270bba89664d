/*
 * A bookshelf (WebDAV) login read from a small file the user picks: either `key=value` or
 * `key: value` lines, or one JSON object, naming the address, the username and the password.
 */
package com.syvefen.readerspodcasts.data

import org.json.JSONObject

/** The address of a bookshelf server and the login for it. */
data class ShelfAccount(val url: String, val username: String, val password: String) {
    companion object {
        private val URL_KEYS = listOf("url", "address")
        private val USER_KEYS = listOf("username", "user", "login")
        private val PASSWORD_KEYS = listOf("password")

        /**
         * The login in [text], or null when it names none of address, username and password. A
         * login without an address gives an account with a blank url.
         */
        fun read(text: String): ShelfAccount? {
            val values = if (text.trimStart().startsWith("{")) fromJson(text) else fromLines(text)
            fun pick(keys: List<String>) = keys.firstNotNullOfOrNull { values[it] }
            if ((URL_KEYS + USER_KEYS + PASSWORD_KEYS).none { it in values }) return null
            return ShelfAccount(pick(URL_KEYS).orEmpty(), pick(USER_KEYS).orEmpty(), pick(PASSWORD_KEYS).orEmpty())
        }

        /** The string values of a JSON object, keys lowercased; unreadable JSON gives none. */
        private fun fromJson(text: String): Map<String, String> = runCatching {
            val o = JSONObject(text)
            o.keys().asSequence().associate { it.lowercase() to o.optString(it).trim() }
        }.getOrDefault(emptyMap())

        /** Each line split at its first `=` or `:`, keys lowercased, values trimmed. */
        private fun fromLines(text: String): Map<String, String> =
            text.lines().mapNotNull { line ->
                val at = line.indexOfFirst { it == '=' || it == ':' }
                if (at <= 0) null else line.substring(0, at).trim().lowercase() to line.substring(at + 1).trim()
            }.toMap()
    }
}
