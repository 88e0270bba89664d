/*
 * The settings file read from text, for readRestored: the same format and parser as BackupFile.
 */
package com.syvefen.readerspodcasts.data

/** Reads the settings file from its text. */
object Backup {

    /** A settings file read back: its [contents]. */
    class Restored(val contents: BackupFile.Contents)

    /** The settings file in [json]; throws when it is not one. */
    fun parse(json: String): Restored = Restored(BackupFile.parse(json))
}
