package com.elteto.app

/**
 * N2 (lite): пауза между подтверждающими HTTP-пробами.
 */
const val N2_CONFIRM_GAP_MILLIS = 3_000L

/**
 * N2 (lite): окно, в течение которого успешный API-ответ считается «недавним».
 */
const val N2_RECENT_API_OK_MILLIS = 60_000L

/**
 * R8: re-check a stale "VERIFIED" label every 15s.
 */
const val R8_RECHECK_MILLIS = 15_000L

/**
 * Log tag for network state transitions.
 * Filter: `adb logcat -s EltetoNetworkState`.
 */
const val R8_LOG_TAG = "EltetoNetworkState"
