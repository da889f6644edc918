/*
 * Loads, caches and shows a single AdMob rewarded ad, and publishes readiness through state.
 * preloadWithRetry and ensureReadyForPresentation fill the cache through loadOnce, which loads on
 * the main thread while holding loadMutex. present shows the cached ad and suspends until the
 * presentation callbacks hand back a result. A cached ad counts only while it is younger than one
 * hour, and only for the ad unit it was loaded from. Each public entry point first checks
 * canRequestAds and drops the cache when ads cannot be requested.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import com.elteto.core.model.resolveRewardedAdUnitId
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The two ad exception types yield a normalized code built from their wrapped AdError. Any other
 * throwable becomes "unknown:error".
 */
private fun Throwable.adErrorCode(): String = when (this) {
    is RewardedAdLoadException -> error.errorCode(error.domain)
    is RewardedAdShowException -> error.errorCode(error.domain)
    else -> "unknown:error"
}

internal fun AdError.errorCode(domain: String): String =
    normalizedRewardedAdErrorCode(domain, code)

/** Keeps the error code to ASCII letters, digits and `._:-`, at most 64 characters long. */
internal fun normalizedRewardedAdErrorCode(domain: String?, code: Int): String {
    // Example: domain "a b/c" with code -1 gives "a b/c:-1". The space and slash are filtered out,
    // leaving "abc:-1".
    val normalized = "${domain.orEmpty()}:$code"
        .filter {
            it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' ||
                it == '.' || it == '_' || it == ':' || it == '-'
        }
        .take(64)
    return normalized.ifBlank { "unknown:$code" }
}

/**
 * isDebugBuild, builtInAdUnitId and the caller's backend id are combined by
 * resolveRewardedAdUnitId to pick the ad unit for each request.
 */
class RewardedAdManager(
    context: Context,
    private val consentGate: AdConsentGate = NoAdConsentGate,
    private val isDebugBuild: Boolean = false,
    private val builtInAdUnitId: String = "",
) {
    private val appContext = context.applicationContext
    /**
     * Serializes cache checks and loads, so concurrent callers cannot start two loads at once.
     */
    private val loadMutex = Mutex()
    private val mutableState = MutableStateFlow(RewardedAdManagerState())
    val state: StateFlow<RewardedAdManagerState> = mutableState.asStateFlow()

    /**
     * Incremented by invalidate. loadOnce compares it before and after a load, and discards an ad
     * that arrives after an invalidation.
     */
    @Volatile
    private var cacheGeneration: Long = 0
    /**
     * rewardedAd, loadedAtEpochMillis and loadedAdUnitId are set together on a successful load and
     * cleared together by clearLoadedAd.
     */
    private var rewardedAd: RewardedAd? = null
    private var loadedAtEpochMillis: Long? = null
    private var loadedAdUnitId: String? = null

    /**
     * Makes at most two load attempts. It returns normally even when both fail, leaving the
     * failure in state.lastLoadError.
     */
    suspend fun preloadWithRetry(
        backendAdUnitId: String? = null,
        eventSink: ((RewardedAdLifecycleEvent) -> Unit)? = null,
    ) {
        if (!canRequestAds()) {
            invalidate()
            return
        }
        val resolved = resolveRewardedAdUnitId(isDebugBuild, backendAdUnitId, builtInAdUnitId)
        loadMutex.withLock {
            val loadedUnit = loadedAdUnitId
            // An ad from a different unit is dropped before the validity check, so it is never
            // reported ready for the newly resolved unit.
            if (loadedUnit != null && loadedUnit != resolved) {
                clearLoadedAd()
            }
            if (isAdValid()) {
                mutableState.value = mutableState.value.copy(
                    isAdReady = true,
                    isLoading = false,
                    lastLoadError = null,
                )
                return
            }
        }
        // The lock is released before loadOnce runs, and loadOnce takes it again. That is why
        // loadOnce repeats the validity check.
        loadOnce(resolved, eventSink)
        if (isAdValid()) {
            return
        }
        // The second attempt runs only if the first left no valid ad, and only after 2,000 ms.
        delay(2_000L)
        loadOnce(resolved, eventSink)
    }

    /**
     * Returns true at once when the cached ad is valid and came from the resolved unit. Otherwise
     * it runs preloadWithRetry and reports whether a valid ad exists afterwards.
     */
    suspend fun ensureReadyForPresentation(
        backendAdUnitId: String? = null,
        eventSink: ((RewardedAdLifecycleEvent) -> Unit)? = null,
    ): Boolean {
        if (!canRequestAds()) {
            invalidate()
            return false
        }
        val resolved = resolveRewardedAdUnitId(isDebugBuild, backendAdUnitId, builtInAdUnitId)
        if (isAdValid() && loadedAdUnitId == resolved) {
            mutableState.value = mutableState.value.copy(
                isAdReady = true,
                isLoading = false,
                lastLoadError = null,
            )
            return true
        }
        preloadWithRetry(backendAdUnitId = backendAdUnitId, eventSink = eventSink)
        return isAdValid()
    }

    suspend fun present(
        activity: Activity,
        userIdentifier: String,
        customRewardString: String,
        backendAdUnitId: String? = null,
        eventSink: ((RewardedAdLifecycleEvent) -> Unit)? = null,
    ): RewardedAdPresentResult {
        if (!canRequestAds()) {
            invalidate()
            return RewardedAdPresentResult.NotReady
        }
        if (!ensureReadyForPresentation(
                backendAdUnitId = backendAdUnitId,
                eventSink = eventSink,
            )
        ) {
            return RewardedAdPresentResult.NotReady
        }
        return withContext<RewardedAdPresentResult>(Dispatchers.Main.immediate) {
            val ad = rewardedAd
            // Checked again here because the one-hour limit may pass, or invalidate may clear the
            // ad, after ensureReadyForPresentation returned.
            if (ad == null || !isAdValid()) {
                clearLoadedAd()
                return@withContext RewardedAdPresentResult.NotReady
            }
            // Set on every showing, so this showing's server-side verification data carries this
            // user id and custom string.
            ad.setServerSideVerificationOptions(
                ServerSideVerificationOptions.Builder()
                    .setUserId(userIdentifier)
                    .setCustomData(customRewardString)
                    .build(),
            )
            // Suspends until the callbacks object calls the result lambda. The isActive check
            // makes any later call a no-op.
            suspendCancellableCoroutine { continuation ->
                val callbacks = RewardedAdPresentationCallbacks(
                    eventSink,
                    ::clearLoadedAd,
                    { result: RewardedAdPresentResult ->
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    },
                )
                ad.fullScreenContentCallback = callbacks
                ad.show(activity) {
                    callbacks.onEarnedReward()
                }
            }
        }
    }

    /**
     * Does not take loadMutex. A load that is already in flight sees the changed generation and
     * discards its ad when it arrives.
     */
    fun invalidate() {
        cacheGeneration += 1
        clearLoadedAd()
    }

    private suspend fun loadOnce(
        resolved: String,
        eventSink: ((RewardedAdLifecycleEvent) -> Unit)?,
    ) {
        loadMutex.withLock {
            if (!canRequestAds()) {
                clearLoadedAd()
                return
            }
            // Another caller may have loaded an ad while this one waited for the lock.
            if (isAdValid()) {
                mutableState.value = mutableState.value.copy(
                    isAdReady = true,
                    isLoading = false,
                    lastLoadError = null,
                )
                return
            }

            mutableState.value = mutableState.value.copy(isAdReady = false, isLoading = true, lastLoadError = null)
            // Recorded before the load so that an invalidate() during the load can be detected
            // afterwards.
            val generationAtStart = cacheGeneration
            val loadResult = runCatching {
                withContext(Dispatchers.Main.immediate) {
                    suspendCancellableCoroutine<RewardedAd> { continuation ->
                        RewardedAd.load(
                            appContext,
                            resolved,
                            AdRequest.Builder().build(),
                            object : RewardedAdLoadCallback() {
                                override fun onAdLoaded(ad: RewardedAd) {
                                    if (continuation.isActive) {
                                        continuation.resume(ad)
                                    }
                                }

                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    if (continuation.isActive) {
                                        continuation.resumeWithException(RewardedAdLoadException(adError))
                                    }
                                }
                            },
                        )
                    }
                }
            }

            loadResult.onSuccess { rewarded ->
                // An invalidate() during the load makes this ad stale.
                if (generationAtStart != cacheGeneration) {
                    clearLoadedAd()
                    return
                }
                rewardedAd = rewarded
                loadedAtEpochMillis = System.currentTimeMillis()
                loadedAdUnitId = resolved
                mutableState.value = RewardedAdManagerState(
                    isAdReady = true,
                    isLoading = false,
                    lastLoadError = null,
                )
            }.onFailure { error ->
                if (error is CancellationException) {
                    clearLoadedAd()
                    throw error
                }
                // Only failures other than cancellation are kept as lastLoadError and reported as
                // a LoadFailed event.
                clearLoadedAd(loadError = error)
                eventSink?.invoke(RewardedAdLifecycleEvent.LoadFailed(error.adErrorCode()))
            }
        }
    }

    /**
     * Replaces the whole state. lastLoadError is therefore reset to null unless a loadError is
     * passed.
     */
    private fun clearLoadedAd(loadError: Throwable? = null) {
        rewardedAd = null
        loadedAtEpochMillis = null
        loadedAdUnitId = null
        mutableState.value = RewardedAdManagerState(
            isAdReady = false,
            isLoading = false,
            lastLoadError = loadError,
        )
    }

    /**
     * AdMob setup is attempted on every check. Ads are allowed only when setup has succeeded and
     * the consent gate permits requests.
     */
    private fun canRequestAds(): Boolean {
        AdMobBootstrap.configureIfNeeded(
            context = appContext,
            consentGate = consentGate,
        )
        return AdMobBootstrap.isConfigured && consentGate.canRequestAds
    }

    /**
     * Example: an ad loaded at time t is valid up to t + 3,599,999 ms and expired from t +
     * 3,600,000 ms.
     */
    private fun isAdValid(): Boolean {
        val loadedAt = loadedAtEpochMillis ?: return false
        return rewardedAd != null &&
            System.currentTimeMillis() - loadedAt < AD_TTL_MILLIS
    }

    private companion object {
        @Deprecated("Loaded rewarded ads are treated as expired after one hour.")
        const val AD_TTL_MILLIS = 60 * 60 * 1_000L
    }
}
