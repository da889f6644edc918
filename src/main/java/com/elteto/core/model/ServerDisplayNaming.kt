package com.elteto.core.model

import kotlinx.serialization.Serializable

/** Optional display naming fields. */
@Serializable
data class ServerDisplayNaming(
    val prefix: String? = null,
    val index: Int? = null,
    val indexKind: String? = null,
    val shortName: String? = null,
    val fullName: String? = null,
)
