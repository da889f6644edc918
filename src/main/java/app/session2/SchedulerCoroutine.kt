/*
 * Suspends while the controller runs refresh once, then returns.
 */
package app.session2

suspend fun PromoConnectionController.schedulerStart() {
    refresh()
}
