/*
 * Suspending wrapper that passes key and request straight to load.
 */
package app.session2

suspend fun LoadRepository.suspendingLoad(key: String, request: LoadRequest): Any? =
    load(key, request)
