/*
 * Backs the reactivation attempt state with app preferences. read suspends for the first value of
 * the preferences flow, and write stores the given string or null.
 */
package com.elteto.app

import com.elteto.core.storage.AppPreferencesStore
import kotlinx.coroutines.flow.first

internal class AppPreferencesReactivationAttemptStore(
    private val preferences: AppPreferencesStore,
) : ReactivationAttemptStore {
    override suspend fun read(): String? = preferences.reactivationAttemptState.first()

    override suspend fun write(value: String?) {
        preferences.setReactivationAttemptState(value)
    }
}
