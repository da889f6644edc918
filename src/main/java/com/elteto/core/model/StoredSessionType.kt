/*
 * Serializable kind of saved session: guest or authenticated.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class StoredSessionType {
    GUEST,
    AUTHENTICATED
}
