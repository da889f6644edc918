/*
 * Mirrors one language string into a text file in the app's files directory. read returns the
 * trimmed content, or null when the file is missing, unreadable or blank. write skips the disk
 * when the stored value already matches.
 */
package com.elteto.core.storage

import android.content.Context
import java.io.File
import kotlin.io.readText

class AppLanguageMirror(
    private val file: File,
) {
    constructor(context: Context) : this(File(context.filesDir, FILE_NAME))

    fun read(): String? = runCatching { file.readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }

    fun write(value: String) {
        if (read() == value) return
        writeDurablyAtomically(file, value)
    }

    private companion object {
        const val FILE_NAME = "app_language_mirror.txt"
    }
}
