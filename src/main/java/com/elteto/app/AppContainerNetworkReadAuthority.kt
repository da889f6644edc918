/*
 * Wraps the container's networkReadAuthority in a bound reference, read only when invoked.
 */
package com.elteto.app

internal fun networkReadAuthorityLoader(container: AppContainer): () -> Any? = container::networkReadAuthority
