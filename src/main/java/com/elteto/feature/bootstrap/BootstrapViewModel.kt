/*
 * Decides where the app goes at startup: the privacy screen, onboarding, or home. It reads the
 * stored consent and onboarding flags, restores the session and the server cache, and shows home
 * right away. Config, guest registration and server refreshes then run in a background job. Every
 * failure goes through publishFailure, which turns it into a BootstrapFailureCode and a localized
 * message. Three shared fields, waitingForNetwork, lastFailureCode and networkRecoveryVersion,
 * link publishFailure, the network collector started in init and the N3 polling job, so that each
 * retry happens once and only while its condition still holds. Top-level helpers build the UI
 * states and pick text by language tag.
 */
package com.elteto.feature.bootstrap

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.common.AppResult
import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.core.model.AppConfig
import com.elteto.core.model.AppVersionDecision
import com.elteto.core.model.SessionState
import com.elteto.core.model.appVersionDecision
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.toBackendApiException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Owns up to four coroutines in viewModelScope. bootstrap cancels all of them before starting
 * again, and scheduleBackgroundRefresh cancels only the previous refresh, so an older job cannot
 * overwrite state published by a newer one.
 */
class BootstrapViewModel(
    private val dependencies: BootstrapDependencies
) : ViewModel() {
    /**
     * The single mutable screen state. Failure paths update it with copy so the destination and
     * session fields survive, while bootstrap replaces it whole.
     */
    private val mutableUiState = MutableStateFlow(BootstrapUiState())
    val uiState: StateFlow<BootstrapUiState> = mutableUiState.asStateFlow()
    /**
     * The startup job that runs the preference gates and the session and cache restore. It is
     * replaced on every bootstrap call.
     */
    private var bootstrapJob: Job? = null
    /**
     * Runs guest registration plus the config and server refresh. Each new schedule cancels the
     * running one, so only one refresh is in flight.
     */
    private var backgroundGuestBootstrapJob: Job? = null
    private var geoAssetWarmupJob: Job? = null
    /**
     * Polling loop started only for N3 failures. It is cancelled by bootstrap.
     */
    private var serviceRetryJob: Job? = null
    /**
     * Incremented only when the network changes from a non-ONLINE state to ONLINE. publishFailure
     * compares a snapshot of it to tell whether connectivity returned while the request was
     * failing.
     */
    private var networkRecoveryVersion = 0L
    /**
     * Seeded with the current value, so the StateFlow's first emission, which repeats that value,
     * does not count as a recovery.
     */
    private var observedNetworkState: BootstrapNetworkState = dependencies.networkState.value
    /**
     * Set after N1 or N2 failures, or when a refresh starts offline. The init collector clears it
     * and refreshes on the next ONLINE state.
     */
    private var waitingForNetwork = false
    /**
     * The N3 polling loop keeps running while this stays N3. Both bootstrap and a successful
     * refresh reset it to null.
     */
    private var lastFailureCode: BootstrapFailureCode? = null
    /**
     * The language read by the most recent bootstrap, used to pick failure messages. Before the
     * first read it is null, which bootstrapText treats like "system".
     */
    private var startupLanguage: String? = null

    /**
     * Starts the first bootstrap immediately, then watches the network state for the whole life of
     * the ViewModel.
     */
    init {
        bootstrap()
        viewModelScope.launch {
            dependencies.networkState.collect { state ->
                if (state == BootstrapNetworkState.ONLINE && observedNetworkState != state) {
                    networkRecoveryVersion += 1L
                }
                observedNetworkState = state
                // The auto-retry fires only if a network failure is pending and the user is
                // already on HOME. Example: the app starts offline, the refresh publishes N1 and
                // sets waitingForNetwork; when Wi-Fi returns, the error fields are cleared and a
                // new refresh is scheduled.
                if (state == BootstrapNetworkState.ONLINE && waitingForNetwork && mutableUiState.value.destination == BootstrapDestination.HOME) {
                    waitingForNetwork = false
                    mutableUiState.value = mutableUiState.value.copy(
                        errorMessage = null,
                        failure = null,
                        failureCode = null
                    )
                    // Guest registration is requested only if no session exists yet.
                    scheduleBackgroundRefresh(
                        registerGuest = dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut
                    )
                }
            }
        }
    }

    /**
     * Asks the dependencies to verify the network again, then reruns the whole flow from the
     * preference gates.
     */
    fun retry() {
        dependencies.requestNetworkVerification()
        bootstrap()
    }

    /** The forced update's "Retry server check" checks the config again. */
    fun onUpdateDismissed() = retry()

    /** The maintenance dialog's Retry checks the config again. */
    fun onMaintenanceDismissed() = retry()

    /** Home's retry of a failed startup request. */
    fun bootstrapApp() = retry()

    /**
     * Reruns the gates only when the current destination is ONBOARDING, so reaching home after
     * onboarding resolves the real home state. From any other destination this does nothing.
     */
    fun onHomeEntered() {
        if (mutableUiState.value.destination == BootstrapDestination.ONBOARDING) {
            bootstrap()
        }
    }

    /**
     * Resets the failure bookkeeping and cancels every job before launching, so no retry loop or
     * refresh from an earlier attempt keeps running against the new state.
     */
    private fun bootstrap() {
        waitingForNetwork = false
        serviceRetryJob?.cancel()
        serviceRetryJob = null
        lastFailureCode = null
        bootstrapJob?.cancel()
        backgroundGuestBootstrapJob?.cancel()
        geoAssetWarmupJob?.cancel()
        bootstrapJob = viewModelScope.launch {
            try {
                // first() takes the current stored value once. The ensureActive call after this
                // suspension stops the job if a newer bootstrap cancelled it meanwhile.
                val appLanguage = dependencies.appPreferencesStore.appLanguage.first()
                ensureActive()
                startupLanguage = appLanguage
                logBootstrapInfo("start", "appLanguage=$appLanguage")
                // Replaces the state with a fresh default, dropping any earlier error, failure
                // code or destination.
                mutableUiState.value = BootstrapUiState(
                    statusLine = bootstrapText(
                        appLanguage,
                        "Preparing startup flow",
                        "جارٍ تجهيز مسار البدء",
                        "正在准备启动流程",
                        "در حال آماده‌سازی مسیر شروع",
                        "Başlangıç akışı hazırlanıyor"
                    )
                )

                val privacyAccepted = dependencies.appPreferencesStore.privacyAccepted.first()
                logBootstrapInfo("privacy_gate", "accepted=$privacyAccepted")
                // Privacy is checked before onboarding. Each gate returns early with a preflight
                // state and does no network work.
                if (!privacyAccepted) {
                    mutableUiState.value = resolveBootstrapPreflightState(appLanguage, false, false)
                    logBootstrapInfo("route_resolved", "destination=privacy")
                    return@launch
                }

                val onboardingCompleted = dependencies.appPreferencesStore.onboardingCompleted.first()
                logBootstrapInfo("onboarding_gate", "completed=$onboardingCompleted")
                if (!onboardingCompleted) {
                    mutableUiState.value = resolveBootstrapPreflightState(appLanguage, true, false)
                    logBootstrapInfo("route_resolved", "destination=${BootstrapDestination.ONBOARDING.name.lowercase()}")
                    return@launch
                }

                logBootstrapInfo("session_restore", "start")
                // The session is restored before sessionState.value is read, so the value reflects
                // the persisted session and not the initial one.
                dependencies.sessionRepository.restore()
                val sessionState = dependencies.sessionRepository.sessionState.value
                logBootstrapInfo("session_restore", "complete state=${sessionState.toLogLabel()}")
                // Only the number of cached servers matters here; it selects the status text and
                // the initial serverCount.
                val cachedServerCount = dependencies.serverRepository.restoreCache().size
                ensureActive()
                logBootstrapInfo("server_cache_restore", "count=$cachedServerCount")

                // Home is shown from cached data before any network request. Config and server
                // refreshes continue in the background job.
                val nextState = resolveImmediateBootstrapHomeState(
                    appLanguageValue = appLanguage,
                    sessionState = sessionState,
                    cachedServerCount = cachedServerCount
                )
                mutableUiState.value = nextState

                // A logged-out user gets a background refresh that registers a guest first. Any
                // other session only refreshes.
                if (sessionState == SessionState.LoggedOut) {
                    scheduleBackgroundRefresh(registerGuest = true)
                    logBootstrapInfo(
                        "route_resolved",
                        "destination=home session=guest_bootstrap_pending serverCount=${nextState.serverCount}"
                    )
                } else {
                    scheduleBackgroundRefresh(registerGuest = false)
                    logBootstrapInfo(
                        "route_resolved",
                        "destination=home session=${sessionState.toLogLabel()} serverCount=$cachedServerCount refresh=background"
                    )
                }
            } catch (exception: CancellationException) {
                // Cancelled by a newer bootstrap attempt; not a failure.
                throw exception
            } catch (exception: Exception) {
                // If the job was cancelled while the failing call ran, nothing is published.
                ensureActive()
                publishFailure(
                    failure = exception,
                    remote = false
                )
            }
        }
    }

    /**
     * Snapshots both network generation counters before classifying, so a reconnect noticed by the
     * time of the comparison turns a network failure into a fresh refresh instead of an error.
     */
    private suspend fun publishFailure(failure: Throwable, remote: Boolean) {
        val generation = networkRecoveryVersion
        val networkGeneration = dependencies.networkGeneration()
        val exception = failure.toBackendApiException()
        // Mapping: BootstrapNetworkUnavailable becomes N1 when OFFLINE and N2 for any other state.
        // Example: a local BackendApiException with status 503 and code "SERVICE_DOWN" becomes S2,
        // but the same status with code "external_node_offline" becomes A1 because the comparison
        // ignores case.
        val failureCode = when {
            exception is BootstrapNetworkUnavailable -> {
                if (exception.state == BootstrapNetworkState.OFFLINE) BootstrapFailureCode.N1 else BootstrapFailureCode.N2
            }

            // Local failures, or remote ones with no classifier configured, use this fixed
            // mapping. Otherwise the classifier may return codes such as N3 or S1.
            !remote || dependencies.networkClassifier == null -> when {
                exception is SocketTimeoutException -> BootstrapFailureCode.N4
                exception is BackendApiException && exception.statusCode in 500..599 && !exception.code.equals(
                    "EXTERNAL_NODE_OFFLINE",
                    ignoreCase = true
                ) -> BootstrapFailureCode.S2

                else -> BootstrapFailureCode.A1
            }

            else -> dependencies.networkClassifier.classify(exception)
        }
        currentCoroutineContext().ensureActive()
        // Only the network codes N1 to N3 are suppressed, and only if the device is ONLINE now and
        // either counter moved since the snapshot.
        if (
            (failureCode == BootstrapFailureCode.N1 || failureCode == BootstrapFailureCode.N2 || failureCode == BootstrapFailureCode.N3) &&
            dependencies.networkState.value == BootstrapNetworkState.ONLINE &&
            (networkRecoveryVersion != generation || dependencies.networkGeneration() != networkGeneration)
        ) {
            // The network came back while the request was failing: refresh again instead of showing the error.
            waitingForNetwork = false
            mutableUiState.value = mutableUiState.value.copy(
                errorMessage = null,
                failure = null,
                failureCode = null
            )
            scheduleBackgroundRefresh(
                registerGuest = dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut
            )
            return
        }
        lastFailureCode = failureCode
        // N1 and N2 wait for the connectivity collector. N3 is retried instead by the timer below,
        // because the device is online.
        waitingForNetwork = failureCode == BootstrapFailureCode.N1 || failureCode == BootstrapFailureCode.N2
        if (waitingForNetwork) {
            NetworkErrorDiagnostics.shown(failureCode.name, "bootstrap")
        }
        // Keeps the destination and session fields, and marks loading finished and the data as not
        // ready.
        mutableUiState.value = mutableUiState.value.copy(
            isLoading = false,
            isDataReady = false,
            errorMessage = when (failureCode) {
                BootstrapFailureCode.N1 -> bootstrapText(
                    startupLanguage,
                    "No internet connection. Your device is offline. Check Wi-Fi or mobile data. We'll retry automatically when you're back online.",
                    "لا يوجد اتصال بالإنترنت. تحقق من Wi-Fi أو بيانات الهاتف. سنعيد المحاولة عند عودة الاتصال.",
                    "网络未连接。你的设备当前没有网络，请检查 Wi-Fi 或移动数据。网络恢复后会自动重试。",
                    "اتصال اینترنت وجود ندارد. Wi-Fi یا داده تلفن را بررسی کنید. پس از اتصال دوباره تلاش می‌کنیم.",
                    "İnternet bağlantısı yok. Wi-Fi veya mobil veriyi kontrol edin. Bağlantı dönünce otomatik yeniden deneyeceğiz."
                )
                BootstrapFailureCode.N2 -> bootstrapText(
                    startupLanguage,
                    "This network has no internet access. On hotel or airport Wi-Fi, sign in through the browser first.",
                    "هذه الشبكة لا تصل إلى الإنترنت. على Wi-Fi الفنادق أو المطارات، سجّل الدخول عبر المتصفح أولاً.",
                    "当前网络无法上网。已连接网络，但无法访问互联网。如果是酒店、机场等 Wi-Fi，请先在浏览器完成登录认证。",
                    "این شبکه به اینترنت دسترسی ندارد. در Wi-Fi هتل یا فرودگاه ابتدا در مرورگر وارد شوید.",
                    "Bu ağ internete erişemiyor. Otel veya havaalanı Wi-Fi ağında önce tarayıcıdan giriş yapın."
                )
                BootstrapFailureCode.N3 -> bootstrapText(
                    startupLanguage,
                    "Can't reach our service right now. Your internet works, but our service isn't reachable from this network. Try another network.",
                    "يتعذر الوصول إلى الخدمة الآن. الإنترنت يعمل ولكن الخدمة غير متاحة من هذه الشبكة. جرّب شبكة أخرى.",
                    "暂时连不上服务。你的网络正常，但暂时无法连接到 Quillo 服务，可能是当前网络限制了访问。也可以换个网络再试。",
                    "اکنون دسترسی به سرویس ممکن نیست. اینترنت شما کار می‌کند ولی سرویس از این شبکه در دسترس نیست. شبکه دیگری امتحان کنید.",
                    "Şu anda hizmetimize ulaşılamıyor. İnternetiniz çalışıyor ancak hizmete bu ağdan erişilemiyor. Başka bir ağ deneyin."
                )
                BootstrapFailureCode.S1 -> bootstrapText(
                    startupLanguage,
                    "Service maintenance. Please try again later.",
                    "الخدمة قيد الصيانة. أعد المحاولة لاحقًا.",
                    "服务维护中，请稍后再试。",
                    "سرویس در حال نگهداری است. بعداً دوباره تلاش کنید.",
                    "Hizmet bakımda. Lütfen daha sonra yeniden deneyin."
                )
                BootstrapFailureCode.N4 -> bootstrapText(
                    startupLanguage,
                    "Slow connection. The request timed out on this network. Try again or switch networks.",
                    "الاتصال بطيء. انتهت مهلة الطلب. أعد المحاولة أو غيّر الشبكة.",
                    "网络较慢。当前网络较慢，请求超时了。请稍后重试或换个网络。",
                    "اتصال کند است. زمان درخواست تمام شد. دوباره تلاش کنید یا شبکه را عوض کنید.",
                    "Bağlantı yavaş. İstek zaman aşımına uğradı. Yeniden deneyin veya ağı değiştirin."
                )
                BootstrapFailureCode.S2 -> bootstrapText(
                    startupLanguage,
                    "Service is busy. Please try again shortly. Your account and settings are safe.",
                    "الخدمة مشغولة مؤقتًا. أعد المحاولة لاحقًا. حسابك وإعداداتك محفوظة.",
                    "服务暂时繁忙。请稍后再试，你的账号和设置不受影响。",
                    "سرویس موقتاً شلوغ است. کمی بعد دوباره تلاش کنید. حساب و تنظیمات شما محفوظ است.",
                    "Hizmet geçici olarak meşgul. Biraz sonra yeniden deneyin. Hesabınız ve ayarlarınız güvende."
                )
                else -> bootstrapText(
                    startupLanguage,
                    "Something went wrong. Please retry.",
                    "حدثت مشكلة. يرجى إعادة المحاولة.",
                    "出了点问题，请重试。",
                    "مشکلی پیش آمد. دوباره تلاش کنید.",
                    "Bir sorun oluştu. Lütfen tekrar deneyin."
                )
            },
            failure = failure,
            failureCode = failureCode
        )
        logBootstrapInfo(
            "request_failure",
            "category=${failureCode.name} type=${failure::class.java.simpleName}"
        )
        // Starts a poller only if none is active. Example: N3 at t=0 triggers refreshes at about
        // 30 s, 60 s and so on; a refresh is skipped while another is still running, and the loop
        // ends once a success or a different code replaces N3.
        if (failureCode == BootstrapFailureCode.N3 && (serviceRetryJob == null || serviceRetryJob?.isActive != true)) {
            serviceRetryJob = viewModelScope.launch {
                delay(30_000L)
                while (lastFailureCode == BootstrapFailureCode.N3) {
                    if (backgroundGuestBootstrapJob?.isActive != true) {
                        scheduleBackgroundRefresh(
                            registerGuest = dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut
                        )
                    }
                    delay(30_000L)
                }
            }
        }
    }

    /**
     * Throws BootstrapNetworkUnavailable carrying the current state, which publishFailure maps to
     * N1 or N2 rather than to a remote error.
     */
    private fun requireInternetForStartupRequest() {
        val networkState = dependencies.networkState.value
        if (networkState != BootstrapNetworkState.ONLINE) {
            throw BootstrapNetworkUnavailable(networkState)
        }
    }

    /**
     * Checks connectivity first, then refreshes the config. The log records version-policy and
     * feature flags, but reports the geo URLs only as configured or not.
     */
    private suspend fun refreshAppConfigForServerAccess(): AppConfig {
        requireInternetForStartupRequest()
        logBootstrapInfo("app_config_refresh", "start")
        return dependencies.appConfigRepository.refresh().also { appConfig ->
            logBootstrapInfo(
                "app_config_refresh",
                buildString {
                    append("success ")
                    append("latest=${appConfig.latestAppVersion ?: "null"} ")
                    append("min=${appConfig.minSupportedAppVersion ?: "null"} ")
                    append("force=${appConfig.forceUpdate} ")
                    append("source=${appConfig.versionPolicySource ?: "unknown"} ")
                    append("rewardedAdsEnabled=${appConfig.rewardedAdsEnabled} ")
                    append("freeSharedNodesEnabled=${appConfig.freeSharedNodesEnabled} ")
                    append("geoIpConfigured=${!appConfig.geoIpUrl.isNullOrBlank()} ")
                    append("geoSiteConfigured=${!appConfig.geoSiteUrl.isNullOrBlank()}")
                }
            )
        }
    }

    /**
     * Cancels any previous warmup. Failures are only logged and never reach the UI state or
     * lastFailureCode.
     */
    private fun warmUpGeoAssetsInBackground() {
        geoAssetWarmupJob?.cancel()
        geoAssetWarmupJob = viewModelScope.launch {
            runCatching {
                logBootstrapInfo("geo_warmup", "start")
                dependencies.geoAssetRepository.warmUp()
            }.onSuccess { paths ->
                logBootstrapInfo(
                    "geo_warmup",
                    "success geoIp=${paths.geoIpFile.name} geoSite=${paths.geoSiteFile.name}"
                )
            }.onFailure { exception ->
                Log.e("TarnixBootstrap", "bootstrap.geo_warmup failed", exception)
            }
        }
    }

    /**
     * Order: offline shortcut, optional guest registration, config refresh, server refresh, then
     * publish the outcome. Config failure is checked before server failure.
     */
    private fun scheduleBackgroundRefresh(registerGuest: Boolean) {
        backgroundGuestBootstrapJob?.cancel()
        backgroundGuestBootstrapJob = viewModelScope.launch {
            try {
                val networkState = dependencies.networkState.value
                // Offline at start publishes N1 or N2 without any request, which arms the
                // reconnect retry in init.
                if (networkState != BootstrapNetworkState.ONLINE) {
                    waitingForNetwork = true
                    publishFailure(
                        failure = BootstrapNetworkUnavailable(networkState),
                        remote = false
                    )
                    return@launch
                }
                // True when guest registration returned false and the session is still logged out.
                // The server refresh is then skipped.
                var sessionExpired = false
                if (
                    registerGuest &&
                    dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut
                ) {
                    val registered = dependencies.authRepository.registerGuestIfSessionMissing(
                        deviceId = dependencies.deviceIdProvider.currentDeviceId(),
                        appVersion = dependencies.appVersionProvider.appVersion()
                    )
                    sessionExpired =
                        !registered &&
                            dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut
                }
                // Set inside the config lambda and read by the servers lambda. This works because
                // refreshConfigThenServers always runs them in that order.
                var shouldBlock = false
                val refreshResult = refreshConfigThenServers(
                    refreshAppConfig = {
                        val appConfig = refreshAppConfigForServerAccess()
                        shouldBlock = appConfig.maintenanceMode == true ||
                            appVersionDecision(
                                current = dependencies.appVersionProvider.appVersion(),
                                latest = appConfig.latestAppVersion,
                                minimum = appConfig.minSupportedAppVersion,
                                force = appConfig.forceUpdate == true
                            ) == AppVersionDecision.FORCE
                    },
                    refreshServers = {
                        if (shouldBlock || sessionExpired) {
                            // An empty success stands in for the server list, so no server request
                            // is made while blocked or without a session.
                            AppResult.Success(emptyList())
                        } else {
                            requireInternetForStartupRequest()
                            dependencies.serverRepository.refresh()
                        }
                    }
                )
                ensureActive()
                // A blocked config (maintenance or forced update) leaves isDataReady false and
                // publishes no failure. The geo warmup is also skipped.
                if (shouldBlock) {
                    mutableUiState.value = mutableUiState.value.copy(isDataReady = false)
                    return@launch
                }
                // The warmup starts even when the config refresh failed, as long as the config did
                // not block.
                warmUpGeoAssetsInBackground()
                // A config failure wins. The server result is published only when the config
                // refresh succeeded.
                refreshResult.appConfigFailure?.let { failure ->
                    publishFailure(
                        failure = failure,
                        remote = true
                    )
                    return@launch
                }
                val failure = (refreshResult.serverResult as? AppResult.Failure)?.throwable
                if (failure != null) {
                    publishFailure(
                        failure = failure,
                        remote = true
                    )
                } else {
                    // Success clears both retry triggers, which also ends an N3 polling loop on
                    // its next check.
                    lastFailureCode = null
                    waitingForNetwork = false
                    mutableUiState.value = mutableUiState.value.copy(
                        isDataReady = true,
                        errorMessage = null,
                        failure = null,
                        failureCode = null
                    )
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                ensureActive()
                publishFailure(
                    failure = exception,
                    remote = true
                )
            }
        }
    }

}

/**
 * Log tag used by logBootstrapInfo for every stage message.
 */
private const val TAG = "EltetoBootstrap"

/**
 * Runs refreshAppConfig and captures any non-cancellation throwable as a value, then always runs
 * refreshServers. Example: the config throws an IOException and the servers succeed, giving
 * appConfigFailure=IOException and serverResult=Success. Exceptions from refreshServers are not
 * caught here.
 */
suspend fun <T> refreshConfigThenServers(
    refreshAppConfig: suspend () -> Unit,
    refreshServers: suspend () -> T,
): ConfigThenServersResult<T> {
    val appConfigFailure = try {
        refreshAppConfig()
        null
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        throwable
    }
    return ConfigThenServersResult(
        appConfigFailure = appConfigFailure,
        serverResult = refreshServers(),
    )
}

/**
 * For guests, only the first 8 characters of deviceId are kept. An authenticated user is shown by
 * email, or by userId when the email is blank.
 */
private fun SessionState.toSummary(): String {
    return when (this) {
        SessionState.LoggedOut -> "logged_out"
        is SessionState.Guest -> "guest:${deviceId.take(8)}"
        is SessionState.Authenticated -> {
            val identity = email.ifBlank { userId }
            "user:$identity"
        }
    }
}

/**
 * A coarse label with no identifiers, used in log lines.
 */
private fun SessionState.toLogLabel(): String {
    return when (this) {
        SessionState.LoggedOut -> "logged_out"
        is SessionState.Guest -> "guest"
        is SessionState.Authenticated -> "authenticated"
    }
}

private fun logBootstrapInfo(stage: String, message: String) {
    Log.i(TAG, "bootstrap.$stage $message")
}

/**
 * Privacy is checked first, so when both flags are false the result is PRIVACY. When both are true
 * the default state is returned.
 */
internal fun resolveBootstrapPreflightState(
    appLanguageValue: String?,
    privacyAccepted: Boolean,
    onboardingCompleted: Boolean,
): BootstrapUiState {
    return when {
        !privacyAccepted -> BootstrapUiState(
            false,
            destination = BootstrapDestination.PRIVACY,
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = "Privacy consent required",
                arabic = "مطلوب قبول الخصوصية",
                chinese = "需要先同意隐私条款",
                persian = "نیاز به پذیرش حریم خصوصی است",
                turkish = "Gizlilik onayı gerekli",
            ),
            sessionSummary = "not-initialized",
        )
        !onboardingCompleted -> BootstrapUiState(
            false,
            destination = BootstrapDestination.ONBOARDING,
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = "Onboarding required",
                arabic = "يتطلب الإعداد الأولي",
                chinese = "需要先完成引导",
                persian = "نیاز به تکمیل ورود اولیه است",
                turkish = "Karşılama akışı gerekli",
            ),
            sessionSummary = "not-initialized",
        )
        else -> BootstrapUiState()
    }
}

/**
 * A logged-out session ignores refreshResult, and its text depends only on whether
 * cachedServerCount is zero. For other sessions: null keeps the cached count, Success uses the
 * list size (a cached count of 5 with 12 refreshed servers gives 12), and Failure keeps the cached
 * count and carries the throwable's message.
 */
internal fun resolveBootstrapHomeState(
    appLanguageValue: String?,
    sessionState: SessionState,
    cachedServerCount: Int,
    refreshResult: AppResult<List<Any>>? = null,
): BootstrapResolvedHomeState {
    if (sessionState == SessionState.LoggedOut) {
        return BootstrapResolvedHomeState(
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = if (cachedServerCount == 0) {
                    "Opening main app while guest session initializes"
                } else {
                    "Opening main app with cached data while guest session initializes"
                },
                arabic = if (cachedServerCount == 0) {
                    "جارٍ فتح التطبيق الرئيسي بينما يتم تجهيز جلسة الضيف"
                } else {
                    "جارٍ فتح التطبيق الرئيسي بالبيانات المؤقتة بينما يتم تجهيز جلسة الضيف"
                },
                chinese = if (cachedServerCount == 0) {
                    "正在打开主应用，同时初始化访客会话"
                } else {
                    "正在使用缓存数据打开主应用，同时初始化访客会话"
                },
                persian = if (cachedServerCount == 0) {
                    "در حال باز کردن برنامه اصلی هم‌زمان با آماده‌سازی نشست مهمان"
                } else {
                    "در حال باز کردن برنامه اصلی با داده‌های کش هم‌زمان با آماده‌سازی نشست مهمان"
                },
                turkish = if (cachedServerCount == 0) {
                    "Misafir oturumu hazırlanırken ana uygulama açılıyor"
                } else {
                    "Misafir oturumu hazırlanırken ana uygulama önbellek verileriyle açılıyor"
                },
            ),
            sessionSummary = "guest_bootstrap_pending",
            serverCount = cachedServerCount,
        )
    }

    val sessionSummary = sessionState.toSummary()

    return when (refreshResult) {
        null -> BootstrapResolvedHomeState(
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = "Bootstrap ready",
                arabic = "اكتمل التمهيد",
                chinese = "启动准备完成",
                persian = "راه‌اندازی آماده است",
                turkish = "Başlatma hazır",
            ),
            sessionSummary = sessionSummary,
            serverCount = cachedServerCount,
        )
        is AppResult.Success -> BootstrapResolvedHomeState(
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = "Bootstrap ready",
                arabic = "اكتمل التمهيد",
                chinese = "启动准备完成",
                persian = "راه‌اندازی آماده است",
                turkish = "Başlatma hazır",
            ),
            sessionSummary = sessionSummary,
            serverCount = refreshResult.value.size,
        )
        is AppResult.Failure -> BootstrapResolvedHomeState(
            statusLine = bootstrapText(
                appLanguageValue = appLanguageValue,
                english = "Bootstrap ready with cached server snapshot",
                arabic = "اكتمل التمهيد مع لقطة خوادم مخزنة مؤقتًا",
                chinese = "已使用缓存服务器快照完成启动准备",
                persian = "راه‌اندازی با نمایه کش‌شده سرورها آماده شد",
                turkish = "Başlatma, önbelleğe alınmış sunucu görünümüyle hazır",
            ),
            sessionSummary = sessionSummary,
            serverCount = cachedServerCount,
            errorMessage = refreshResult.throwable.message,
        )
    }
}

/**
 * Passes no refreshResult, so a non-guest session always gets "Bootstrap ready" with the cached
 * count and no error message.
 */
internal fun resolveImmediateBootstrapHomeState(
    appLanguageValue: String?,
    sessionState: SessionState,
    cachedServerCount: Int,
): BootstrapUiState {
    val resolved = resolveBootstrapHomeState(
        appLanguageValue = appLanguageValue,
        sessionState = sessionState,
        cachedServerCount = cachedServerCount,
    )
    return BootstrapUiState(
        false,
        destination = BootstrapDestination.HOME,
        statusLine = resolved.statusLine,
        sessionSummary = resolved.sessionSummary,
        serverCount = resolved.serverCount,
        errorMessage = resolved.errorMessage,
    )
}

/**
 * Passes "system", so the text always follows the device locale and never the app setting.
 */
internal fun bootstrapSystemText(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    return bootstrapText("system", english, arabic, chinese, persian, turkish)
}

private fun bootstrapText(
    appLanguageValue: String?,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    // A missing or "system" setting falls back to the device locale.
    val languageTag = if (appLanguageValue != null && appLanguageValue != "system") {
        appLanguageValue.lowercase(Locale.US)
    } else {
        Locale.getDefault().toLanguageTag().lowercase(Locale.US)
    }
    // Prefix match on the lowercased tag. Example: "zh-Hant-TW" picks Chinese, "fa-IR" picks
    // Persian, and "en-US" or any unlisted language picks English. Locale.US lowercasing keeps the
    // match free of locale-specific case rules.
    return when {
        languageTag.startsWith("ar") -> arabic
        languageTag.startsWith("fa") -> persian
        languageTag.startsWith("zh") -> chinese
        languageTag.startsWith("tr") -> turkish
        else -> english
    }
}
