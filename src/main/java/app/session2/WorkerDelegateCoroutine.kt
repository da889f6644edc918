package app.session2

/**
 * Refreshes the repository.
 */
suspend fun workerDelegate(worker: GeoRepository) {
    // Any exception from refresh propagates to the caller.
    worker.refresh()
}
