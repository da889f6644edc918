/*
 * Passes the key to the sync manager's account store deleteMessage call.
 */
package app.billing

internal suspend fun deleteDraft(
    store: SyncManager,
    key: String,
) {
    store.accountStore.deleteMessage(key)
}
