/*
 * Holds the recovery execution of the running thread; the context elements carry a chosen
 * execution, or null for foreground work, into coroutines across thread switches.
 */
package com.elteto.core.vpn.api

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.asContextElement

object ConnectionRecoveryExecutionContext {
    private val execution = ThreadLocal<ConnectionRecoveryExecution?>()

    val current: ConnectionRecoveryExecution?
        get() = execution.get()

    fun element(value: ConnectionRecoveryExecution): CoroutineContext =
        execution.asContextElement(value)

    val foregroundElement: CoroutineContext
        get() = execution.asContextElement(null)
}
