/*
 * Collects messages page by page through the owner's account store, converting each item to a
 * notice, until no cursor remains or the page cap is reached.
 */
package app.billing

import app.network.dto.Message
import app.network.dto.toNotice

class MultiPageLoader(
    private val owner: SyncManager
) {
    suspend fun run(): List<Message> {
        val notices = mutableListOf<Message>()
        var cursor: String? = null
        var pageCount = 0
        // With 20 items per page, at most 5 pages means at most 100 messages per run.
        val maxPages = 5

        do {
            val response = owner.accountStore.getMessages(
                cursor = cursor,
                limit = 20,
            )
            notices += response.items.map { it.toNotice() }
            // A blank cursor counts as absent and ends the loop.
            cursor = response.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            pageCount += 1
        } while (cursor != null && pageCount < maxPages)

        return notices
    }
}
