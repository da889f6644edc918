/*
 * Declares a source for the current token, which returns null when no token is present.
 */
package com.elteto.core.network

interface AuthHeaderProvider {
    fun currentToken(): String?
}
