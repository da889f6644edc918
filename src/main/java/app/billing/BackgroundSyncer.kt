package app.billing

/** Marks all messages as read. */
suspend fun SyncManager.backgroundSyncer() {
    // Runs in the caller's context, with no dispatcher switch here.
    accountStore.markAllMessagesRead()
}
