/*
 * IllegalStateException that wraps the cause when no device identity is available.
 */
package com.elteto.core.auth

internal class DeviceIdentityUnavailableException(
    cause: Throwable,
) : IllegalStateException(cause)
