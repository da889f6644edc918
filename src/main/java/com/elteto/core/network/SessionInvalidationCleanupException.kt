/*
 * IOException with a fixed message that wraps the given cause as its underlying failure.
 */
package com.elteto.core.network

import java.io.IOException

class SessionInvalidationCleanupException(cause: Throwable) :
    IOException("Session invalidation cleanup failed.", cause)
