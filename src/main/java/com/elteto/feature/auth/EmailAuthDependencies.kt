/*
 * Groups the email auth repository with the device id and app version providers.
 */
package com.elteto.feature.auth

import com.elteto.core.auth.AppVersionProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.model.HelpArticle

data class EmailAuthDependencies(
    val authRepository: AuthRepository,
    val deviceIdProvider: DeviceIdProvider,
    val appVersionProvider: AppVersionProvider,
    val failurePresentation: suspend (Throwable) -> Pair<EmailAuthMessage.Localized, HelpArticle>? = {
        null
    },
)
