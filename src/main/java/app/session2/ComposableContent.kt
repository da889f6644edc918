/*
 * Renders small pieces of the session screens: confirm controls for dedicated-server actions,
 * diagnostics upload and retry buttons, a lifetime-purchase notice, a routing reapply card, a
 * stop-failed banner and action buttons for notifications and promos. Each composable reads the
 * state or arguments it is given, picks localized text with appStringValues or selectByLanguage,
 * and passes taps to a view model, a controller or a callback. None of them keeps state of its
 * own. Text read through a State's value is read during composition, so it follows updates to that
 * state.
 */
package app.session2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.fallback.AppColors
import app.model.AppNotification
import app.update.DiagnosticsCopyButton
import app.session2.PromoConnectionController
import app.vpn.control.PromoConnectionLabels

@Composable
internal fun SessionDedicatedConfirmButton(
    action: ServerAction,
    viewModel: DedicatedServerViewModel
) {
    // The tap runs whatever action the view model has pending. The action argument here only
    // chooses the label, so button and body must be given the same action to match what is
    // confirmed.
    TextButton(
        onClick = viewModel::confirmPending,
        modifier = Modifier.testTag("elteto.dedicated.confirm_action")
    ) {
        DedicatedConfirmButtonLabel(action)
    }
}

@Composable
internal fun SessionDedicatedConfirmBody(
    action: ServerAction,
    state: State<DedicatedUiState>
) {
    // Only DELETE gets the release warning. Every other ServerAction falls to the IP-change text.
    val text = if (action == ServerAction.DELETE) {
        appStringValues(
            "The server and its IP will be released and can't be restored. You can create a new one afterwards if the trial is still on.",
            "سيتم تحرير الخادم وعنوان IP ولا يمكن استعادتهما. يمكنك إنشاء خادم جديد إذا كانت التجربة مستمرة.",
            "服务器和 IP 会被回收且无法恢复；限免期间可以重新创建。",
            "سرور و IP آن آزاد می‌شوند و قابل بازگشت نیستند. اگر دوره آزمایشی ادامه دارد می‌توانید دوباره بسازید.",
            "Sunucu ve IP'si serbest bırakılır, geri alınamaz. Deneme sürüyorsa yenisini oluşturabilirsiniz."
        )
    } else {
        // A missing node and a missing count both show as 0. For example, while the node has not
        // loaded the text reads "Changes left: 0.", not an empty value.
        val changesLeft = state.value.node?.ipChangesRemaining ?: 0
        appStringValues(
            "Your node gets a new IP and will reconnect. Changes left: " + changesLeft + ".",
            "سيحصل خادمك على IP جديد. المرات المتبقية: " + changesLeft + ".",
            "节点会更换为新的 IP，期间短暂不可用。剩余次数：" + changesLeft + "。",
            "سرور شما IP جدید می‌گیرد. دفعات باقی‌مانده: " + changesLeft + ".",
            "Sunucunuz yeni bir IP alır. Kalan hak: " + changesLeft + "."
        )
    }
    Text(text)
}

@Composable
internal fun SessionDiagnosticsActions(
    state: ActionState,
    onClick: () -> Unit
) {
    // Branches are tested in order and the first match wins. Idle and ready states offer upload. A
    // success shows a copy button for its code. FeedbackSent shows one only when it carries a
    // code. Any state not listed here shows nothing at all.
    when (state) {
        is IdleState, is ReadyState -> TextButton(
            onClick = onClick,
            modifier = Modifier.testTag("elteto.diagnostics.upload"),
            content = DiagnosticsButtonLabels.upload
        )

        is SucceededResult -> DiagnosticsCopyButton(state.code)
        is FeedbackSent -> state.code?.let { DiagnosticsCopyButton(it) }
        // No retry is offered while the service is rate limiting
        is FeedbackLogFailed -> if (state.reason != ErrorReason2.RATE_LIMITED) {
            TextButton(
                onClick = onClick,
                modifier = Modifier.testTag("elteto.diagnostics.retry"),
                content = DiagnosticsButtonLabels.retry
            )
        }

        is FailedState -> if (state.reason != ErrorReason2.RATE_LIMITED) {
            TextButton(
                onClick = onClick,
                modifier = Modifier.testTag("elteto.diagnostics.retry"),
                content = DiagnosticsButtonLabels.retryFailed
            )
        }

        else -> {}
    }
}

@Composable
internal fun SessionLifetimePromptText(
    prompt: SubscriptionType,
    language: SettingsContext
) {
    // Because the when is used as a value, it must cover every SubscriptionType, so GOOGLE and
    // CARD are the only cases. The language comes in as an argument here instead of being read by
    // the helper.
    val text = when (prompt) {
        SubscriptionType.GOOGLE -> selectByLanguage(
            language,
            "Your Google Play subscription will not be cancelled automatically. After buying Lifetime, please cancel it in Google Play.",
            "لن يتم إلغاء اشتراكك في Google Play تلقائيًا. بعد شراء الخطة مدى الحياة، يرجى إلغاؤه من Google Play.",
            "你在 Google Play 的订阅不会自动取消，购买终身后请到 Google Play 取消订阅",
            "اشتراک شما در Google Play خودکار لغو نمی‌شود. پس از خرید طرح مادام‌العمر، آن را در Google Play لغو کنید.",
            "Google Play aboneliğiniz otomatik olarak iptal edilmez. Ömür boyu planı aldıktan sonra Google Play'den iptal edin."
        )

        SubscriptionType.CARD -> selectByLanguage(
            language,
            "After you buy Lifetime, your current card subscription will stop renewing at the end of this period. You won't be charged again.",
            "بعد شراء الخطة مدى الحياة، سيتوقف تجديد اشتراك البطاقة الحالي في نهاية هذه الفترة ولن يتم الخصم مرة أخرى.",
            "购买终身后，现有银行卡订阅会在本期结束后停止续费，不会再扣款",
            "پس از خرید طرح مادام‌العمر، اشتراک کارت فعلی در پایان این دوره تمدید نمی‌شود و دیگر برداشتی انجام نمی‌شود.",
            "Ömür boyu planı aldıktan sonra mevcut kart aboneliğiniz bu dönemin sonunda yenilenmez ve tekrar ücret alınmaz."
        )
    }
    Text(
        text = text,
        modifier = Modifier.testTag("elteto.direct.lifetime.prompt")
    )
}

@Composable
internal fun SessionRoutingReapplyCard(
    state: State<HomeUiState>,
    viewModel: HomeViewModel
) {
    Column {
        // The disabled-pending case takes priority over any apply error. The template name is put
        // in the text only when it is present and not blank. Both null and "  " fall back to the
        // wording without a name.
        val reason: String? = if (state.value.routingDisabledPending) {
            val template: String? =
                state.value.appliedRoutingTemplateName?.takeIf { !it.isBlank() }
            if (template != null) appStringValues(
                "Rules mode is currently unavailable (turned off by the service). This connection is still running with rules ($template); reconnect to switch to Global.",
                "وضع القواعد غير متاح حاليًا (أوقفته الخدمة). لا يزال هذا الاتصال يعمل بالقواعد ($template)؛ أعد الاتصال للتحويل إلى الوضع العام.",
                "规则模式当前不可用（服务端已关闭）。当前连接实际仍按规则（$template）运行，重新连接后按全局模式生效。",
                "حالت قوانین در حال حاضر در دسترس نیست (سرویس آن را خاموش کرده است). این اتصال هنوز با قوانین ($template) کار می‌کند؛ برای رفتن به حالت سراسری دوباره وصل شوید.",
                "Kural modu şu anda kullanılamıyor (hizmet tarafından kapatıldı). Bu bağlantı hâlâ kurallarla ($template) çalışıyor; Genel moda geçmek için yeniden bağlanın."
            )
            else appStringValues(
                "Rules mode is currently unavailable (turned off by the service). This connection is still running with rules; reconnect to switch to Global.",
                "وضع القواعد غير متاح حاليًا (أوقفته الخدمة). لا يزال هذا الاتصال يعمل بالقواعد؛ أعد الاتصال للتحويل إلى الوضع العام.",
                "规则模式当前不可用（服务端已关闭）。当前连接实际仍按规则运行，重新连接后按全局模式生效。",
                "حالت قوانین در حال حاضر در دسترس نیست (سرویس آن را خاموش کرده است). این اتصال هنوز با قوانین کار می‌کند؛ برای رفتن به حالت سراسری دوباره وصل شوید.",
                "Kural modu şu anda kullanılamıyor (hizmet tarafından kapatıldı). Bu bağlantı hâlâ kurallarla çalışıyor; Genel moda geçmek için yeniden bağlanın."
            )
        } else {
            val status = state.value.routingApplyStatus
            val message = state.value.errorMessage
            // Only a failed apply with a non-blank message shows a reason
            if (message == null || status != NetworkMonitor.FAILED || message.isBlank()) null else message
        }
        if (reason != null) {
            Text(
                text = reason,
                modifier = Modifier
                    .testTag("elteto.home.routing.reapply.reason")
                    .padding(start = 14.dp, top = 10.dp, end = 14.dp),
                color = AppColors.reasonText,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The label follows the same priority as the reason: disabled pending first, then
        // UNAPPLIED, and every other status gets the "Reconnect failed" wording. A tap calls
        // reapplyRouting in all three cases. clickable comes before padding in the modifier chain,
        // so the padded area around the text also responds to taps.
        Text(
            text = if (state.value.routingDisabledPending)
                appStringValues(
                    "Reconnect to apply",
                    "أعد الاتصال للتطبيق",
                    "重新连接以应用",
                    "برای اعمال دوباره وصل شوید",
                    "Uygulamak için yeniden bağlanın"
                )
            else if (state.value.routingApplyStatus == NetworkMonitor.UNAPPLIED)
                appStringValues(
                    "Routing rules are not applied. Reconnect to apply.",
                    "لم تُطبّق قواعد التوجيه. أعد الاتصال لتطبيقها.",
                    "规则未应用，重新连接后生效",
                    "قوانین مسیریابی اعمال نشده‌اند. برای اعمال، دوباره وصل شوید.",
                    "Yönlendirme kuralları uygulanmadı. Uygulamak için yeniden bağlanın."
                )
            else
                appStringValues(
                    "Reconnect failed. Tap to try again.",
                    "فشل إعادة الاتصال. انقر للمحاولة مرة أخرى.",
                    "重新连接失败，点此重试",
                    "اتصال دوباره ناموفق بود. برای تلاش دوباره ضربه بزنید.",
                    "Yeniden bağlantı başarısız. Tekrar denemek için dokunun."
                ),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = viewModel::reapplyRouting)
                .testTag("elteto.home.routing.reapply")
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = AppColors.accent,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
internal fun SessionNotificationActionButton(
    controller: ReconnectController,
    notification: AppNotification
) {
    // The notification is captured in the lambda, so the controller learns which notification the
    // tap belongs to.
    TextButton(
        onClick = { controller.onNotificationAction(notification) },
        content = ReconnectButtonLabels.action
    )
}

@Composable
internal fun SessionStopFailedBanner(
    language: SettingsContext,
    onDismiss: () -> Unit
) {
    // CenterVertically lines up the message and the dismiss button when the message wraps onto
    // several lines.
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the message all the width the button leaves free, so the dismiss button
        // stays at the end of the row.
        Text(
            text = selectByLanguage(
                language,
                "Could not disconnect VPN. Please try again.",
                "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                "断开失败，请重试",
                "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin."
            ),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // Dismissing only calls onDismiss. Whether the banner goes away depends on the caller, and
        // no retry is started from here.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.testTag("elteto.session.stop_failed.dismiss")
        ) {
            StopFailedDismissLabel(language)
        }
    }
}

@Composable
internal fun SessionPromoActionButton(
    controller: PromoConnectionController,
    onAction: (PromoConnectionController) -> Unit
) {
    // The controller is handed back through the callback, so the caller decides what the promo
    // action does.
    TextButton(
        onClick = { onAction(controller) },
        content = PromoConnectionLabels.action
    )
}
