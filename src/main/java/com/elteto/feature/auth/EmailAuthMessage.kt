/*
 * Messages shown in the email auth flow, either as five language variants or one raw string.
 */
package com.elteto.feature.auth

sealed interface EmailAuthMessage {
    data class Localized(
        val english: String,
        val arabic: String,
        val chinese: String,
        val persian: String,
        val turkish: String,
    ) : EmailAuthMessage

    data class Raw(val value: String) : EmailAuthMessage
}
