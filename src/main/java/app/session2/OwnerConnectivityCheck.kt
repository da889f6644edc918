package app.session2

import kotlin.jvm.internal.Ref

/**
 * A throw from the owner job's check is not caught and reaches the caller.
 */
suspend fun ownerConnectivityCheck(checker: U6.I_2?, ownerRef: Ref.ObjectRef<Any?>): Boolean {
    // A missing checker counts as passed; a failing one counts as not passed.
    val first = try {
        if (checker == null) true else checker.p() as Boolean
    } catch (e: Exception) {
        false
    }
    val second = (ownerRef.element as ScopedConnectionHolder) .job.p() as Boolean
    return first && second
}
