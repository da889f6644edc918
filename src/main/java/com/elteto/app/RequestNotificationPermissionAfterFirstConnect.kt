/*
 * Wraps requestNotificationPermissionAfterFirstConnect as a no-argument callback that holds its
 * coroutine scope, request flag, container and permission launcher.
 */
package com.elteto.app

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

private class RequestNotificationPermissionAfterFirstConnect(
    private val coroutineScope: CoroutineScope,
    private val postConnectNotificationRequested: MutableState<Boolean>,
    private val container: AppContainer,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    /**
     * Arguments pass through in constructor order, and each call reuses the same state objects.
     */
    override fun invoke() =
        requestNotificationPermissionAfterFirstConnect(
            coroutineScope,
            postConnectNotificationRequested,
            container,
            notificationPermissionLauncher
        )
}
