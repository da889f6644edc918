/*
 * Orders notifications newest first.
 */
package com.elteto.core.data

import com.elteto.core.model.AppNotification

private class DefaultNotificationCenterRepositoryRefreshComparator<T> : Comparator<AppNotification> {
    override fun compare(a: AppNotification, b: AppNotification): Int =
        compareValues(b.timestampEpochMillis, a.timestampEpochMillis)
}
