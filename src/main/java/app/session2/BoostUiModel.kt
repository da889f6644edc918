/*
 * Holds immutable UI state whose defaults give an empty status, a hidden ad button and the IDLE ad
 * phase.
 */
package app.session2

import app.model.BoostHomeStatus

/**
 * As a data class it gets equals and copy, so changing any field through copy yields a new,
 * unequal value.
 */
data class BoostUiModel(
    val status: BoostHomeStatus = BoostHomeStatus(),
    val adButtonVisible: Boolean = false,
    val adPhase: GrowthAcceptanceHandoffRequestDtoSerializer = GrowthAcceptanceHandoffRequestDtoSerializer.IDLE,
    val activating: Boolean = false,
    val message: BoostMessage? = null,
    val pendingExpiryPaywall: ConnectBadgeInfo? = null,
    val pendingHeavyTrafficPaywall: Boolean = false,
)
