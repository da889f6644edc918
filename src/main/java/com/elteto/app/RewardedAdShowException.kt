/*
 * Wraps an ad show error, keeping it and using its message.
 */
package com.elteto.app

import com.google.android.gms.ads.AdError

internal class RewardedAdShowException(
    val error: AdError,
) : IllegalStateException(error.message)
