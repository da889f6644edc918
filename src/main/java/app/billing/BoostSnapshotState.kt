/*
 * Immutable boost state: the last snapshot, when it arrived, whether the backend rejected it, and
 * an optional ad-hiding deadline, all empty by default.
 */
package app.billing

import app.model.BoostSnapshot

data class BoostSnapshotState(
    val snapshot: BoostSnapshot? = null,
    val receivedElapsedMillis: Long = 0L,
    val rejectedByBackend: Boolean = false,
    val adHiddenUntilMillis: Long? = null
)
