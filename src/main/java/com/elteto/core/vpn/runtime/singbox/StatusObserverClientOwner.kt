/*
 * Holds at most one published client, compared by identity, and closes any candidate it does not
 * keep, outside the lock. A client can report its disconnect before being published;
 * releaseDisconnected then records it, so a later publish closes it instead of adopting it. After
 * close, every publish closes its candidate and releases return false.
 */
package com.elteto.core.vpn.runtime.singbox

import java.util.Collections
import java.util.IdentityHashMap

internal class StatusObserverClientOwner<T : Any>(
    private val closeClient: (T) -> Unit,
) {
    private val disconnectedBeforePublication: MutableSet<T> =
        Collections.newSetFromMap(IdentityHashMap())
    private var ownedClient: T? = null
    private var closed = false

    val client: T?
        @Synchronized get() = ownedClient

    val isClosed: Boolean
        @Synchronized get() = closed

    fun publish(candidate: T) {
        val closeCandidate = synchronized(this) {
            when {
                closed -> true
                // remove also clears the record, so a further publish of the same candidate would
                // be adopted.
                disconnectedBeforePublication.remove(candidate) -> true
                ownedClient == null || ownedClient === candidate -> {
                    ownedClient = candidate
                    false
                }
                else -> true
            }
        }
        if (closeCandidate) closeClient(candidate)
    }

    fun releaseDisconnected(candidate: T): Boolean = synchronized(this) {
        when {
            closed -> false
            // Another client owns the slot, so this disconnect is ignored.
            ownedClient !== candidate && ownedClient != null -> false
            ownedClient === candidate -> {
                ownedClient = null
                true
            }
            else -> {
                disconnectedBeforePublication += candidate
                true
            }
        }
    }

    fun close() {
        val candidate = synchronized(this) {
            closed = true
            ownedClient.also { ownedClient = null }
        }
        if (candidate != null) closeClient(candidate)
    }
}
