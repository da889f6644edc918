/*
 * Wraps the synchronous authority getter so that each suspend call reads it afresh.
 */
package com.elteto.app

internal fun reactivationFlowViewModelAuthority(
    currentAuthority: () -> ReactivationAuthority
): suspend () -> ReactivationAuthority = { currentAuthority() }
