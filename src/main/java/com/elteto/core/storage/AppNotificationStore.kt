/*
 * Persists a list of notifications as one JSON array in a file under the app's files directory,
 * with all file access on the IO dispatcher. load yields an empty list when the file is absent or
 * cannot be read or decoded. ignoreUnknownKeys lets entries with extra fields still decode. save
 * replaces the whole file with the given list each time.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.AppNotification
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class AppNotificationStore(
    context: Context,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    private val cacheFile = File(context.filesDir, "app_notifications.json")

    suspend fun load(): List<AppNotification> = withContext(Dispatchers.IO) {
        if (!cacheFile.exists()) return@withContext emptyList()
        // Read and decode errors are both caught here, so a corrupt file is treated the same as an
        // empty cache.
        runCatching {
            json.decodeFromString(
                ListSerializer(AppNotification.serializer()),
                cacheFile.readText(),
            )
        }.getOrDefault(emptyList())
    }

    suspend fun save(notifications: List<AppNotification>) {
        withContext(Dispatchers.IO) {
            cacheFile.writeText(
                json.encodeToString(
                    ListSerializer(AppNotification.serializer()),
                    notifications,
                ),
            )
        }
    }
}
