/*
 * Implements GrowthAcceptanceGateway by passing every call unchanged to a GrowthAcceptanceClient
 * and returning its result. beginHandoff returns the session that createHandoff and
 * activateBinding then take. createHandoff also receives the expected backend sha. activateBinding
 * binds an alias to a handoff id within that session.
 */
package com.elteto.app

import com.elteto.core.network.GrowthAcceptanceBindingResponseDto
import com.elteto.core.network.GrowthAcceptanceClient
import com.elteto.core.network.GrowthAcceptanceDecryptedHandoff
import com.elteto.core.network.GrowthAcceptanceHandoffSession
import java.security.NoSuchAlgorithmException

class DefaultGrowthAcceptanceGateway(
    private val client: GrowthAcceptanceClient,
) : GrowthAcceptanceGateway {

    /**
     * The annotation exposes the client's NoSuchAlgorithmException to Java callers as a checked
     * exception.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun beginHandoff(
        runId: String,
        platform: String,
        clientBuildSha: String,
        executorVersion: String,
    ): GrowthAcceptanceHandoffSession {
        return client.beginHandoff(runId, platform, clientBuildSha, executorVersion)
    }

    override suspend fun createHandoff(
        session: GrowthAcceptanceHandoffSession,
        expectedBackendSha: String,
    ): GrowthAcceptanceDecryptedHandoff {
        return client.createHandoff(session, expectedBackendSha)
    }

    override suspend fun activateBinding(
        session: GrowthAcceptanceHandoffSession,
        handoffId: String,
        alias: String,
    ): GrowthAcceptanceBindingResponseDto {
        return client.activateBinding(session, handoffId, alias)
    }
}
