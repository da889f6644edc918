/*
 * Bundles an email code verification result with an optional referral code.
 */
package app.auth2

import app.model.EmailCodeVerificationResult

internal data class EmailAuthCompletion(
    val verificationResult: EmailCodeVerificationResult,
    val referralCode: String?,
)
