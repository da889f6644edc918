/*
 * The three session states a RequestSessionSnapshot can report through its type field.
 */
package com.elteto.core.network

enum class RequestSessionType {
    LOGGED_OUT,
    GUEST,
    AUTHENTICATED,
}
