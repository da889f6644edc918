/*
 * Holds session storage settings and helpers that build environment-scoped storage names. JvmName
 * exposes these top-level members to Java as static members of SessionStoreKt.
 */
@file:JvmName("SessionStoreKt")

package com.elteto.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val SECURE_SESSION_SCHEMA_VERSION = 1

private const val SESSION_CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"

private const val GCM_TAG_BITS = 128

private const val MIN_GCM_IV_BYTES = 12

private const val MAX_GCM_IV_BYTES = 32

private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"

/**
 * The preferencesDataStore delegate keeps one DataStore for the file name elteto_session_store.
 * Unlike the helpers below, this name is not scoped by environment.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "elteto_session_store")

/**
 * The suffix goes after the extension: PRODUCTION gives secure_session.bin, and TEST gives
 * secure_session.bin_test.
 */
fun secureSessionFileName(environment: StorageEnvironment): String =
    environmentScopedStorageName("secure_session.bin", environment)

/**
 * TEST yields elteto_session_key_test, so test keys never share production aliases.
 */
fun secureSessionKeyAlias(environment: StorageEnvironment): String =
    environmentScopedStorageName("elteto_session_key", environment)
