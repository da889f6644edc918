package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.SpeedTestResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Stores the speed test history as a JSON file in the app's files directory.
 */
class SpeedTestHistoryStore(
    context: Context,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // The path is fixed under filesDir, so every instance created in the same app reads and writes
    // one shared file.
    private val cacheFile = File(context.filesDir, "speed_test_history.json")

    suspend fun load(): List<SpeedTestResult> = withContext(Dispatchers.IO) {
        // A missing file yields an empty list, so the first load on a fresh install does not fail.
        if (!cacheFile.exists()) return@withContext emptyList()
        // Any read or decode failure, such as malformed JSON, also yields an empty list, so a
        // corrupt history looks the same as no history.
        runCatching {
            json.decodeFromString(ListSerializer(SpeedTestResult.serializer()), cacheFile.readText())
        }.getOrElse { emptyList() }
    }

    // Replaces the whole file with the given list, so callers must pass the complete history, not
    // only new results.
    suspend fun save(results: List<SpeedTestResult>) = withContext(Dispatchers.IO) {
        val serialized = json.encodeToString(ListSerializer(SpeedTestResult.serializer()), results)
        cacheFile.writeText(serialized)
    }
}
