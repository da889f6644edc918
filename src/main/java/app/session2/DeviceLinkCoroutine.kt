/*
 * Links this device to the account and mirrors the attempt in state. Loading is turned on and any
 * old error cleared, then dependencies.linkDevice runs. A failure becomes an error message, and
 * loading is turned off at the end. AuthError failures leave error null, and cancellation resets
 * loading before being rethrown.
 */
package app.session2

import app.auth.AuthError
import kotlin.coroutines.cancellation.CancellationException

suspend fun AccountOwner.deviceLinkCoroutine() {
    state.value = state.value.copy(
        isLoading = true,
        error = null
    )
    // runCatching also catches CancellationException, which is why that case is checked first.
    val failure = runCatching { dependencies.linkDevice() }.exceptionOrNull()
    if (failure is CancellationException) {
        state.value = state.value.copy(isLoading = false)
        throw failure
    }
    if (failure != null && failure !is AuthError) {
        // Matches either spelling, ignoring case. A conflict shows the fixed localized text
        // instead of describeError's output.
        val isOwnerConflict = failure.message?.contains("device_owner_conflict", true) == true
                || failure.message?.contains("device owner conflict", true) == true
        val message = if (isOwnerConflict) null else describeError(failure, null)
        state.value = state.value.copy(
            error = if (isOwnerConflict) {
                localizedText(
                    "This device is already linked to another account. Delete that account first or use another device.",
                    "هذا الجهاز مرتبط بحساب آخر. احذف ذلك الحساب أولًا أو استخدم جهازًا آخر.",
                    "此设备已绑定其他账号，请先删除账户或使用其他设备",
                    "این دستگاه به حساب دیگری متصل است. ابتدا آن حساب را حذف کن یا از دستگاه دیگری استفاده کن.",
                    "Bu cihaz başka bir hesaba bağlı. Önce o hesabı silin veya başka bir cihaz kullanın."
                )
            } else {
                message
            }
        )
    }
    state.value = state.value.copy(
        isLoading = false
    )
}
