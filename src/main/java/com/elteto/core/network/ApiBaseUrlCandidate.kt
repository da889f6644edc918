package com.elteto.core.network

/** An API base URL candidate. */
data class ApiBaseUrlCandidate(
    val baseUrl: String,
    val priority: Int,
    val name: String?,
    val builtIn: Boolean = false,
)
