/*
 * Three push authorization states, each paired with its lowercase wireValue string.
 */
package com.elteto.core.model

enum class PushAuthorizationStatus(val wireValue: String) {
    NOT_DETERMINED("not_determined"),
    DENIED("denied"),
    AUTHORIZED("authorized")
}
