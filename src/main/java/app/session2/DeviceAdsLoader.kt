/*
 * Loads the devices section only when the account is currently authenticated; otherwise it returns
 * without loading.
 */
package app.session2

import app.model.Authenticated

internal suspend fun deviceAdsLoader(owner: AccountOwner) {
    val value = owner.accountManager.authRepository.authState.value
    if (value is Authenticated) {
        owner.loadSection(DeviceType.DEVICES, StateUpdateHandler(owner, 6), SettingsRefreshCoroutine(owner, value, null))
    }
}
