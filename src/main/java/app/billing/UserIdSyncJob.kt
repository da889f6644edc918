/*
 * The id is trimmed before the blank check, so "  " returns early, while " u1 " is stored as "u1".
 */
package app.billing

import kotlinx.coroutines.flow.first

// ═══════════════════════════════════════════════════════════════════════════
//  用户 ID 同步 —— 去掉首尾空白后写入存储；空白时直接返回，不覆写。
//  写入后再从存储读出一次当前值。
// ═══════════════════════════════════════════════════════════════════════════
internal class UserIdSyncJob(
    private val rawId: String,
    private val repo: SubscriptionRepository,
) {
    suspend fun run() {
        val normalized = rawId.trim().toString()
        if (normalized.isBlank()) return
        val store = repo.appPreferencesStore
        store.saveBackendUserId(normalized)
        // The value read back is thrown away.
        store.backendUserIdFlow.first()
    }
}
