/*
 * Immutable value holding a resolved status line, session summary and server count, with an error
 * message that defaults to null.
 */
package com.elteto.feature.bootstrap

data class BootstrapResolvedHomeState(
    val statusLine: String,
    val sessionSummary: String,
    val serverCount: Int,
    val errorMessage: String? = null
)
