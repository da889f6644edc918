/*
 * Request body holding one idempotency key, sent under its property name.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionCreateRequestDto(val idempotencyKey: String)
