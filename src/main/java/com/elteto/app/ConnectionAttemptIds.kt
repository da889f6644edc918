/*
 * Each call returns a new random UUID string to use as a request id.
 */
package com.elteto.app

import java.util.UUID

internal object ConnectionAttemptIds {
    fun newRequestId(): String = UUID.randomUUID().toString()
}
