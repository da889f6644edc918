/*
 * recipients is copied into a new ArrayList and wrapped as unmodifiable, so later changes to the
 * caller's list do not show through.
 */
package app.session2

import java.util.Collections

class ReferralGrant(
    val grantId: String,
    recipients: List<Any?>,
    val expiresAt: Long,
    val reward: TimedScope
) {
    val recipients: List<Any?> = Collections.unmodifiableList(ArrayList(recipients))
}
