/*
 * Sends a communication preferences change, with its revision, to the client API and converts the
 * response into feature flags.
 */
package app.billing

import app.model.CommunicationPreferencesChange
import app.network.dto.ClientApi
import app.network.dto.CommunicationPreferencesUpdate
import app.network.dto.toFeatureFlags
import app.session2.ConnectionAdapter

/**
 * The cast throws ClassCastException if the adapter's target is not a ClientApi; a null revision
 * is passed through unchanged.
 */
suspend fun updatePreferences(
    session2: ConnectionAdapter,
    revision: Long?,
    request: CommunicationPreferencesChange,
) =
    (session2.target as ClientApi).updateCommunicationPreferences(
        CommunicationPreferencesUpdate(
            revision,
            locale = request.locale,
            inAppGrowthEnabled = request.inAppGrowthEnabled,
            pushGrowthEnabled = request.pushGrowthEnabled,
            emailGrowthEnabled = request.emailGrowthEnabled,
        ),
    ).toFeatureFlags()
