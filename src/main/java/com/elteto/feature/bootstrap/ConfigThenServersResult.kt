/*
 * Carries a generic server result alongside a nullable app-config failure.
 */
package com.elteto.feature.bootstrap

data class ConfigThenServersResult<T>(
    val appConfigFailure: Throwable?,
    val serverResult: T,
)
