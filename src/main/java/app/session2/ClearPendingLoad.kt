/*
 * Drops the key from the repository and clears the matching state.
 */
package app.session2

private suspend fun clearPendingLoad(owner: PullRefreshViewModel, key: String) {
    owner.repository.remove(key)
    val state = owner.mutableState.value
    if (state?.id == key) {
        owner.mutableState.value = null
    }
}
