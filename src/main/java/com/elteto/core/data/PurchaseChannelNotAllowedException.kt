package com.elteto.core.data

/**
 * Signals that a store mutation on [surface] was rejected with HTTP 403
 * `PURCHASE_CHANNEL_NOT_ALLOWED`.
 */
class PurchaseChannelNotAllowedException(
    val surface: PurchaseSurface,
    cause: Throwable,
) : IllegalStateException("purchase channel not allowed: ${surface.wireValue}", cause)
