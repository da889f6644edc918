/*
 * Holds three privacy check outcomes and derives an overall level from how many of them passed.
 */
package com.elteto.core.model

data class PrivacyCheckResult(
    val ipProtected: Boolean,
    val dnsSecure: Boolean,
    val encryptionActive: Boolean
) {
    val overallLevel: PrivacyLevel get() {
        val score = listOf(ipProtected, dnsSecure, encryptionActive).count { it }
        // Two passes give PARTIAL, and none gives EXPOSED.
        return when (score) {
            3 -> PrivacyLevel.PROTECTED
            1, 2 -> PrivacyLevel.PARTIAL
            else -> PrivacyLevel.EXPOSED
        }
    }
}
