/*
 * Holds a fair-use throttling error code and a 12-second remote timeout for node config fetching.
 */
package com.elteto.core.data

private const val FAIR_USE_THROTTLED_CODE = "FAIR_USE_THROTTLED"

private const val NODE_CONFIG_REMOTE_TIMEOUT_MS = 12_000L
