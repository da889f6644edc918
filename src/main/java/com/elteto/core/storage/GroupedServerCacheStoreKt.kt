/*
 * Converts grouped server snapshots to and from JSON with the caller's Json instance. Decoding
 * first tries the full snapshot shape. Only if that fails does it read a bare server list and wrap
 * it in a snapshot. If both attempts fail, the exception from the list attempt is thrown.
 */
@file:JvmName("GroupedServerCacheStoreKt")

package com.elteto.core.storage

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal fun encodeGroupedServerSnapshot(
    json: Json,
    snapshot: GroupedServerSnapshot,
): String = json.encodeToString(GroupedServerSnapshot.serializer(), snapshot)

internal fun decodeGroupedServerSnapshot(
    json: Json,
    encoded: String,
): GroupedServerSnapshot {
    return runCatching {
        json.decodeFromString(GroupedServerSnapshot.serializer(), encoded)
    }.recoverCatching {
        // Migrate older caches that only stored the grouped server list.
        GroupedServerSnapshot(
            servers = json.decodeFromString(ListSerializer(GroupedServer.serializer()), encoded),
        )
    }.getOrThrow()
}
