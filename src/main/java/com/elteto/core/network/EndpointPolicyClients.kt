/*
 * Holds the three OkHttp clients that the call factory chooses between for each request.
 */
package com.elteto.core.network

import okhttp3.OkHttpClient

internal data class EndpointPolicyClients(
    val default: OkHttpClient,
    val neverReplay: OkHttpClient,
    val oneTimeProbe: OkHttpClient,
)
