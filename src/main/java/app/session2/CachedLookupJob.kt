package app.session2

class CachedLookupJob(
    private val owner: PullRefreshViewModel,
    private val key: String,
) {
    suspend fun run() {
        val repository = owner.repository
        val authority = owner.readAuthority
        // Read before the refresh; compared by equality, so an equal new value still publishes.
        val accepted = authority()
        repository.refresh(key)
        val hit = repository.load(key)
        // Only publish when the authority did not change while loading
        if (accepted == authority()) owner.mutableState.publish(hit)
    }
}
