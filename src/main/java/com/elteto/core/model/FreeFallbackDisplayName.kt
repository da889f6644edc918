/*
 * Chooses the free fallback title in order: the auto-select candidate whose node id matches, then
 * the server with id "free-shared-" plus the node id, then the caller's generic name. A name is
 * skipped when it is blank or equals the node id after trimming. genericName supplies that
 * last-resort name for each language.
 */
package com.elteto.core.model

import kotlin.text.substringBefore

/**
 * Resolves the user-facing title for the free fallback option from snapshot fields,
 * falling back to the given generic name.
 */
object FreeFallbackDisplayName {

    fun resolve(nodeId: String, snapshot: GroupedServerSnapshot, genericName: String): String {
        snapshot.autoSelect?.candidates?.firstOrNull { it.nodeId == nodeId }?.displayName
            ?.takeIf { isReadableFor(it, nodeId) }
            ?.let { return it }

        val fallbackServerId = "free-shared-$nodeId"
        snapshot.servers.firstOrNull { it.id == fallbackServerId }?.name
            ?.takeIf { isReadableFor(it, nodeId) }
            ?.let { return it }

        return genericName
    }

    fun genericName(languageTag: String): String {
        // The text before the first hyphen is used, or the whole tag if there is none, so
        // "zh-Hant" gives "zh" and "TR" gives "tr".
        val language = languageTag.substringBefore('-', languageTag).lowercase()
        return when (language) {
            "tr" -> ServerSectionOrder.fallbackTitle("free_shared_nodes", languageTag)
            "zh" -> ServerSectionOrder.fallbackTitle("free_shared_nodes", languageTag)
            "fa" -> ServerSectionOrder.fallbackTitle("free_shared_nodes", languageTag)
            "ar" -> ServerSectionOrder.fallbackTitle("free_shared_nodes", languageTag)
            else -> "Free server"
        }
    }

    /**
     * Rejects names that only echo the node id, e.g. " N1 " for node "n1".
     */
    private fun isReadableFor(value: String, nodeId: String): Boolean {
        val trimmed = value.trim()
        return trimmed.isNotBlank() && !trimmed.equals(nodeId, ignoreCase = true)
    }
}
