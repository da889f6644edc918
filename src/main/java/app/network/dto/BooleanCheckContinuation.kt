/*
 * Returns the session cache's token-change check for the snapshot's auth generation, or false when
 * there is no cache.
 */
package app.network.dto

suspend fun check_session_cache(x: AuthInterceptor, s: RequestSessionSnapshot): Boolean =
    x.session_cache?.check_token_changed(s.auth_generation) ?: false
