/*
 * Builds the startup screen state and its small helpers. pickLocalizedMessage chooses one of five
 * fixed translations from a language override or the device locale, and both state builders use it
 * for their status lines. bootstrapBlockedState returns the privacy or onboarding gate state,
 * while homeBootstrapState first derives session-specific fields into a BootstrapResolvedHomeState
 * and then copies them into a HOME state. runSuspendCatching orders a config check before an
 * online check so that a config failure never blocks the online result.
 */
package app.update

import android.util.Log
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import app.bootstrap.BootstrapDestination
import app.bootstrap.BootstrapResolvedHomeState
import app.bootstrap.BootstrapUiState
import app.bootstrap.ConfigThenServersResult
import app.bootstrap.OnlineCheckTask
import app.bootstrap.UpdateRequiredCheck
import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState
import java.util.Locale
import java.util.concurrent.CancellationException

internal fun logBootstrap(event: String, detail: String) {
    // Writes one info line under a fixed tag, e.g. event "start" with detail "x" logs
    // "bootstrap.start x".
    Log.i("EltetoBootstrap", "bootstrap.$event $detail")
}

internal fun sessionStateLabel(sessionState: AccountSource): String {
    // There is no else branch, so adding an AccountSource subtype makes this when fail to compile
    // until a label is added.
    return when (sessionState) {
        LoggedOutState -> "logged_out"
        is Guest -> "guest"
        is Authenticated -> "authenticated"
    }
}

internal fun pickLocalizedMessage(
    languageOverride: String?,
    en: String,
    ar: String,
    zh: String,
    fa: String,
    tr: String
): String {
    // A null override or the literal "system" falls back to the device locale's tag. Lowercasing
    // with Locale.US keeps the result independent of the device locale's case rules.
    val tag = if (languageOverride == null || languageOverride == "system") {
        Locale.getDefault().toLanguageTag()
    } else {
        languageOverride
    }.lowercase(Locale.US)
    // Matching is by prefix in this order, so "zh-Hans-CN" gives zh, "fa-IR" gives fa, and any tag
    // not matched, such as "de-DE", gives English.
    return when {
        tag.startsWith("ar") -> ar
        tag.startsWith("fa") -> fa
        tag.startsWith("zh") -> zh
        tag.startsWith("tr") -> tr
        else -> en
    }
}

internal fun Modifier.clipWithShape(shape: Shape): Modifier =
    graphicsLayer(shape = shape, clip = true)

/**
 * No shape is passed, so the layer clips to graphicsLayer's default shape.
 */
internal fun Modifier.clipWithoutShape(): Modifier =
    graphicsLayer(clip = true)

// Runs the config check, keeping any non-cancellation failure, then always runs the online check.
internal suspend fun <T> runSuspendCatching(
    updateRequiredCheck: UpdateRequiredCheck,
    onlineCheckTask: OnlineCheckTask
): ConfigThenServersResult<T> {
    // A config failure is kept as a value rather than thrown. CancellationException is rethrown so
    // that coroutine cancellation still stops the caller.
    val configFailure: Throwable? = try {
        updateRequiredCheck()
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e
    }
    // Runs even when the config check failed. Its own exceptions are not caught here.
    val value = onlineCheckTask()
    return ConfigThenServersResult(value, configFailure)
}

internal fun bootstrapBlockedState(
    languageOverride: String?,
    privacyAccepted: Boolean
): BootstrapUiState {
    // Privacy is checked first, so a user who has not accepted it sees PRIVACY and never
    // ONBOARDING.
    if (!privacyAccepted) {
        return BootstrapUiState(
            destination = BootstrapDestination.PRIVACY,
            statusLine = pickLocalizedMessage(
                languageOverride,
                en = "Privacy consent required",
                ar = "مطلوب قبول الخصوصية",
                zh = "需要先同意隐私条款",
                fa = "نیاز به پذیرش حریم خصوصی است",
                tr = "Gizlilik onayı gerekli"
            ),
            sessionSummary = "not-initialized",
            serverCount = 0,
            errorMessage = null
        )
    }
    // Reached only after privacy is accepted. This function does not check onboarding itself and
    // assumes the caller already knows startup is blocked.
    return BootstrapUiState(
        destination = BootstrapDestination.ONBOARDING,
        statusLine = pickLocalizedMessage(
            languageOverride,
            en = "Onboarding required",
            ar = "يتطلب الإعداد الأولي",
            zh = "需要先完成引导",
            fa = "نیاز به تکمیل ورود اولیه است",
            tr = "Karşılama akışı gerekli"
        ),
        sessionSummary = "not-initialized",
        serverCount = 0,
        errorMessage = null
    )
}

internal fun homeBootstrapState(
    languageOverride: String?,
    sessionState: AccountSource,
    serverCount: Int
): BootstrapUiState {
    // The session summary differs by case: logged out gives "guest_bootstrap_pending", a guest
    // gives the first 8 characters of deviceId ("abcdef123456" becomes "guest:abcdef12"), and an
    // authenticated user shows the email, or the userId when the email is blank.
    val resolved = when (sessionState) {
        LoggedOutState -> BootstrapResolvedHomeState(
            statusLine = when {
                // Only a count of exactly 0 gets the plain message. Every other count gets the
                // cached-data wording.
                serverCount == 0 -> pickLocalizedMessage(
                    languageOverride,
                    en = "Opening main app while guest session initializes",
                    ar = "جارٍ فتح التطبيق الرئيسي بينما يتم تجهيز جلسة الضيف",
                    zh = "正在打开主应用，同时初始化访客会话",
                    fa = "در حال باز کردن برنامه اصلی هم‌زمان با آماده‌سازی نشست مهمان",
                    tr = "Misafir oturumu hazırlanırken ana uygulama açılıyor"
                )
                else -> pickLocalizedMessage(
                    languageOverride,
                    en = "Opening main app with cached data while guest session initializes",
                    ar = "جارٍ فتح التطبيق الرئيسي بالبيانات المؤقتة بينما يتم تجهيز جلسة الضيف",
                    zh = "正在使用缓存数据打开主应用，同时初始化访客会话",
                    fa = "در حال باز کردن برنامه اصلی با داده‌های کش هم‌زمان با آماده‌سازی نشست مهمان",
                    tr = "Misafir oturumu hazırlanırken ana uygulama önbellek verileriyle açılıyor"
                )
            },
            serverCount = serverCount,
            sessionSummary = "guest_bootstrap_pending"
        )
        is Guest -> BootstrapResolvedHomeState(
            statusLine = pickLocalizedMessage(
                languageOverride,
                en = "Bootstrap ready",
                ar = "اكتمل التمهيد",
                zh = "启动准备完成",
                fa = "راه‌اندازی آماده است",
                tr = "Başlatma hazır"
            ),
            serverCount = serverCount,
            sessionSummary = "guest:${sessionState.deviceId.take(8)}"
        )
        is Authenticated -> BootstrapResolvedHomeState(
            statusLine = pickLocalizedMessage(
                languageOverride,
                en = "Bootstrap ready",
                ar = "اكتمل التمهيد",
                zh = "启动准备完成",
                fa = "راه‌اندازی آماده است",
                tr = "Başlatma hazır"
            ),
            serverCount = serverCount,
            sessionSummary = "user:${sessionState.email.ifBlank { sessionState.userId }}"
        )
    }
    // errorMessage is never set in the branches above, so it carries BootstrapResolvedHomeState's
    // default value.
    return BootstrapUiState(
        destination = BootstrapDestination.HOME,
        statusLine = resolved.statusLine,
        sessionSummary = resolved.sessionSummary,
        serverCount = resolved.serverCount,
        errorMessage = resolved.errorMessage
    )
}
