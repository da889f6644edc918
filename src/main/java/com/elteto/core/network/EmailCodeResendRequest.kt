/*
 * Serializable request body holding an email and a purpose; EncodeDefault writes purpose into the
 * output even when it is left at its default.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeResendRequest(
    val email: String,
    @EncodeDefault
    val purpose: String = "login"
)
