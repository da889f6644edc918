package com.elteto.app

import androidx.lifecycle.ViewModel
import com.elteto.core.model.HelpArticle
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.SystemClockSuspicion
import com.elteto.core.network.toBackendApiException
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AccountViewModel : ViewModel() {
    private data class PendingRead(
        val code: BootstrapFailureCode,
        val session: RequestSessionSnapshot,
    )

    private enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS,
    }

    private val dependencies: AccountDependencies
    private val mutableUiState: MutableStateFlow<AccountUiState>
    private var lastNoticeCode: String? = null
    /**
     * Long.MIN_VALUE means no notice has been raised yet, so suppression cannot apply.
     */
    private var lastNoticeAt = Long.MIN_VALUE
    private suspend fun safeAccountFailureMessage(
        failure: Throwable,
        requestSession: RequestSessionSnapshot? = null,
    ): String {
        requestSession?.let { requireCurrentWriteSession(it) }
        val code = classifyAccountFailure(failure)
        coroutineContext.ensureActive()
        // Classification can suspend, so the write session is checked again after it as well as
        // before.
        requestSession?.let { requireCurrentWriteSession(it) }
        return publishAccountFailure(code)
    }

    private suspend fun classifyAccountFailure(failure: Throwable): BootstrapFailureCode {
        // Cancellation is rethrown so that a cancelled request never becomes a failure notice.
        val failureCancellation = failure as? CancellationException
        if (failureCancellation != null) {
            throw failureCancellation
        }
        val apiFailure = failure.toBackendApiException()
        // An injected classifier takes precedence over all the built-in rules below.
        dependencies.networkFailureClassifier?.classify(apiFailure)?.let { return it }
        if (SystemClockSuspicion.isSuspected(apiFailure)) return BootstrapFailureCode.T1
        // Order matters: offline or limited network state wins over timeout or status code, and
        // 500..599 maps to S2.
        val code = when {
            dependencies.networkState.value == BootstrapNetworkState.OFFLINE -> BootstrapFailureCode.N1
            dependencies.networkState.value == BootstrapNetworkState.LIMITED -> BootstrapFailureCode.N2
            apiFailure is SocketTimeoutException -> BootstrapFailureCode.N4
            apiFailure is BackendApiException && apiFailure.statusCode in (500..599) -> BootstrapFailureCode.S2
            else -> BootstrapFailureCode.A1
        }
        return code
    }

    private fun publishAccountFailure(
        code: BootstrapFailureCode,
        automaticRecovery: Boolean = false,
    ): String {
        val notice = if (code == BootstrapFailureCode.S1) {
            NetworkFailureNotice(
                code = code.name,
                title = localized("Service maintenance","صيانة الخدمة","服务维护中","سرویس در حال نگهداری است","Hizmet bakımı"),
                message = localized("Please try again shortly.","حاول بعد قليل.","请稍后再试。","کمی بعد دوباره تلاش کنید.","Lütfen biraz sonra tekrar deneyin."),
                helpArticleId = HelpArticle.SERVICE_MAINTENANCE,
                showSystemTimeHelp = automaticRecovery,
            )
        } else {
            networkFailureNotice(code.name, mutableUiState.value.appLanguage, automaticRecovery = automaticRecovery)
                .copy(showSystemTimeHelp = automaticRecovery || code == BootstrapFailureCode.T1)
        }
        // Monotonic milliseconds, e.g. 12_000_000_000 ns gives 12_000 ms; wall-clock changes do
        // not affect the 10-second window.
        val now = System.nanoTime() / 1_000_000L
        // A notice with the same code that is no longer shown is not raised again within 10 seconds.
        val tooRecent = lastNoticeCode == code.name &&
            mutableUiState.value.networkNotice?.code != code.name &&
            lastNoticeAt != Long.MIN_VALUE &&
            now - lastNoticeAt < 10_000L
        if (!tooRecent) {
            mutableUiState.update { it.copy(networkNotice = notice) }
            lastNoticeCode = code.name
            lastNoticeAt = now
        }
        // The text is returned even when the notice itself was suppressed.
        return "${notice.title}。${notice.message}"
    }
}
