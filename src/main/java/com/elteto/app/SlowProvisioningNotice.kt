/*
 * After a short wait, sets the UI state's connection hint to a localized provisioning message
 * naming the server.
 */
package com.elteto.app

import kotlinx.coroutines.delay

internal class SlowProvisioningNotice(
    private val model: HomeViewModel,
    private val serverDisplayName: String,
) {
    suspend fun run() {
        // Cancelling this coroutine within 400 ms means the hint never appears.
        delay(400L)
        // copy keeps every other UI field as read at this moment.
        model.mutableUiState.value = model.mutableUiState.value.copy(
            connectionHint = model.localizedTemplate(
                "Provisioning %s...",
                "\u062c\u0627\u0631\u064d \u062a\u062c\u0647\u064a\u0632 %s...",
                "\u6b63\u5728\u4e3a %s \u914d\u7f6e...",
                "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc %s...",
                "%s haz\u0131rlan\u0131yor...",
                serverDisplayName,
            ),
        )
    }
}
