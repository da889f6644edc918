/*
 * Contract for submitting a push registration payload from a coroutine.
 */
package com.elteto.core.data

import com.elteto.core.model.PushRegistrationPayload

interface PushRegistrationRepository {
    suspend fun register(payload: PushRegistrationPayload)
}
