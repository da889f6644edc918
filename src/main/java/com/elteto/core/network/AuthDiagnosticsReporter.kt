/*
 * Declares a callback that receives a path and a generation number when an authorization header is
 * missing.
 */
package com.elteto.core.network

interface AuthDiagnosticsReporter {
    fun onAuthorizationHeaderMissing(path: String, authGeneration: Long)
}
