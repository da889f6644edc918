/*
 * Decides when, and with what message, to send the user back to login after the tracked email
 * changes. lastEmail remembers the last email acted on, so a repeated value does nothing. A null
 * resets lastEmail, which lets the same email trigger again later. The reason and a five-language
 * message come from preferences read at that moment, and then beginAuthFlow opens login.
 */
package app.session2

import app.auth2.AuthMode
import app.auth2.Localized
import app.main.beginAuthFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Opens the login flow with a notice once for each new email, but only while the home route is shown. */
class ReauthNoticeCollector(
    private val viewModel: AppContainer,
    private val emailState: ComposeState,
    private val lastEmail: ComposeState,
    private val authState: ComposeState,
    private val stateFlow: ComposeState,
    private val purchaseState: ComposeState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val value = emailState.value as String?
        if (value == null) {
            lastEmail.value = null
            return
        }
        // This returns before lastEmail is updated. As a result, a later call with the same email
        // while the home route is shown still proceeds.
        if (value == lastEmail.value || authState.value != NavigationRouteHome) return
        lastEmail.value = value
        // first() reads the current value of each preference flow and then stops collecting.
        val confirmedEmail = viewModel.appPreferences.confirmedEmailFlow.first()
        val reauthReason = viewModel.appPreferences.reauthReasonFlow.first()
        // A confirmed email that is null or blank counts as absent.
        val base = if (!confirmedEmail.isNullOrBlank()) {
            confirmedEmail
        } else {
            null
        }
        // A present confirmed email is passed as the reason. Otherwise the stored reauth reason is
        // used, and it may be null.
        val reason = base ?: reauthReason
        // A confirmed email selects the other-device message. Without one, the reason
        // session_expired selects the expiry message, and any other reason, including null, gets
        // the linked-account message.
        val bilingual = if (base != null) {
            Localized(
                "This email was confirmed on another device. Please sign in again.",
                "تم تأكيد هذا البريد الإلكتروني على جهاز آخر. يرجى تسجيل الدخول مرة أخرى.",
                "该邮箱已在其他设备登录确认，请重新登录",
                "این ایمیل در دستگاه دیگری تأیید شده است. لطفاً دوباره وارد شوید.",
                "Bu e-posta başka bir cihazda onaylandı. Lütfen tekrar giriş yapın."
            )
        } else if (reauthReason == "session_expired") {
            Localized(
                "Your session has expired. Please sign in again.",
                "انتهت صلاحية تسجيل دخولك. يرجى تسجيل الدخول مرة أخرى.",
                "登录已过期，请重新登录。",
                "نشست شما منقضی شده است. لطفاً دوباره وارد شوید.",
                "Oturumunuzun süresi doldu. Lütfen tekrar giriş yapın."
            )
        } else {
            Localized(
                "This device is linked to an email account. Sign in with an email code to continue.",
                "هذا الجهاز مرتبط بحساب بريد إلكتروني. سجّل الدخول برمز البريد للمتابعة.",
                "此设备已关联邮箱账号，请使用邮箱验证码登录后继续。",
                "این دستگاه به یک حساب ایمیل متصل است. برای ادامه با کد ایمیل وارد شوید.",
                "Bu cihaz bir e-posta hesabına bağlı. Devam etmek için e-posta koduyla giriş yapın.",
            )
        }
        // Login opens in LOGIN mode with home as the route. The chosen reason and message are
        // passed along.
        beginAuthFlow(
            stateFlow, purchaseState, authState,
            AuthMode.LOGIN, NavigationRouteHome, null, reason, bilingual
        )
    }
}
