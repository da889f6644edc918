/*
 * Checks whether a captured session still fits the current one, and derives a hashed owner key per
 * session.
 */
package com.elteto.core.network

import java.security.MessageDigest
import kotlin.text.Charsets

object BoostDeliverySessionPolicy {
    /**
     * Guests must also keep the same token; other types match on authority generation alone.
     */
    fun matches(expected: RequestSessionSnapshot, current: RequestSessionSnapshot): Boolean {
        return expected.isSameAuthorityGeneration(current) &&
            (expected.type != RequestSessionType.GUEST || expected.token == current.token)
    }

    fun owner(session: RequestSessionSnapshot): String? {
        // Logged-out or incomplete sessions have no owner.
        if (session.type == RequestSessionType.LOGGED_OUT) return null
        if (session.token.isNullOrBlank() || session.authorityId.isNullOrBlank()) return null
        // Only guest tokens enter the hash, so a non-guest owner stays the same when only its
        // token changes.
        val guestToken = if (session.type == RequestSessionType.GUEST) session.token else ""
        val value = "${session.type}:${session.authorityId}:${session.authGeneration}:$guestToken"
        // Returns SHA-256 of the joined fields as 64 lowercase hex characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { "%02x".format(it) }
    }
}
