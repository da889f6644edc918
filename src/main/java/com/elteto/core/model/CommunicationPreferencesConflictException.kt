/*
 * Unchecked exception with a fixed message, optionally carrying the latest preferences and a
 * cause.
 */
package com.elteto.core.model

class CommunicationPreferencesConflictException(
    val latest: CommunicationPreferences? = null,
    cause: Throwable? = null
) : RuntimeException("preference_conflict", cause)
