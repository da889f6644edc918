/*
 * Clears the stored login-required reason on any session state except logged out, which leaves the
 * reason untouched.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import kotlinx.coroutines.flow.FlowCollector

private class LoginRequiredCollector(private val container: AppContainer) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        if (value !is SessionState.LoggedOut) container.appPreferencesStore.setLoginRequiredReason(null)
    }
}
