package com.elteto.core.network

/**
 * Message is the error text, else the cause's message.
 */
class BackendApiException(
    val statusCode: Int?,
    val error: String?,
    val rawBody: String?,
    cause: Throwable,
    val code: String? = null,
    val retryAfterSeconds: Long? = null,
) : RuntimeException(error ?: cause.message, cause)
