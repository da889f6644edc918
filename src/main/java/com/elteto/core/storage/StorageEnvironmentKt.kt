/*
 * Derives a storage name per environment: PRODUCTION keeps the base name unchanged, and TEST
 * appends _test, so prefs becomes prefs_test.
 */
@file:JvmName("StorageEnvironmentKt")

package com.elteto.core.storage

fun environmentScopedStorageName(
    baseName: String,
    environment: StorageEnvironment,
): String = when (environment) {
    StorageEnvironment.PRODUCTION -> baseName
    StorageEnvironment.TEST -> "${baseName}_test"
}
