/*
 * Holds a private suspending action that does nothing when invoked.
 */
package com.elteto.core.data

private val defaultNotificationCenterRepositoryAction: suspend () -> Unit = {}
