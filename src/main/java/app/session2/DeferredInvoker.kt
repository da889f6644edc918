package app.session2

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending call with an untyped result; callers must cast what it returns.
 */
fun interface DeferredInvoker {
    suspend operator fun invoke(): Any?
}

/** Wraps the invoker as a coroutine-scope block that returns the invoker's result. */
fun DeferredInvoker.toScopeBlock(): suspend CoroutineScope.() -> Any? = { this@toScopeBlock.invoke() }
