/*
 * Contract for deciding whether to request push permission, recording the request, and reading the
 * current authorization status.
 */
package com.elteto.app

import com.elteto.core.model.PushAuthorizationStatus

internal interface NotificationPermissionStateManager {
    suspend fun shouldRequestPermission(): Boolean

    suspend fun markPermissionRequested()

    suspend fun currentAuthorizationStatus(): PushAuthorizationStatus
}
