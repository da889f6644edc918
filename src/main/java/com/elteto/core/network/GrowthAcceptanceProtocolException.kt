/*
 * Protocol failure type; it extends IllegalArgumentException, so handlers for that type also catch
 * it.
 */
package com.elteto.core.network

internal class GrowthAcceptanceProtocolException(
    message: String,
    cause: Throwable? = null,
) : IllegalArgumentException(message, cause)
