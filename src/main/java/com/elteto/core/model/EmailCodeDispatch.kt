/*
 * Email-code send reply; every field defaults to null, so absent keys still decode.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeDispatch(
    val message: String? = null,
    val expiresInSeconds: Long? = null,
    val resendAtEpochMillis: Long? = null
)
