/*
 * Runs verifyBoundDevice for a profile, passing a container callback built with 18, the
 * guest-to-email promotion method and a follow-up coroutine.
 */
package app.session2

import app.model.ProfileInfo
import app.update.verifyBoundDevice

class GuestPromotionCoroutine(
    private val service: AppContainer,
) : suspend (ProfileInfo) -> Unit {
    override suspend fun invoke(payload: ProfileInfo) {
        verifyBoundDevice(
            payload,
            AppContainerCallback(service, 18),
            service.authManager::promoteGuestToEmailAccount,
            GuestPromotionFollowUpCoroutine(service, null),
        )
    }
}
