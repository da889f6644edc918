package com.elteto.core.data

import com.elteto.core.model.AppNotification
import com.elteto.core.network.RequestSessionSnapshot
import kotlinx.coroutines.CoroutineScope

/**
 * Block that puts the previous notifications back into the allowed cache of the previous session.
 */
internal fun DefaultNotificationCenterRepository.saveForSession3(
	previous: List<AppNotification>,
	previousSession: RequestSessionSnapshot,
): suspend CoroutineScope.() -> Unit = {
	restoreAllowedCache(previous, previousSession)
}
