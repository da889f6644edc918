package com.elteto.app

import com.google.android.gms.ads.AdError

/**
 * Any other throwable maps to "unknown:error".
 */
private fun Throwable.adErrorCode(): String = when (this) {
    is RewardedAdLoadException -> error.errorCode(error.domain)
    is RewardedAdShowException -> error.errorCode(error.domain)
    else -> "unknown:error"
}

private fun AdError.errorCode(domain: String): String =
    normalizedRewardedAdErrorCode(domain, code)

/** Keeps the error code to ASCII letters, digits and `._:-`, at most 64 characters long. */
internal fun normalizedRewardedAdErrorCode(domain: String?, code: Int): String {
    // Domain "com.example" with code 3 gives "com.example:3"; a null domain gives ":3".
    val normalized = "${domain.orEmpty()}:$code"
        .filter {
            it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' ||
                it == '.' || it == '_' || it == ':' || it == '-'
        }
        .take(64)
    return normalized.ifBlank { "unknown:$code" }
}
