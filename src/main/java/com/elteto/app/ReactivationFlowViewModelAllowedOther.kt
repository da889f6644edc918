/*
 * Gives a suspend predicate that returns true each time it is invoked.
 */
package com.elteto.app

internal fun reactivationFlowViewModelAllowedOther(): suspend () -> Boolean = { true }
