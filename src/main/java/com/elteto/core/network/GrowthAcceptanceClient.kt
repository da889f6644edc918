/*
 * Runs a growth-acceptance handoff flow through a handoff session and a transport, with a single
 * allowed flag gating every call. beginHandoff builds the session. createHandoff and
 * refreshHandoff fetch a handoff from the transport and have that same session decrypt its payload
 * against an expected backend SHA and a time. activateBinding sends the session's binding request
 * for a handoff ID and checks the reply. The session passes from step to step, and activateBinding
 * closes it once the binding is confirmed.
 */
package com.elteto.core.network

import java.security.NoSuchAlgorithmException
import java.time.Instant
import java.util.UUID

class GrowthAcceptanceClient(
    private val allowed: Boolean,
    private val transport: GrowthAcceptanceTransport,
) {
    @Throws(NoSuchAlgorithmException::class)
    fun beginHandoff(
        runId: String,
        platform: String,
        clientBuildSha: String,
        executorVersion: String,
    ): GrowthAcceptanceHandoffSession {
        // Each of the four methods repeats this check, so a client built with allowed false throws
        // before any session or transport work.
        if (!allowed) throw IllegalStateException("Growth acceptance is unavailable outside an allowed test build")
        return GrowthAcceptanceHandoffSession.create(runId, platform, clientBuildSha, executorVersion)
    }

    /**
     * The now parameter defaults to the current instant; passing a fixed Instant pins the time
     * handed to decrypt.
     */
    suspend fun createHandoff(
        session: GrowthAcceptanceHandoffSession,
        expectedBackendSha: String,
        now: Instant = Instant.now(),
    ): GrowthAcceptanceDecryptedHandoff {
        if (!allowed) throw IllegalStateException("Growth acceptance is unavailable outside an allowed test build")
        // The transport gets the request the session built, so the reply must be one that session
        // can decrypt.
        val response = transport.createHandoff(session.request)
        return GrowthAcceptanceDecryptedHandoff(
            handoffId = response.handoffId,
            expiresAt = response.expiresAt,
            payload = session.decrypt(response, expectedBackendSha, now),
        )
    }

    suspend fun refreshHandoff(
        session: GrowthAcceptanceHandoffSession,
        handoffId: String,
        expectedBackendSha: String,
        now: Instant = Instant.now(),
    ): GrowthAcceptanceDecryptedHandoff {
        if (!allowed) throw IllegalStateException("Growth acceptance is unavailable outside an allowed test build")
        // The handoff is fetched by ID alone, but the caller's session still decrypts it.
        val response = transport.getHandoff(handoffId)
        return GrowthAcceptanceDecryptedHandoff(
            handoffId = response.handoffId,
            expiresAt = response.expiresAt,
            payload = session.decrypt(response, expectedBackendSha, now),
        )
    }

    suspend fun activateBinding(
        session: GrowthAcceptanceHandoffSession,
        handoffId: String,
        alias: String,
    ): GrowthAcceptanceBindingResponseDto {
        if (!allowed) throw IllegalStateException("Growth acceptance is unavailable outside an allowed test build")
        val request = session.createBindingRequest(handoffId, alias)
        val response = transport.activateBinding(request)
        // runCatching turns the parse failure into a flag, so a non-UUID ID such as "abc" surfaces
        // as a protocol error, not an IllegalArgumentException.
        if (runCatching { UUID.fromString(response.bindingId) }.isFailure) {
            throw GrowthAcceptanceProtocolException("Invalid growth acceptance binding ID")
        }
        // This is an exact, case-sensitive match, so "Active" or "pending" is rejected.
        if (response.status != "active") {
            throw GrowthAcceptanceProtocolException("Growth acceptance binding is not active")
        }
        // The session is closed only after both checks pass; if either throws, it stays open and
        // remains the caller's to handle.
        session.close()
        return response
    }
}
