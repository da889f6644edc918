/*
 * Verification state for a code being sent to a masked email address.
 */
package app.session2

data class SendingCode(val alias: String, val maskedEmail: String) : VerificationState
