/*
 * Captures a session snapshot before a request and throws StaleSessionResponseException afterwards
 * if the authority generation no longer matches.
 */
@file:JvmName("SessionResponseGuardKt")

package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.isSameAuthorityGeneration

internal fun RequestSessionSnapshotProvider?.captureSession(): RequestSessionSnapshot? =
    this?.currentSessionSnapshot()

internal fun RequestSessionSnapshotProvider?.requireCurrentSession(requestSession: RequestSessionSnapshot?) {
    // With no provider or no captured snapshot the check is skipped, whereas the gate's isCurrent
    // rejects a ticket when the provider returns none.
    if (this == null || requestSession == null) return
    if (!requestSession.isSameAuthorityGeneration(currentSessionSnapshot())) {
        throw StaleSessionResponseException()
    }
}
