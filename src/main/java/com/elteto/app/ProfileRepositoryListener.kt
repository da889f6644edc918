/*
 * Adapts the welcome gift coordinator to a plain profile callback; each profile received goes to
 * onProfile.
 */
package com.elteto.app

import com.elteto.core.model.ProfileInfo

/** Forwards profile updates to [com.elteto.app.WelcomeGiftCoordinator]. */
internal class ProfileRepositoryListener(
    private val coordinator: WelcomeGiftCoordinator,
) : (ProfileInfo) -> Unit {
    override fun invoke(profile: ProfileInfo) = coordinator.onProfile(profile)
}
