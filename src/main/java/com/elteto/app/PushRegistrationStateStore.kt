/*
 * Stores the last registered push fingerprint, clearable with null, and supplies the locale tag.
 */
package com.elteto.app

interface PushRegistrationStateStore {
    suspend fun lastRegisteredFingerprint(): String?
    suspend fun setLastRegisteredFingerprint(value: String?)
    suspend fun currentLocaleTag(): String
}
