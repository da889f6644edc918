/*
 * Holds the run identifiers and exposes isReady, which tells whether they can be used.
 */
package com.elteto.app

data class GrowthAcceptanceRuntimeConfig(
    val allowed: Boolean,
    val runId: String,
    val backendSha: String,
    val clientBuildSha: String,
    val executorVersion: String,
) {
    /**
     * This is recomputed on every read, and all five checks must pass, so a blank executorVersion
     * alone makes it false.
     */
    val isReady: Boolean
        get() = allowed &&
            runId.matches(RUN_ID) &&
            backendSha.matches(SHA40) &&
            clientBuildSha.matches(SHA40) &&
            executorVersion.isNotBlank()

    private companion object {
        // The pattern is literal growth-, eight digits, T, six digits, Z, a dash, then six hex
        // characters.
        val RUN_ID = Regex("^growth-\\d{8}T\\d{6}Z-[0-9a-fA-F]{6}$")
        // Accepts exactly 40 hex characters in either case.
        val SHA40 = Regex("^[0-9a-fA-F]{40}$")
    }
}
