/*
 * After a short wait, puts a localized provisioning notice naming the server into the UI state's
 * error message.
 */
package com.elteto.app

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.showProvisioningMessageAfterDelay(
    serverDisplayName: String,
) {
    // Cancelling the caller during this 400 ms wait stops the notice from being shown.
    delay(400L)
    mutableUiState.value = mutableUiState.value.copy(
        errorMessage = localizedTemplate("Provisioning %s...", "جارٍ تجهيز %s...", "正在为 %s 配置...", "در حال آماده‌سازی %s...", "%s hazırlanıyor...", serverDisplayName),
    )
}
