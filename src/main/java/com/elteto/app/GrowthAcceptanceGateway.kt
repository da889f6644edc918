/*
 * Declares the backend contract for the handoff. beginHandoff builds a session without suspending,
 * and both suspend calls take that session, so beginHandoff has to succeed before createHandoff or
 * activateBinding is called.
 */
package com.elteto.app

import com.elteto.core.network.GrowthAcceptanceBindingResponseDto
import com.elteto.core.network.GrowthAcceptanceDecryptedHandoff
import com.elteto.core.network.GrowthAcceptanceHandoffSession
import java.security.NoSuchAlgorithmException

interface GrowthAcceptanceGateway {
    /**
     * Declaring the exception lets Java callers see it as a checked exception that they must
     * handle.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun beginHandoff(runId: String, platform: String, clientBuildSha: String, executorVersion: String): GrowthAcceptanceHandoffSession
    suspend fun createHandoff(session: GrowthAcceptanceHandoffSession, expectedBackendSha: String): GrowthAcceptanceDecryptedHandoff
    suspend fun activateBinding(session: GrowthAcceptanceHandoffSession, handoffId: String, alias: String): GrowthAcceptanceBindingResponseDto
}
