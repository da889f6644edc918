/*
 * Groups the device ID repository, the device ID and app version providers, and the error
 * localizer that the email authentication view model receives as one argument.
 */
package app.auth2

import app.auth.DeviceIdRepository
import app.auth.DeviceIdProvider
import app.session2.ErrorMessageLocalizer
import app.update.AppVersionProvider

internal data class EmailAuthDependencies(
    val authRepository: DeviceIdRepository,
    val deviceIdProvider: DeviceIdProvider,
    val appVersionProvider: AppVersionProvider,
    val failurePresentation: ErrorMessageLocalizer,
)
