/*
 * Declares a single suspending callback, onUnauthorized, that receives a RequestSessionSnapshot.
 */
package com.elteto.core.network

interface UnauthorizedHandler {
    suspend fun onUnauthorized(requestSession: RequestSessionSnapshot)
}
