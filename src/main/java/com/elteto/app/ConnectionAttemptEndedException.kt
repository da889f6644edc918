/*
 * Exception carrying an ended attempt's status; a null status shows as unknown in the message.
 */
package com.elteto.app

class ConnectionAttemptEndedException(val status: String?) :
    IllegalStateException("connection attempt already ended: ${status ?: "unknown"}")
