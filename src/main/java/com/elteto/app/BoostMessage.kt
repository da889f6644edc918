/*
 * Names the boost outcomes that BoostUiModel.message can carry to the UI.
 */
package com.elteto.app

enum class BoostMessage {
    ACTIVATION_FAILED,
    RECOVERY_UNAVAILABLE,
    NODE_UNAVAILABLE,
    SECOND_ACTIVATION_STARTS_TIMER,
    ACTIVATION_TIMEOUT,
    FALLBACK_FAILED,
    USED_ON_ANOTHER_DEVICE,
}
