package com.elteto.core.data

import com.elteto.core.model.AppNotification
import com.elteto.core.network.toDomain

internal suspend fun DefaultNotificationCenterRepository.fetchRemoteItems(): List<AppNotification> {
        var pages = 0
        var cursor: String? = null
        val items = mutableListOf<AppNotification>()
        // Pages through the messages, 20 per page, stopping after five pages or when no cursor is left.
        do {
            val response = apiService.getMessages(cursor = cursor, limit = 20)
            items += response.items.map { it.toDomain() }
            // A blank or whitespace-only cursor ends paging instead of being sent back.
            cursor = response.nextCursor?.trim()?.takeIf(String::isNotEmpty)
            pages += 1
        } while (cursor != null && pages < 5)
        // Holds at most 100 items (5 × 20), unsorted, in page order.
        return items
    }
