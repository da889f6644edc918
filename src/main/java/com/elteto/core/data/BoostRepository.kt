/*
 * Contract for the client's boost repository. It exposes the current snapshot as a StateFlow and
 * suspend calls for refresh, passive-prompt gating, the first-experience claim, ad sessions and
 * activation, each returning its payload wrapped in BoostResult.
 */
package com.elteto.core.data

import com.elteto.core.model.BoostActivation
import com.elteto.core.model.BoostAdSession
import com.elteto.core.model.BoostAdSessionTicket
import com.elteto.core.model.BoostGrant
import com.elteto.core.model.BoostSnapshot
import kotlinx.coroutines.flow.StateFlow

/**
 * Клиентский репозиторий boost-сессии.
 */
interface BoostRepository {
    val state: StateFlow<BoostSnapshotState>

    /** Refreshes the boost snapshot from the backend. */
    suspend fun refresh(): BoostResult<BoostSnapshot?>

    suspend fun allowPassivePrompt(kind: String): Boolean

    suspend fun claimFirstExperience(): BoostResult<BoostGrant?>

    suspend fun createAdSession(idempotencyKey: String): BoostResult<BoostAdSessionTicket?>

    suspend fun getAdSession(sessionId: String): BoostResult<BoostAdSession?>

    /**
     * Activation takes the connection generation along with the grant and node ids.
     */
    suspend fun activate(
        grantId: String,
        nodeId: String,
        connectionGeneration: Long,
    ): BoostResult<BoostActivation?>

    /**
     * clear is the only member that does not suspend.
     */
    fun clear()
}
