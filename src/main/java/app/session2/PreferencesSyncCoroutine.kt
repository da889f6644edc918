/*
 * Starts a preferences sync only for a signed-in account with sync enabled, and marks the state as
 * syncing first. StateUpdateHandler kind 5 later clears that flag and records any error message.
 */
package app.session2

import app.model.LoggedOutState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class PreferencesSyncCoroutine(
    private val owner: AccountOwner,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val logoutState = owner.container.accountRepository.session.authState.value
        if (logoutState == LoggedOutState) return
        if (!owner.container.settingsStore.preferencesSyncEnabled.first()) return
        owner.state.value = owner.state.value.copy(isSyncingPreferences = true)
        owner.runOperation(SettingsSection.PREFERENCES, StateUpdateHandler(owner, 5), ActionRunner(owner))
    }
}
