/*
 * Posts a network-event notification saying the connection is unstable. The title has English,
 * Arabic, Chinese, Persian and Turkish variants, and the body is built from attemptedCount.
 */
package com.elteto.app

import com.elteto.core.model.NotificationType

internal suspend fun ConnectionSessionCoordinator.notifyReachabilityFailure(
    attemptedCount: Int
) {
    dependencies.notificationCenterRepository.add(
        type = NotificationType.NETWORK_EVENT,
        title = localized(
            en = "Connection unstable",
            ar = "الاتصال غير مستقر",
            zh = "线路不稳定",
            fa = "اتصال ناپایدار",
            tr = "Bağlantı dengesiz"
        ),
        body = reachabilityFailureMessage(attemptedCount)
    )
}
