/*
 * Builds a GrowthConnectionVerificationRequestDto from the stored plan fields, always with isTest
 * set to true, and sends it through submitConnectionVerification on the adapter's connection. The
 * reply is mapped with toRemoteConfig.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.GrowthConnectionVerificationRequestDto
import app.network.dto.toRemoteConfig
import app.session2.ConnectionAdapter

private class CreatePlanRequest(
    private val transportAdapter: ConnectionAdapter,
    private val planId: String,
    private val planName: String,
    private val planNameI18n: String,
    private val currency: String,
    private val deviceLimit: Int,
) {
    /**
     * The cast throws ClassCastException when the adapter's conn is not a ClientApi.
     */
    suspend operator fun invoke() =
        (transportAdapter.conn as ClientApi).submitConnectionVerification(
            GrowthConnectionVerificationRequestDto(
                planId = planId,
                planName = planName,
                planNameI18n = planNameI18n,
                currency = currency,
                deviceLimit = deviceLimit,
                isTest = true,
            ),
        ).toRemoteConfig()
}
