package com.elteto.feature.bootstrap

import android.util.Log
import com.elteto.core.common.AppResult
import com.elteto.core.model.SessionState
import java.util.Locale
import java.util.concurrent.CancellationException

private const val TAG = "EltetoBootstrap"

/**
 * Refreshes app config first, then servers. A config failure is captured rather than thrown, so
 * the server refresh still runs after it. Exceptions from refreshServers are not caught and reach
 * the caller.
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
 * Summary shown in the bootstrap state. A guest is cut to the first 8 characters of deviceId, and
 * shorter ids are kept whole.
 */
private fun SessionState.toSummary(): String {
    return when (this) {
        SessionState.LoggedOut -> "logged_out"
        is SessionState.Guest -> "guest:${deviceId.take(8)}"
        is SessionState.Authenticated -> {
            // A blank email falls back to userId, so the summary is never just "user:".
            val identity = email.ifBlank { userId }
            "user:$identity"
        }
    }
}

/**
 * Gives only the session kind, with no device id, email or user id, so it can go into log lines.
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

internal fun resolveBootstrapPreflightState(
    appLanguageValue: String?,
    privacyAccepted: Boolean,
    onboardingCompleted: Boolean,
): BootstrapUiState {
    // Privacy is checked before onboarding, so when both are missing the destination is PRIVACY.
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

internal fun resolveBootstrapHomeState(
    appLanguageValue: String?,
    sessionState: SessionState,
    cachedServerCount: Int,
    refreshResult: AppResult<List<Any>>? = null,
): BootstrapResolvedHomeState {
    // LoggedOut returns early and ignores refreshResult. The count is always the cached one while
    // the guest session is still being set up.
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

    // A null result means no refresh was attempted, so the cached count is kept.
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
 * Builds the HOME state from cached data alone, because no refreshResult is passed and the Failure
 * branch cannot be reached.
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
 * Always passes "system", so the text follows the device locale whatever the app setting is.
 */
private fun bootstrapSystemText(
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
        // Lowercasing with Locale.US keeps the prefix checks below from depending on the device's
        // own casing rules.
        appLanguageValue.lowercase(Locale.US)
    } else {
        Locale.getDefault().toLanguageTag().lowercase(Locale.US)
    }
    // Tags are matched by prefix, so a regional tag such as "fa-ir" or "zh-hant-tw" picks its base
    // language. Anything unmatched falls back to English.
    return when {
        languageTag.startsWith("ar") -> arabic
        languageTag.startsWith("fa") -> persian
        languageTag.startsWith("zh") -> chinese
        languageTag.startsWith("tr") -> turkish
        else -> english
    }
}
