/*
 * A serializable list of recent connection entries that belong to one owner.
 */
package com.elteto.core.storage

import kotlinx.serialization.Serializable

@Serializable
internal data class RecentConnectionDocument(
    val owner: String,
    val entries: List<RecentConnectionEntry>,
) {
    /**
     * A blank owner throws IllegalArgumentException here, whether the object is built or
     * deserialized.
     */
    init {
        require(owner.isNotBlank()) { "Recent connection owner is required." }
    }
}
