/*
 * Carries a response, an optional payload and a flag for whether a bootstrap value was used.
 */
package app.session

data class BootstrapCalledValues(val response: Any, val payload: Any?, val usedBootstrapValue: Boolean)
