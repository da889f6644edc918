package app.session2

/**
 * Refreshes the coordinator when the first revision is set and differs from the second.
 */
class BoostChangeHandler : (BoostCoordinator, String?, String?) -> Unit {
    override fun invoke(boostCoordinator: BoostCoordinator, previousRevision: String?, newRevision: String?) {
        // Refreshes when a set revision is cleared or replaced; a null previous revision never
        // refreshes.
        if (previousRevision != null && newRevision == null) {
            boostCoordinator.refresh()
        } else if (previousRevision != null && previousRevision != newRevision) {
            boostCoordinator.refresh()
        }
    }
}
