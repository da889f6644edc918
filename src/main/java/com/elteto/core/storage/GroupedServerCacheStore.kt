/*
 * Caches one grouped server snapshot as JSON in the app's files directory. A second file records
 * the owner it was saved for, and both file names are scoped to the storage environment. Loading
 * discards both files when the requested owner differs from the stored one. All file work runs on
 * the IO dispatcher.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.GroupedServerSnapshot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class GroupedServerCacheStore(
    context: Context,
    environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    private val cacheFile = File(
        context.filesDir,
        environmentScopedStorageName("grouped_servers.json", environment),
    )
    private val ownerFile = File(
        context.filesDir,
        environmentScopedStorageName("grouped_servers.owner", environment),
    )

    suspend fun save(snapshot: GroupedServerSnapshot, owner: String? = null) = withContext(Dispatchers.IO) {
        cacheFile.writeText(encodeGroupedServerSnapshot(json, snapshot))
        if (owner != null) {
            ownerFile.writeText(owner)
        } else {
            // Saving without an owner removes any earlier owner tag, so later loads accept the
            // cache for any owner.
            ownerFile.delete()
        }
    }

    suspend fun load(owner: String? = null): GroupedServerSnapshot? = withContext(Dispatchers.IO) {
        if (!cacheFile.exists()) {
            return@withContext null
        }
        val storedOwner = runCatching {
            ownerFile.takeIf { it.exists() }?.readText()
        }.getOrNull()
        // A null on either side counts as a match. For example, load("a") still returns a cache
        // saved with no owner.
        if (owner != null && storedOwner != null && storedOwner != owner) {
            cacheFile.delete()
            ownerFile.delete()
            return@withContext null
        }
        // Unreadable or undecodable content yields null instead of throwing, and the cache file is
        // left in place.
        runCatching {
            decodeGroupedServerSnapshot(
                json = json,
                encoded = cacheFile.readText(),
            )
        }.getOrNull()
    }

    suspend fun clear() = withContext(Dispatchers.IO) {
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
        if (ownerFile.exists()) {
            ownerFile.delete()
        }
    }
}
