/*
 * Builds a network error diagnostics snapshot from the container on each call instead of keeping
 * one.
 */
package com.elteto.app

import com.elteto.core.common.NetworkErrorDiagnostics

private class NetworkErrorSnapshotProvider(private val container: AppContainer) : Function0<NetworkErrorDiagnostics.Snapshot> {
    override fun invoke(): NetworkErrorDiagnostics.Snapshot = container.networkErrorSnapshot()
}
