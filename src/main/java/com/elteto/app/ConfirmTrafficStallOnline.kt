/*
 * Reports whether the device network is usable by passing the question to the coordinator.
 */
package com.elteto.app

internal class ConfirmTrafficStallOnline(private val coordinator: ConnectionSessionCoordinator) {
    suspend operator fun invoke() = coordinator.deviceNetworkUsable()
}
