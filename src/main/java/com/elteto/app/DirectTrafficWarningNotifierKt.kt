/*
 * Decides whether the direct traffic warning may be posted, and holds private channel and
 * notification identifiers.
 */
@file:JvmName("DirectTrafficWarningNotifierKt")

package com.elteto.app

import com.elteto.core.model.PushAuthorizationStatus

private const val DIRECT_TRAFFIC_WARNING_CHANNEL_ID = "elteto_traffic_alerts"

private const val DIRECT_TRAFFIC_WARNING_NOTIFICATION_ID = 22_690

/**
 * True only for the 90 traffic-warning source with authorized push; any other pair gives false.
 */
internal fun shouldPostDirectTrafficWarning(
    entrySource: DirectConversionEntrySource,
    authorizationStatus: PushAuthorizationStatus,
): Boolean = entrySource == DirectConversionEntrySource.TRAFFIC_WARNING_90 &&
    authorizationStatus == PushAuthorizationStatus.AUTHORIZED
