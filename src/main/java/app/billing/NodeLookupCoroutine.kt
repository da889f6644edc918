/*
 * Submits a conversion attempt with the given id and channel, then maps the reply to a remote
 * config.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.GrowthConversionAttemptRequestDto
import app.network.dto.toRemoteConfig
import app.session2.ConnectionAdapter

suspend fun lookupNode(api: ConnectionAdapter, id: Long?, channel: String) =
    (api.target as ClientApi)
        .submitConversionAttempt(GrowthConversionAttemptRequestDto(id, channel))
        .toRemoteConfig()
