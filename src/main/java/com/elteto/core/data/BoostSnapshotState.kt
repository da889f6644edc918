/*
 * Immutable holder for the last boost snapshot, its receive time, a backend-rejection flag and an
 * optional ad-hide deadline.
 */
package com.elteto.core.data

import com.elteto.core.model.BoostSnapshot

data class BoostSnapshotState(
    val snapshot: BoostSnapshot? = null,
    val receivedElapsedMillis: Long = 0L,
    val rejectedByBackend: Boolean = false,
    val adHiddenUntilMillis: Long? = null,
)
