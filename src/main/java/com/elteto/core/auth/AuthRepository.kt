/*
 * Declares the auth calls as suspend functions: guest registration, sending, resending and
 * checking an email code, and logout.
 */
package com.elteto.core.auth

import com.elteto.core.model.EmailCodeDispatch
import com.elteto.core.model.EmailCodeVerificationResult

interface AuthRepository {
    suspend fun registerGuest(deviceId: String, appVersion: String)

    suspend fun registerGuestIfSessionMissing(deviceId: String, appVersion: String): Boolean

    suspend fun sendEmailCode(email: String, deviceId: String): EmailCodeDispatch

    suspend fun resendEmailCode(email: String): EmailCodeDispatch

    /**
     * deviceId is nullable here, although sendEmailCode requires one.
     */
    suspend fun verifyEmailCode(
        email: String,
        code: String,
        deviceId: String?,
        appVersion: String,
    ): EmailCodeVerificationResult

    suspend fun logout()
}
