/*
 * Loads the app configuration at startup, reacts to connectivity changes and publishes loading and
 * localized error state through a StateFlow. Construction starts a config fetch and a collector on
 * the network state flow. Each connectivity emission compares a generation counter to decide
 * whether to refetch, reconnect, start a delayed probe loop or just clear the error. Failures from
 * the launched jobs go to handleFailure, which classifies them into AuthConfig categories and
 * picks a message. The jobs share the mutable fields lastState, isOffline and lastSeen, and each
 * new job of a kind cancels the one before it.
 */
package app.bootstrap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.AppConfig
import app.model.LoggedOutState
import app.network.dto.ApiErrorException
import app.network.dto.unwrapError
import app.update.logBootstrap
import app.update.pickLocalizedMessage
import net.alletec.NetworkErrorReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.net.SocketTimeoutException
import kotlin.coroutines.coroutineContext

class BootstrapViewModel(
    internal val dependencies: BootstrapDependencies,
) : ViewModel() {
    /**
     * Every update goes through copy, so fields a step does not name keep their previous values.
     */
    private val stateFlow = MutableStateFlow(BootstrapUiState())
    val publicState: StateFlow<BootstrapUiState> = stateFlow.asStateFlow()

    private var logTag: String? = null
    private var refreshJob: Job? = null
    private var reconnectJob: Job? = null
    private var probeJob: Job? = null
    private var monitorJob: Job? = null
    private var connectivity = dependencies.networkState.value
    /**
     * Set only after an N1 or N2 failure, so the next ONLINE emission refetches even when the
     * network generation has not changed.
     */
    private var isOffline = false
    /**
     * Last failure category, or null. When it is N3, an ONLINE emission restarts the probe loop
     * instead of fetching at once.
     */
    private var lastState: AuthConfig? = null
    /**
     * Generation last handled by the collector. It starts at 0, so if networkGeneration() first
     * returns, say, 5, the first emission counts as a network change.
     */
    private var lastSeen: Long = 0L

    init {
        // The startup fetch is launched before the collector, so an early connectivity emission
        // can cancel and replace that fetch.
        restartJobs()
        viewModelScope.launch { stateCollectJob() }
    }

    private suspend fun startupRouteResolverAction() {
        refreshConfig()
    }
    /**
     * Resets the probe and failure state and cancels all four jobs before launching a fresh config
     * fetch.
     */
    private fun restartJobs() {
        isOffline = false
        probeJob?.cancel()
        probeJob = null
        lastState = null
        refreshJob?.cancel()
        reconnectJob?.cancel()
        monitorJob?.cancel()
        refreshJob = viewModelScope.launch {
            try {
                startupRouteResolverAction()
            } catch (exception: Throwable) {
                // A job cancelled by a newer job must stay cancelled, not be reported and shown as
                // an error.
                if (exception is kotlinx.coroutines.CancellationException) {
                    throw exception
                }
                handleFailure(exception, true)
            }
        }
    }

    /**
     * collect never returns normally, so this suspends for the lifetime of viewModelScope.
     */
    private suspend fun stateCollectJob() {
       dependencies.networkState.collect { state ->
            val generation = dependencies.networkGeneration()
            val networkChanged = generation != lastSeen
            lastSeen = generation
            connectivity = state
            when {
                // Example: after an N1 failure, ONLINE arrives with the same generation; isOffline
                // is true, so this branch still runs.
                state == ConnectivityStatus.ONLINE && (isOffline || networkChanged) -> {
                    isOffline = false
                    if (lastState == AuthConfig.N3) {
                        // Avoids a second probe when one is already waiting; N3 means the service
                        // was unreachable on a working internet connection.
                        if (probeJob?.isActive != true) {
                            probeJob = viewModelScope.launch { sessionRefreshLoop() }
                        }
                    } else {
                        refreshJob?.cancel()
                        reconnectJob?.cancel()
                        refreshJob = viewModelScope.launch {
                            // With no stored session the full startup fetch runs; otherwise a
                            // forced reconnect refetches the config.
                            if (dependencies.sessionRepository.sessionStore.readSession() == null) {
                                try {
                                    startupRouteResolverAction()
                                } catch (exception: Throwable) {
                                    if (exception is kotlinx.coroutines.CancellationException) {
                                        throw exception
                                    }
                                    handleFailure(exception, true)
                                }
                            } else {
                                launchReconnect(true)
                            }
                        }
                    }
                }
                // Stops all work and clears the error. isOffline is left unchanged, so it does not
                // by itself trigger a refetch when the device comes back online.
                state == ConnectivityStatus.OFFLINE && networkChanged -> {
                    probeJob?.cancel()
                    probeJob = null
                    lastState = null
                    refreshJob?.cancel()
                    reconnectJob?.cancel()
                    monitorJob?.cancel()
                    stateFlow.value = stateFlow.value.copy(
                        isLoading = false,
                        errorMessage = null,
                        failure = null,
                        failureCode = null,
                    )
                }
                // Only clears the shown error and leaves running jobs alone while the network
                // settles.
                state == ConnectivityStatus.STABILIZING && networkChanged -> {
                    stateFlow.value = stateFlow.value.copy(
                        isLoading = false,
                        errorMessage = null,
                        failure = null,
                        failureCode = null,
                    )
                }
            }
        }
    }

    private fun launchReconnect(force: Boolean) {
        reconnectJob?.cancel()
        reconnectJob = viewModelScope.launch {
            try {
                connectivitySyncJob(force)
            } catch (exception: Throwable) {
                if (exception is kotlinx.coroutines.CancellationException) {
                    throw exception
                }
                handleFailure(exception, true)
            }
        }
    }

    /**
     * A non-ONLINE state is thrown as BootstrapStateException, which handleFailure maps to N1 when
     * OFFLINE and to N2 otherwise.
     */
    private suspend fun refreshConfig(): AppConfig {
        val state = dependencies.networkState.value
        if (state != ConnectivityStatus.ONLINE) {
            throw BootstrapStateException(state)
        }
        logBootstrap("app_config_refresh", "start")
        val config = dependencies.appConfigRepository.fetchConfig()
        logBootstrap(
            "app_config_refresh",
            "success latest=${config.latestAppVersion ?: "null"} " +
                "min=${config.minSupportedAppVersion ?: "null"} " +
                "force=${config.forceUpdate} " +
                "source=${config.versionPolicySource ?: "unknown"} " +
                "rewardedAdsEnabled=${config.rewardedAdsEnabled} " +
                "freeSharedNodesEnabled=${config.freeSharedNodesEnabled} " +
                "geoIpConfigured=${!config.geoIpUrl.isNullOrBlank()} " +
                "geoSiteConfigured=${!config.geoSiteUrl.isNullOrBlank()}",
        )
        return config
    }

    /**
     * Sleeps before each attempt and gives up once the device is not ONLINE. A failure only
     * re-marks N3 and loops, so the shown message stays until an attempt succeeds.
     */
    private suspend fun sessionRefreshLoop() {
        while (true) {
            delay(BootstrapRuntimeConstants.TIMEOUT_PROBE_DELAY_MS)
            if (dependencies.networkState.value != ConnectivityStatus.ONLINE) break
            try {
                startupRouteResolverAction()
                lastState = null
                stateFlow.value = stateFlow.value.copy(
                    isLoading = false,
                    errorMessage = null,
                    failure = null,
                    failureCode = null,
                )
                break
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                lastState = AuthConfig.N3
            }
        }
    }

    /**
     * Both generations are read before classification, so a network change during classification
     * or during the failed request is detected below.
     */
    private suspend fun handleFailure(error: Throwable, isInitial: Boolean) {
        val beforeGeneration = lastSeen
        val beforeConnectivityGeneration = dependencies.networkGeneration()
        val resolved = error.unwrapError()
        // The order decides the category. A BootstrapStateException wins first, then the
        // classifier for initial failures. Example: a non-initial ApiErrorException with status
        // 503 maps to S2, but maps to A1 when its requestId is EXTERNAL_NODE_OFFLINE.
        val category = when {
            resolved is BootstrapStateException -> {
                if (resolved.state == ConnectivityStatus.OFFLINE) AuthConfig.N1 else AuthConfig.N2
            }
            // Every call in this class passes isInitial as true, so a present classifier takes
            // precedence over the timeout and 5xx checks.
            isInitial && dependencies.networkClassifier != null -> dependencies.networkClassifier.resolveFailure(resolved)
            resolved is SocketTimeoutException -> AuthConfig.N4
            resolved is ApiErrorException &&
                resolved.statusCode in 500..599 &&
                !resolved.requestId.equals("EXTERNAL_NODE_OFFLINE", ignoreCase = true) -> AuthConfig.S2
            else -> AuthConfig.A1
        }
        // A job cancelled during classification stops here instead of publishing an outdated
        // error.
        coroutineContext.ensureActive()
        // The network changed while the request was failing: retry instead of showing the error.
        if ((category == AuthConfig.N1 || category == AuthConfig.N2 || category == AuthConfig.N3) &&
            dependencies.networkState.value == ConnectivityStatus.ONLINE &&
            (
                lastSeen != beforeGeneration ||
                    dependencies.networkGeneration() != beforeConnectivityGeneration
            )
        ) {
            // Instead of showing the error, the state is cleared and a reconnect is started.
            isOffline = false
            stateFlow.value = stateFlow.value.copy(
                isLoading = false,
                errorMessage = null,
                failure = null,
                failureCode = null,
            )
            // This value becomes launchReconnect's force flag, which refetches the config even
            // when a cached one exists.
            val hasSession = dependencies.sessionRepository.sessionStore.sessionState.value == LoggedOutState
            launchReconnect(hasSession)
            return
        }
        lastState = category
        // Marks the device offline only for N1 and N2, which the collector uses to refetch on the
        // next ONLINE.
        isOffline = category == AuthConfig.N1 || category == AuthConfig.N2
        if (isOffline) {
            // Only offline categories are reported, tagged with the bootstrap phase.
            NetworkErrorReporter.reportErrorShown(category.name, phase = "bootstrap")
        }
        val message = when (category) {
            AuthConfig.N1 ->
                pickLocalizedMessage(
                    logTag,
                    "No internet connection. Your device is offline. Check Wi-Fi or mobile data. We'll retry automatically when you're back online.",
                    "لا يوجد اتصال بالإنترنت. تحقق من Wi-Fi أو بيانات الهاتف. سنعيد المحاولة عند عودة الاتصال.",
                    "网络未连接。你的设备当前没有网络，请检查 Wi-Fi 或移动数据。网络恢复后会自动重试。",
                    "اتصال اینترنت وجود ندارد. Wi-Fi یا داده تلفن را بررسی کنید. پس از اتصال دوباره تلاش می‌کنیم.",
                    "İnternet bağlantısı yok. Wi-Fi veya mobil veriyi kontrol edin. Bağlantı dönünce otomatik yeniden deneyeceğiz.",
                )
            AuthConfig.N2 ->
                pickLocalizedMessage(
                    logTag,
                    "This network has no internet access. On hotel or airport Wi-Fi, sign in through the browser first.",
                    "هذه الشبكة لا تصل إلى الإنترنت. على Wi-Fi الفنادق أو المطارات، سجّل الدخول عبر المتصفح أولاً.",
                    "当前网络无法上网。已连接网络，但无法访问互联网。如果是酒店、机场等 Wi-Fi，请先在浏览器完成登录认证。",
                    "این شبکه به اینترنت دسترسی ندارد. در Wi-Fi هتل یا فرودگاه ابتدا در مرورگر وارد شوید.",
                    "Bu ağ internete erişmiyor. Otel veya havaalanı Wi-Fi ağında önce tarayıcıdan giriş yapın.",
                )
            AuthConfig.N3 ->
                pickLocalizedMessage(
                    logTag,
                    "Can't reach our service right now. Your internet works, but our service isn't reachable from this network. Try another network.",
                    "يتعذر الوصول إلى الخدمة الآن. الإنترنت يعمل ولكن الخدمة غير متاحة من هذه الشبكة. جرّب شبكة أخرى.",
                    "暂时连不上服务。你的网络正常，但暂时无法连接到 Lumora 服务，可能是当前网络限制了访问。也可以换个网络再试。",
                    "اکنون دسترسی به سرویس ممکن نیست. اینترنت شما کار می‌کند ولی سرویس از این شبکه در دسترس نیست. شبکه دیگری امتحان کنید.",
                    "Şu anda hizmetimize ulaşılamıyor. İnternetiniz çalışıyor ancak hizmete bu ağdan erişilemiyor. Başka bir ağ deneyin.",
                )
            AuthConfig.S1 ->
                pickLocalizedMessage(
                    logTag,
                    "Service maintenance. Please try again later.",
                    "الخدمة قيد الصيانة. أعد المحاولة لاحقًا.",
                    "服务维护中，请稍后再试。",
                    "سرویس در حال نگهداری است. بعداً دوباره تلاش کنید.",
                    "Hizmet bakımda. Lütfen daha sonra yeniden deneyin.",
                )
            AuthConfig.N4 ->
                pickLocalizedMessage(
                    logTag,
                    "Slow connection. The request timed out on this network. Try again or switch networks.",
                    "الاتصال بطيء. انتهت مهلة الطلب. أعد المحاولة أو غيّر الشبكة.",
                    "网络较慢。当前网络较慢，请求超时了。请稍后重试或换个网络。",
                    "اتصال کند است. زمان درخواست تمام شد. دوباره تلاش کنید یا شبکه را عوض کنید.",
                    "Bağlantı yavaş. İstek zaman aşımına uğradı. Yeniden deneyin veya ağı değiştirin.",
                )
            AuthConfig.S2 ->
                pickLocalizedMessage(
                    logTag,
                    "Service is busy. Please try again shortly. Your account and settings are safe.",
                    "الخدمة مشغولة مؤقتًا. أعد المحاولة لاحقًا. حسابك وإعداداتك محفوظة.",
                    "服务暂时繁忙。请稍后再试，你的账号和设置不受影响。",
                    "سرویس موقتاً شلوغ است. کمی بعد دوباره تلاش کنید. حساب و تنظیمات شما محفوظ است.",
                    "Hizmet geçici olarak meşgul. Biraz sonra yeniden deneyin. Hesabınız ve ayarlarınız güvende.",
                )
            else ->
                pickLocalizedMessage(
                    logTag,
                    "Something went wrong. Please retry.",
                    "حدثت مشكلة. يرجى إعادة المحاولة.",
                    "出了点问题，请重试。",
                    "مشکلی پیش آمد. دوباره تلاش کنید.",
                    "Bir sorun oluştu. Lütfen tekrar deneyin.",
                )
        }
        // failure keeps the original error rather than the unwrapped one, while failureCode holds
        // the category derived from the unwrapped one.
        stateFlow.value = stateFlow.value.copy(
            isLoading = false,
            errorMessage = message,
            failure = error,
            failureCode = category,
        )
        logBootstrap("request_failure", "category=${category.name} type=${error::class.java.simpleName}")
        // After an N3 failure the probe loop retries in the background unless one is already
        // active.
        if (category == AuthConfig.N3 && probeJob?.isActive != true) {
            probeJob = viewModelScope.launch { sessionRefreshLoop() }
        }
    }

    /**
     * isLoading is set true here and reset only on success. On failure, handleFailure sets it
     * false through the caller's catch.
     */
    private suspend fun connectivitySyncJob(force: Boolean) {
        stateFlow.value = stateFlow.value.copy(isLoading = true, errorMessage = null, failureCode = null)
    logBootstrap("connectivity_sync", "start force=$force")
        when {
            // Without a cached config the full startup fetch runs. With one, the config is
            // refetched only when force is true.
            dependencies.appConfigRepository.cachedConfig() == null -> startupRouteResolverAction()
            force -> refreshConfig()
            else -> Unit
        }
        stateFlow.value = stateFlow.value.copy(isLoading = false, errorMessage = null, failureCode = null)
        logBootstrap("connectivity_sync", "success")
    }
}
