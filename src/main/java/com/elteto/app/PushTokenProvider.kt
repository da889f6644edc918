/*
 * Fetches the current push token and reads or stores a cached copy.
 */
package com.elteto.app

interface PushTokenProvider {
    suspend fun currentToken(): String?
    suspend fun cachedToken(): String?
    suspend fun cacheToken(token: String?)
}
