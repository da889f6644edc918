/*
 * Marks messages for the given username as read in the account store.
 */
package app.billing

internal class ValueUpdater(
    private val store: SyncManager,
    private val username: String,
) {
    suspend operator fun invoke() {
        store.accountStore.markMessageRead(username)
    }
}
