/*
 * Groups a screen state with optional suppliers, a deferred action and a task.
 */
package app.session2

private class StateHolder(
    val state: ScreenState,
    val supplier: DsnSupplier?,
    val action: DeferredAction?,
    val fallbackSupplier: DsnSupplier?,
    val task: TaskLambda?,
)
