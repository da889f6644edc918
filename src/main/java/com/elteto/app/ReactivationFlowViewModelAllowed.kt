/*
 * Supplies a suspend check that returns true on every call.
 */
package com.elteto.app

internal fun reactivationFlowViewModelAllowed(): suspend () -> Boolean = { true }
