package app.session2

class SafeRunCoroutine(
    private val owner: GrowthStatusLoader
) {
    suspend operator fun invoke() {
        // Failures of the fetch are swallowed
        runCatching { owner.fetchStatus() }
    }
}
