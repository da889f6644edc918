/*
 * Chooses a server's section key: the trimmed explicit display key if non-empty, otherwise the
 * free-shared or independent section.
 */
package com.elteto.core.model

const val SECTION_FREE_SHARED_NODES = "free_shared_nodes"
const val SECTION_INDEPENDENT_NODES = "independent_nodes"

fun GroupedServer.serverSectionKey(): String {
    val explicit = display?.sectionKey?.trim()?.takeIf { it.isNotEmpty() }
    if (explicit != null) return explicit
    if (isFreeShared) return SECTION_FREE_SHARED_NODES
    return SECTION_INDEPENDENT_NODES
}
