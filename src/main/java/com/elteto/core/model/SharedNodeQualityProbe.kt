/*
 * Carries a shared-node quality probe's token, expiry, ids, fingerprint and endpoint.
 */
package com.elteto.core.model

data class SharedNodeQualityProbe(
    val token: String,
    val expiresAt: String,
    val connectionId: String,
    val nodeId: String,
    val configFingerprint: String,
    val endpoint: String,
) {
    /**
     * Masks token and configFingerprint so string output shows neither; expiresAt is left out.
     */
    override fun toString(): String =
        "SharedNodeQualityProbe(connectionId=$connectionId, nodeId=$nodeId, endpoint=$endpoint, token=<redacted>, configFingerprint=<redacted>)"
}
