/*
 * Small helpers. They wrap callbacks into a group, compare nullable values with nulls ordered
 * first, and run file and executor operations so that failures are logged or ignored instead of
 * thrown.
 */
package app.update

import app.callbacks.CallbackGroup
import app.config.Config
import app.functions.Callback
import java.io.File
import java.util.concurrent.Executor

fun allOf(vararg callbacks: Callback): CallbackGroup {
    // Passing no callbacks throws IllegalArgumentException.
    require(callbacks.size > 0)
    return CallbackGroup(1, callbacks)
}

fun <T : Comparable<T>> nullsFirstCompare(a: T?, b: T?): Int {
    // The identity check returns 0 when both are null or the same instance;
    // nullsFirstCompare(null, 3) gives -1.
    return if (a === b) {
        0
    } else if (a == null) {
        -1
    } else if (b == null) {
        1
    } else {
        val v1 = a as Comparable<Any?>
        return v1.compareTo(b)
    }
}

fun File.deleteFileSafely(config: Config): Unit {
    runCatching {
        delete()
    }.onFailure {
        config.logger.log("Error deleting the file ${name}: $it.")
    }
}

/**
 * If exists() throws, the error is logged and the file is reported as absent.
 */
fun File.fileExistsSafely(config: Config): Boolean {
    return runCatching {
        exists()
    }.onFailure {
        config.logger.log("Error deleting the file ${name}: $it.")
    }.getOrElse {
        false
    }
}

/**
 * Runs [runnable] on this executor, ignoring anything the executor throws.
 */
fun Executor.executeSafely(runnable: Runnable) {
    try {
        execute(runnable)
    } catch (re: Throwable) {
        // Do nothing
    }
}
