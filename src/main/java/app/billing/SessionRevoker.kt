/*
 * Sends the held token as a referral bind request and returns that call's result.
 */
package app.billing

import app.network.dto.ReferralBindRequest

internal class SessionRevoker(
    private val service: RemoteSource,
    private val token: String,
) {
    suspend fun revoke() = service.service.bindReferral(ReferralBindRequest(token))
}
