/*
 * Renders one screen body for each stage of a diagnostic log upload or a feedback submission,
 * chosen entirely by the ActionState passed in. The composable holds no state of its own. The
 * caller moves the state forward and recomposes, and this code only maps each state to a title, a
 * body and, for the two states that ask for consent, an Upload button wired to onConfirm. Every
 * fixed string goes through LocalizedStrings.localizedText with five translations in a fixed
 * language order. Nodes are test-tagged so UI tests can tell which stage is on screen.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/**
 * Diagnostic log upload and feedback content: the confirm text explains what is
 * sent and the 30-day deletion, then progress, then the diagnostic code to give
 * support, or the reason the upload failed. Copy in English, Arabic, Chinese,
 * Persian and Turkish.
 */
@Composable
fun DiagnosticUploadScreen(
    state: ActionState,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The title splits on the two feedback states, and every other state shows the upload title,
    // including states with no body branch below. Back navigation is passed straight to onDismiss,
    // so leaving the screen never calls onConfirm.
    PrivacyActionScaffold(
        title = {
            Text(
                if (state is FeedbackSent || state is FeedbackLogFailed) {
                    // Arguments run English, Arabic, Chinese, Persian, Turkish, the same order
                    // used in every localizedText call in this file, so a new string must keep
                    // that order.
                    LocalizedStrings.localizedText(
                        "Send Feedback",
                        "إرسال ملاحظات",
                        "发送反馈",
                        "ارسال بازخورد",
                        "Geri Bildirim Gönder",
                    )
                } else {
                    // Shown for every state except FeedbackSent and FeedbackLogFailed, including
                    // Uploading and the upload result states.
                    LocalizedStrings.localizedText(
                        "Upload Diagnostic Logs",
                        "رفع سجلات التشخيص",
                        "上传诊断日志",
                        "بارگذاری لاگ‌های تشخیصی",
                        "Tanı Günlüklerini Yükle",
                    )
                },
                color = AppColors.TextPrimary,
            )
        },
        onBack = onDismiss,
    ) {
        // Children are 12.dp apart, which also separates the message text from the Upload button
        // added after the when block.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Branches are matched with is checks, so a state that matches none of them falls to
            // the else branch and gets an empty body, leaving only the title and the back action.
            when (state) {
                is ConfirmEvent -> {
                    // Consent text for a user-started upload. It is followed by the Upload button,
                    // because ConfirmEvent is one of the two states that show it.
                    Text(
                        LocalizedStrings.localizedText(
                            "We'll send this device's app and VPN logs from the last 7 days, with accounts, IPs and payment links removed, so support can look into your problem. Logs are deleted after 30 days.",
                            "سنرسل سجلات التطبيق وVPN لهذا الجهاز لآخر 7 أيام بعد إزالة الحسابات وعناوين IP وروابط الدفع، ليتمكن الدعم من فحص مشكلتك. تُحذف السجلات بعد 30 يومًا.",
                            "将发送本机最近 7 天的 App 与 VPN 日志（已去除账号、IP 和付款链接），仅用于客服排查你的问题，30 天后删除。",
                            "لاگ‌های برنامه و VPN این دستگاه در ۷ روز گذشته، با حذف حساب‌ها، IPها و لینک‌های پرداخت، برای بررسی مشکل شما به پشتیبانی ارسال می‌شود. لاگ‌ها پس از ۳۰ روز حذف می‌شوند.",
                            "Destek ekibinin sorununuzu incelemesi için bu cihazın son 7 günlük uygulama ve VPN günlüklerini hesaplar, IP'ler ve ödeme bağlantıları kaldırılmış olarak göndereceğiz. Günlükler 30 gün sonra silinir.",
                        ),
                        modifier = Modifier.testTag("elteto.diagnostics.confirm"),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                is Uploading ->
                    Row(
                        modifier = Modifier.testTag("elteto.diagnostics.uploading"),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No progress value is passed, so the indicator spins indeterminately; it
                        // only signals that the upload is running, not how far along it is.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = AppColors.Accent,
                            strokeWidth = 2.dp,
                        )
                        // The label sits to the right of the spinner and is centred on it by the
                        // Row's vertical alignment.
                        Text(
                            LocalizedStrings.localizedText(
                                "Uploading…",
                                "جارٍ الرفع…",
                                "正在上传…",
                                "در حال بارگذاری…",
                                "Yükleniyor…",
                            ),
                            color = AppColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                is SucceededResult -> {
                    // This lead-in line has no test tag, so tests that need the code must target
                    // the tagged code Text below it.
                    Text(
                        LocalizedStrings.localizedText(
                            "Uploaded. Send this diagnostic code to support:",
                            "تم الرفع. أرسل رمز التشخيص هذا إلى الدعم:",
                            "上传成功。请把以下诊断码发给客服：",
                            "بارگذاری شد. این کد تشخیصی را برای پشتیبانی بفرستید:",
                            "Yüklendi. Bu tanı kodunu desteğe gönderin:",
                        ),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The code sits in its own Text under the "elteto.diagnostics.code" tag, which
                    // FeedbackSent reuses, so a lookup by that tag finds the code in either state.
                    Text(
                        state.code,
                        modifier = Modifier.testTag("elteto.diagnostics.code"),
                        color = AppColors.TextPrimary,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                    )
                }

                is FailedState ->
                    Text(
                        // Reason order: too large, rate limited, other failure.
                        when (state.reason.ordinal) {
                            // The branch is picked by the reason's declaration position in
                            // UploadFailureReason: position 0 gives this size message, 1 the daily
                            // limit message and 2 the general message. Any reason declared after
                            // those three throws NoWhenBranchMatchedException during composition.
                            // Reordering the enum constants changes which message each reason
                            // gets.
                            0 -> LocalizedStrings.localizedText(
                                "The logs are too large to upload. Please try again later.",
                                "السجلات أكبر من أن تُرفع. يُرجى المحاولة لاحقًا.",
                                "日志过大，暂时无法上传，请稍后再试。",
                                "لاگ‌ها برای بارگذاری بیش از حد بزرگ هستند. لطفاً بعداً تلاش کنید.",
                                "Günlükler yüklenemeyecek kadar büyük. Lütfen daha sonra tekrar deneyin.",
                            )
                            // For example, a reason whose ordinal is 1 lands here and shows the
                            // try-tomorrow wording.
                            1 -> LocalizedStrings.localizedText(
                                "You've reached today's upload limit. Please try again tomorrow.",
                                "بلغت حد الرفع لهذا اليوم. يُرجى المحاولة غدًا.",
                                "今天的上传次数已用完，请明天再试。",
                                "به سقف بارگذاری امروز رسیدید. لطفاً فردا دوباره تلاش کنید.",
                                "Bugünkü yükleme sınırına ulaştınız. Lütfen yarın tekrar deneyin.",
                            )
                            // Position 2 is the last mapped position and gives the general failure
                            // wording that asks the user to retry.
                            2 -> LocalizedStrings.localizedText(
                                "Upload failed. Your logs are kept on this device; please try again.",
                                "فشل الرفع. سجلاتك محفوظة على هذا الجهاز؛ يُرجى المحاولة مرة أخرى.",
                                "上传失败。日志仍保存在本机，请重试。",
                                "بارگذاری ناموفق بود. لاگ‌ها روی این دستگاه حفظ شده‌اند؛ لطفاً دوباره تلاش کنید.",
                                "Yükleme başarısız. Günlükleriniz bu cihazda saklanıyor; lütfen tekrar deneyin.",
                            )
                            else -> throw NoWhenBranchMatchedException()
                        },
                        modifier = Modifier.testTag("elteto.diagnostics.failed"),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                is RequestPrompt ->
                    Text(
                        LocalizedStrings.localizedText(
                            "Our support team has asked for this device's diagnostic logs to look into your problem. Logs have accounts, IPs and payment links removed and are deleted after 30 days. Upload them?",
                            "طلب فريق الدعم سجلات التشخيص لهذا الجهاز لفحص مشكلتك. تُزال من السجلات الحسابات وعناوين IP وروابط الدفع، وتُحذف بعد 30 يومًا. هل تريد رفعها؟",
                            "客服为排查你的问题，请求上传本机的诊断日志。日志已去除账号、IP 和付款链接，30 天后删除。是否同意上传？",
                            "تیم پشتیبانی برای بررسی مشکل شما لاگ‌های تشخیصی این دستگاه را درخواست کرده است. حساب‌ها، IPها و لینک‌های پرداخت از لاگ‌ها حذف می‌شوند و پس از ۳۰ روز پاک می‌شوند. بارگذاری شود؟",
                            "Destek ekibimiz sorununuzu incelemek için bu cihazın tanı günlüklerini istedi. Günlüklerden hesaplar, IP'ler ve ödeme bağlantıları kaldırılır ve 30 gün sonra silinir. Yüklensin mi?",
                        ),
                        modifier = Modifier.testTag("elteto.diagnostics.request"),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                is VerboseStarted ->
                    Text(
                        LocalizedStrings.localizedText(
                            "Thanks. Detailed logging is on for a while; the logs will be uploaded automatically when it ends.",
                            "شكرًا. تم تشغيل السجلات المفصلة لفترة، وستُرفع تلقائيًا عند انتهائها.",
                            "谢谢。已临时开启详细日志，结束后会自动上传。",
                            "سپاس. لاگ‌گیری دقیق برای مدتی روشن شد و پس از پایان، به‌طور خودکار بارگذاری می‌شود.",
                            "Teşekkürler. Ayrıntılı günlük bir süreliğine açıldı; bittiğinde günlükler otomatik olarak yüklenecek.",
                        ),
                        modifier = Modifier.testTag("elteto.diagnostics.verbose"),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                is FeedbackSent -> {
                    // Wording depends only on whether a code is present. A null code picks the
                    // feedback-only thanks. A non-null code picks the text ending in a colon,
                    // which is followed by the code Text below.
                    Text(
                        if (state.code == null) {
                            LocalizedStrings.localizedText(
                                "Thanks, your feedback has been sent.",
                                "شكرًا، تم إرسال ملاحظاتك.",
                                "谢谢，反馈已提交。",
                                "سپاس، بازخورد شما ارسال شد.",
                                "Teşekkürler, geri bildiriminiz gönderildi.",
                            )
                        } else {
                            LocalizedStrings.localizedText(
                                "Thanks, your feedback and logs have been sent. Diagnostic code:",
                                "شكرًا، تم إرسال ملاحظاتك والسجلات. رمز التشخيص:",
                                "谢谢，反馈和日志已提交。诊断码：",
                                "سپاس، بازخورد و لاگ‌ها ارسال شد. کد تشخیصی:",
                                "Teşekkürler, geri bildiriminiz ve günlükler gönderildi. Tanı kodu:",
                            )
                        },
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // With a null code no code Text is composed, so no node carries the
                    // "elteto.diagnostics.code" tag in that case.
                    state.code?.let {
                        // Styling matches the SucceededResult code Text, so the code looks the
                        // same in both flows, and a style change must be made in both places.
                        Text(
                            it,
                            modifier = Modifier.testTag("elteto.diagnostics.code"),
                            color = AppColors.TextPrimary,
                            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                }

                is FeedbackLogFailed -> {
                    // Unlike FailedState, this compares against the RATE_LIMITED constant rather
                    // than an ordinal. Only that reason gets the limit wording, every other reason
                    // gets the general log failure text, and no reason value can throw here.
                    Text(
                        if (state.reason == UploadFailureReason.RATE_LIMITED) {
                            LocalizedStrings.localizedText(
                                "Your feedback has been sent, but today's log upload limit has been reached.",
                                "تم إرسال ملاحظاتك، لكن تم بلوغ حد رفع السجلات لهذا اليوم.",
                                "反馈已提交，但今天的日志上传次数已用完。",
                                "بازخورد شما ارسال شد، اما سقف بارگذاری لاگ امروز پر شده است.",
                                "Geri bildiriminiz gönderildi ancak bugünkü günlük yükleme sınırına ulaşıldı.",
                            )
                        } else {
                            LocalizedStrings.localizedText(
                                "Your feedback has been sent, but the logs failed to upload.",
                                "تم إرسال ملاحظاتك، لكن فشل رفع السجلات.",
                                "反馈已提交，日志上传失败。",
                                "بازخورد شما ارسال شد، اما بارگذاری لاگ‌ها ناموفق بود.",
                                "Geri bildiriminiz gönderildi ancak günlükler yüklenemedi.",
                            )
                        },
                        modifier = Modifier.testTag("elteto.diagnostics.feedback_log_failed"),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                else -> Unit
            }
            // Only the two consent states get the Upload button. In every other state, including
            // Uploading and the result states, this screen offers no way to call onConfirm again.
            if (state is ConfirmEvent || state is RequestPrompt) {
                // ConfirmEvent and RequestPrompt share this one button and its test tag, so a test
                // confirms the same way in both flows.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.testTag("elteto.diagnostics.upload"),
                ) {
                    Text(
                        LocalizedStrings.localizedText(
                            "Upload",
                            "رفع",
                            "上传",
                            "بارگذاری",
                            "Yükle",
                        ),
                    )
                }
            }
        }
    }
}
