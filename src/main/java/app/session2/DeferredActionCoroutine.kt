package app.session2

/**
 * Syncs the coordinator with [scope] before and after running [action], returning the action's result.
 */
suspend fun <T> deferredAction(
    coordinator: BoostCoordinator,
    scope: TimedScope,
    action: () -> T,
): T {
    // If action throws, the second sync never runs.
    coordinator.sync(scope)
    val result = action()
    coordinator.sync(scope)
    return result
}
