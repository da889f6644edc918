package app.session2

/**
 * With the defaults, no ad is ready, none is loading and no error is stored.
 */
data class RewardedAdManagerState(
    val isAdReady: Boolean = false, // True if ad is loaded and ready to be shown.
    val isLoading: Boolean = false, // True when an ad is currently being fetched.
    val lastLoadError: Throwable? = null, // Holds the error if the last ad load attempt failed.
)
