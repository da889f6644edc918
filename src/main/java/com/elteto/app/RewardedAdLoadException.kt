/*
 * Carries the AdMob LoadAdError so its domain and code can be reported.
 */
package com.elteto.app

import com.google.android.gms.ads.LoadAdError

internal class RewardedAdLoadException(val error: LoadAdError) : IllegalStateException(error.message)
