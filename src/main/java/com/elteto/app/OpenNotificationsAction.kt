/*
 * Wraps openNotificationsWithPermissionContext as a no-argument callback that keeps a coroutine
 * scope, the app container, two permission-flow flags and the root route, and passes them on each
 * call.
 */
package com.elteto.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class OpenNotificationsAction(
    private val coroutineScope: CoroutineScope,
    private val container: AppContainer,
    private val openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    private val showNotificationPermissionPrimer: MutableState<Boolean>,
    private val rootRoute: MutableState<RootRoute>,
) : () -> Unit {
    /**
     * The flags and route go in as holders, not values, so every call works with their current
     * state.
     */
    override fun invoke() {
                        openNotificationsWithPermissionContext(
                            coroutineScope,
                            container,
                            openNotificationsAfterPermissionFlow,
                            showNotificationPermissionPrimer,
                            rootRoute,
                        )
    }
}
