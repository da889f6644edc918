/*
 * Pairs a millisecond timestamp with an optional session snapshot and language.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

data class FreshResult(
    val atMillis: Long,
    val session: RequestSessionSnapshot?,
    val language: String?,
)
