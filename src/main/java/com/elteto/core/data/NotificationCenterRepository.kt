/*
 * Contract for a notification center that publishes its current list as a StateFlow, with suspend
 * operations to refresh, fetch, add, mark read, hide, clear and restore entries.
 * syncSessionAuthority defaults to a no-op.
 */
package com.elteto.core.data

import com.elteto.core.model.AppNotification
import com.elteto.core.model.NotificationType
import kotlinx.coroutines.flow.StateFlow

interface NotificationCenterRepository {
    val notifications: StateFlow<List<AppNotification>>

    suspend fun refresh()
    suspend fun fetchDetail(id: String): AppNotification?
    suspend fun add(type: NotificationType, title: String, body: String)
    suspend fun markRead(id: String)
    suspend fun markAllRead()
    suspend fun hide(id: String)
    suspend fun clear()
    suspend fun restore()
    suspend fun syncSessionAuthority() {}
}
