/*
 * Suspends collecting the sync watch stream into an OwnerStateCollector bound to this owner.
 */
package app.session2

internal suspend fun AccountOwner.stateWatchCoroutine() {
    dependencies.syncComponents.watch.collect(OwnerStateCollector(this, 3))
}
