/*
 * Wraps a snapshot so it serves as its own request tag key.
 */
package com.elteto.core.network

internal data class BoostDeliverySession(val snapshot: RequestSessionSnapshot)
