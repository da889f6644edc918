/*
 * Trims the given name and saves it as the server name through the bootstrap store; null or blank
 * names are skipped.
 */
package app.session2

internal class TrimmedStoreCoroutine(
    private val state: AccountOwner,
    private val owner: String?,
) {
    suspend fun run() {
        val store = state.billing.templates
        owner?.trim()?.takeIf(String::isNotEmpty)?.let { store.bootstrap.saveServerName(it) }
        return Unit
    }
}
