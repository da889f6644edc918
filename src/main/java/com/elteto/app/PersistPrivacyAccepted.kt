/*
 * Stores privacy acceptance as true, logging an error instead of throwing when the write fails.
 */
package com.elteto.app

import android.util.Log

internal suspend fun persistPrivacyAccepted(container: AppContainer) {
    runCatching {
        container.appPreferencesStore.setPrivacyAccepted(true)
    }.onFailure {
        Log.e("EltetoApp", "Failed to persist privacy acceptance", it)
    }
}
