/*
 * Reads back the marker tag that ConnectionRecoveryRequestContext.capture attaches to a request.
 */
@file:JvmName("ConnectionRecoveryRequestContextKt")

package com.elteto.core.network

import okhttp3.Request

internal fun Request.isBackgroundConnectionRecovery(): Boolean = tag(BackgroundConnectionRecovery::class.java) != null
