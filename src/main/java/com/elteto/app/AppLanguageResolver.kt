/*
 * Resolves the app language by suspending until the preferences language flow emits its first
 * value, then returning it.
 */
package com.elteto.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class AppLanguageResolver(private val container: AppContainer) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = container.appPreferencesStore.appLanguage.first()
}
