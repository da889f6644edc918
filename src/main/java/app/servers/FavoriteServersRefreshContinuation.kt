/*
 * Stores a changed authority as the current user id, then reloads unforced if the model is ready.
 */
package app.servers

private suspend fun FavoriteServersRefreshContinuation(owner: ServerListViewModel) {
    val deps = owner.deps
    val authority = deps.readAuthority.invoke()
    if (authority != owner.currentUserId) {
        owner.currentUserId = authority
        if (owner.ready) {
            owner.restartLoad(force = false)
        }
    }
}
