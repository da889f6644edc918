/*
 * Wraps an AuthRepository and forwards each call unchanged. Only registerGuest and
 * registerGuestIfSessionMissing report their outcome to the repair handler; email-code and logout
 * calls are not reported.
 */
package com.elteto.core.auth

import com.elteto.core.model.EmailCodeDispatch
import com.elteto.core.model.EmailCodeVerificationResult
import java.util.concurrent.CancellationException

class RecoveryReportingAuthRepository(
    private val delegate: AuthRepository,
    private val recoveryHandler: DefaultGuestSessionRepairHandler,
) : AuthRepository {
    override suspend fun sendEmailCode(email: String, deviceId: String): EmailCodeDispatch {
        return delegate.sendEmailCode(email, deviceId)
    }

    override suspend fun resendEmailCode(email: String): EmailCodeDispatch {
        return delegate.resendEmailCode(email)
    }

    override suspend fun verifyEmailCode(
        email: String,
        code: String,
        deviceId: String?,
        appVersion: String,
    ): EmailCodeVerificationResult {
        return delegate.verifyEmailCode(email, code, deviceId, appVersion)
    }

    override suspend fun logout() {
        delegate.logout()
    }

    override suspend fun registerGuest(deviceId: String, appVersion: String) {
        reported { delegate.registerGuest(deviceId, appVersion) }
    }

    override suspend fun registerGuestIfSessionMissing(deviceId: String, appVersion: String): Boolean {
        return reported { delegate.registerGuestIfSessionMissing(deviceId, appVersion) }
    }

    /**
     * Success is recorded only after the block returns. Failure is recorded before rethrowing, so
     * callers still receive the original exception.
     */
    private suspend fun <T> reported(block: suspend () -> T): T {
        val result = try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            recoveryHandler.recordExternalFailure(error)
            throw error
        }
        recoveryHandler.recordExternalSuccess()
        return result
    }
}
