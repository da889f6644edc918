/*
 * Calls a on the given callback with a null argument.
 */
package app.session2

suspend fun callbackCoroutine(callback: f0.c_2) {
    callback.a(null)
}
