package app.network.dto

import java.util.concurrent.CancellationException

/**
 * Calls a suspend predicate with [value] and treats non-cancellation exceptions
 * as `false`. Re-throws `CancellationException`.
 */
internal suspend fun <T> safeSuspendInvocation(
    value: T,
    block: suspend (T) -> Boolean,
): Boolean = try { block(value) } catch (ce: CancellationException) { throw ce } catch (_: Exception) { false }
