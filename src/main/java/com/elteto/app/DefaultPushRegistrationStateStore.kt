/*
 * Backs push registration state with AppPreferencesStore. Each read takes the current first value
 * of a preferences flow, and the fingerprint setter writes straight through, including null.
 */
package com.elteto.app

import com.elteto.core.storage.AppPreferencesStore
import kotlinx.coroutines.flow.first

class DefaultPushRegistrationStateStore(
    private val appPreferencesStore: AppPreferencesStore,
) : PushRegistrationStateStore {
    override suspend fun currentLocaleTag(): String {
        // Maps the stored app language to a locale tag with toPushLocaleTag.
        return appPreferencesStore.appLanguage.first().toPushLocaleTag()
    }

    override suspend fun lastRegisteredFingerprint(): String? {
        return appPreferencesStore.pushLastRegisteredFingerprint.first()
    }

    override suspend fun setLastRegisteredFingerprint(value: String?) {
        appPreferencesStore.setPushLastRegisteredFingerprint(value)
    }
}
