/*
 * Shows a Compose alert dialog for each visible DiagnosticsUploadState, choosing a title, a body,
 * a confirm action and a dismiss action from that state. The caller owns the state and the
 * callbacks that move it along. The dialog composes nothing for Hidden, FeedbackSubmitting and
 * FeedbackFailed. Every other state goes through parallel when blocks keyed on the same value.
 * While Uploading, back press, outside taps and the close button are all turned off, so the dialog
 * stays up until the caller changes state. States that carry a diagnostic code show it with a Copy
 * button, and each element has a test tag that UI automation can read as a resource id.
 */
package com.elteto.app

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.elteto.core.designsystem.EltetoColors

/**
 * The caller must map onConfirm to the right action for the current state, because it backs both
 * "Upload now" (Confirm, RequestPrompt) and "Retry" (Failed, FeedbackLogFailed). onDecline
 * defaults to onDismiss, so a caller that passes only onDismiss gets the same handling from "Don't
 * upload" and from a plain dismissal.
 */
@Composable
fun DiagnosticsUploadDialog(
    state: DiagnosticsUploadState,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onDecline: () -> Unit = onDismiss
) {
    // Returning before AlertDialog means these three states put no dialog on screen at all. The
    // matching branches in the body's when below exist only to cover every state and never run.
    if (state == DiagnosticsUploadState.Hidden ||
        state == DiagnosticsUploadState.FeedbackSubmitting ||
        state is DiagnosticsUploadState.FeedbackFailed) return

    // This one flag drives both the DialogProperties and the dismiss button. In the Uploading
    // state, back press and outside taps are ignored and the `!uploading` branch below is skipped.
    // The user then has no way to close the dialog, and a state change from the caller is the only
    // way out.
    val uploading = state is DiagnosticsUploadState.Uploading
    // The title picks "Send Feedback" only for FeedbackSent and FeedbackLogFailed. Every other
    // state that reaches this point (Confirm, Uploading, Succeeded, Failed, RequestPrompt,
    // VerboseStarted) gets the upload title. onDismissRequest is still wired during uploads, but
    // the disabled properties keep back press and outside taps from firing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.diagnosticsDialogTags().testTag("elteto.diagnostics.dialog"),
        properties = DialogProperties(
            dismissOnBackPress = !uploading,
            dismissOnClickOutside = !uploading
        ),
        title = {
            Text(
                text = when (state) {
                    is DiagnosticsUploadState.FeedbackSent,
                    is DiagnosticsUploadState.FeedbackLogFailed -> localizedString(
                        english = "Send Feedback",
                        arabic = "إرسال ملاحظات",
                        chinese = "发送反馈",
                        persian = "ارسال بازخورد",
                        turkish = "Geri Bildirim Gönder"
                    )
                    else -> localizedString(
                        english = "Upload Diagnostic Logs",
                        arabic = "رفع سجلات التشخيص",
                        chinese = "上传诊断日志",
                        persian = "بارگذاری لاگ‌های تشخیصی",
                        turkish = "Tanı Günlüklerini Yükle"
                    )
                },
                color = EltetoColors.TextPrimary
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each branch adds its content to the Column above, which places 12dp between
                // children. Succeeded and FeedbackSent add two Texts (message and code), so the
                // spacing separates them.
                when (state) {
                    is DiagnosticsUploadState.Confirm -> {
                        // The "elteto.diagnostics.confirm" tag is how automation tells the
                        // first-time consent prompt apart from the support-requested one, which
                        // uses "elteto.diagnostics.request".
                        Text(
                            text = localizedString(
                                english = "We'll send this device's app and VPN logs from the last 7 days, with accounts, IPs and payment links removed, so support can look into your problem. Logs are deleted after 30 days.",
                                arabic = "سنرسل سجلات التطبيق وVPN لهذا الجهاز لآخر 7 أيام بعد إزالة الحسابات وعناوين IP وروابط الدفع، ليتمكن الدعم من فحص مشكلتك. تُحذف السجلات بعد 30 يومًا.",
                                chinese = "将发送本机最近 7 天的 App 与 VPN 日志（已去除账号、IP 和付款链接），仅用于客服排查你的问题，30 天后删除。",
                                persian = "لاگ‌های برنامه و VPN این دستگاه در ۷ روز گذشته، با حذف حساب‌ها، IPها و لینک‌های پرداخت، برای بررسی مشکل شما به پشتیبانی ارسال می‌شود. لاگ‌ها پس از ۳۰ روز حذف می‌شوند.",
                                turkish = "Destek ekibinin sorununuzu incelemesi için bu cihazın son 7 günlük uygulama ve VPN günlüklerini hesaplar, IP'ler ve ödeme bağlantıları kaldırılmış olarak göndereceğiz. Günlükler 30 gün sonra silinir."
                            ),
                            modifier = Modifier.testTag("elteto.diagnostics.confirm"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is DiagnosticsUploadState.Uploading -> {
                        // The tag is on the Row rather than the Text, so a test that finds
                        // "elteto.diagnostics.uploading" gets both the spinner and the label as
                        // one node tree.
                        Row(
                            modifier = Modifier.testTag("elteto.diagnostics.uploading"),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // No progress value is passed, so the indicator is indeterminate and
                            // shows no percentage of the upload.
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp,
                                color = EltetoColors.AccentPrimary
                            )
                            Text(
                                text = localizedString(
                                    english = "Uploading…",
                                    arabic = "جارٍ الرفع…",
                                    chinese = "正在上传…",
                                    persian = "در حال بارگذاری…",
                                    turkish = "Yükleniyor…"
                                ),
                                color = EltetoColors.TextSecondary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                    is DiagnosticsUploadState.Succeeded -> {
                        // Succeeded always has a code to show. Its Copy button comes from the
                        // confirmButton slot below, not from this body.
                        Text(
                            text = localizedString(
                                english = "Uploaded. Send this diagnostic code to support:",
                                arabic = "تم الرفع. أرسل رمز التشخيص هذا إلى الدعم:",
                                chinese = "上传成功。请把以下诊断码发给客服：",
                                persian = "بارگذاری شد. این کد تشخیصی را برای پشتیبانی بفرستید:",
                                turkish = "Yüklendi. Bu tanı kodunu desteğe gönderin:"
                            ),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The same "elteto.diagnostics.code" tag is used for the code in
                        // FeedbackSent, so one test lookup reads the code in either state.
                        Text(
                            text = state.code,
                            modifier = Modifier.testTag("elteto.diagnostics.code"),
                            color = EltetoColors.TextPrimary,
                            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                    is DiagnosticsUploadState.Failed -> {
                        // This when is used as an expression with no else branch, so it must cover
                        // every DiagnosticsFailure value. Adding a reason will not compile until
                        // it gets a message here.
                        Text(
                            text = when (state.reason) {
                                // Rate limiting is the one reason whose message tells the user to
                                // wait until tomorrow. It is also the one reason for which no
                                // Retry button is shown below.
                                DiagnosticsFailure.RATE_LIMITED -> localizedString(
                                    english = "You've reached today's upload limit. Please try again tomorrow.",
                                    arabic = "بلغت حد الرفع لهذا اليوم. يُرجى المحاولة غدًا.",
                                    chinese = "今天的上传次数已用完，请明天再试。",
                                    persian = "به سقف بارگذاری امروز رسیدید. لطفاً فردا دوباره تلاش کنید.",
                                    turkish = "Bugünkü yükleme sınırına ulaştınız. Lütfen yarın tekrar deneyin."
                                )
                                // TOO_LARGE still gets a Retry button below, because the retry
                                // check excludes only RATE_LIMITED.
                                DiagnosticsFailure.TOO_LARGE -> localizedString(
                                    english = "The logs are too large to upload. Please try again later.",
                                    arabic = "السجلات أكبر من أن تُرفع. يُرجى المحاولة لاحقًا.",
                                    chinese = "日志过大，暂时无法上传，请稍后再试。",
                                    persian = "لاگ‌ها برای بارگذاری بیش از حد بزرگ هستند. لطفاً بعداً تلاش کنید.",
                                    turkish = "Günlükler yüklenemeyecek kadar büyük. Lütfen daha sonra tekrar deneyin."
                                )
                                // This message tells the user the logs are still on the device, so
                                // pressing Retry (onConfirm) is expected to try the upload again.
                                DiagnosticsFailure.RETRY_LATER -> localizedString(
                                    english = "Upload failed. Your logs are kept on this device; please try again.",
                                    arabic = "فشل الرفع. سجلاتك محفوظة على هذا الجهاز؛ يُرجى المحاولة مرة أخرى.",
                                    chinese = "上传失败。日志仍保存在本机，请重试。",
                                    persian = "بارگذاری ناموفق بود. لاگ‌ها روی این دستگاه حفظ شده‌اند؛ لطفاً دوباره تلاش کنید.",
                                    turkish = "Yükleme başarısız. Günlükleriniz bu cihazda saklanıyor; lütfen tekrar deneyin."
                                )
                            },
                            modifier = Modifier.testTag("elteto.diagnostics.failed"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is DiagnosticsUploadState.RequestPrompt -> {
                        // RequestPrompt is the only state whose dismiss button calls onDecline
                        // instead of onDismiss. Its confirm button calls the same onConfirm as the
                        // Confirm state.
                        Text(
                            text = localizedString(
                                english = "Our support team has asked for this device's diagnostic logs to look into your problem. Logs have accounts, IPs and payment links removed and are deleted after 30 days. Upload them?",
                                arabic = "طلب فريق الدعم سجلات التشخيص لهذا الجهاز لفحص مشكلتك. تُزال من السجلات الحسابات وعناوين IP وروابط الدفع، وتُحذف بعد 30 يومًا. هل تريد رفعها؟",
                                chinese = "客服为排查你的问题，请求上传本机的诊断日志。日志已去除账号、IP 和付款链接，30 天后删除。是否同意上传？",
                                persian = "تیم پشتیبانی برای بررسی مشکل شما لاگ‌های تشخیصی این دستگاه را درخواست کرده است. حساب‌ها، IPها و لینک‌های پرداخت از لاگ‌ها حذف می‌شوند و پس از ۳۰ روز پاک می‌شوند. بارگذاری شود؟",
                                turkish = "Destek ekibimiz sorununuzu incelemek için bu cihazın tanı günlüklerini istedi. Günlüklerden hesaplar, IP'ler ve ödeme bağlantıları kaldırılır ve 30 gün sonra silinir. Yüklensin mi?"
                            ),
                            modifier = Modifier.testTag("elteto.diagnostics.request"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is DiagnosticsUploadState.VerboseStarted -> {
                        // VerboseStarted gets no confirm button because it falls to `else -> Unit`
                        // in confirmButton. Its only action is the "Done" close button.
                        Text(
                            text = localizedString(
                                english = "Thanks. Detailed logging is on for a while; the logs will be uploaded automatically when it ends.",
                                arabic = "شكرًا. تم تشغيل السجلات المفصلة لفترة، وستُرفع تلقائيًا عند انتهائها.",
                                chinese = "谢谢。已临时开启详细日志，结束后会自动上传。",
                                persian = "سپاس. لاگ‌گیری دقیق برای مدتی روشن شد و پس از پایان، به‌طور خودکار بارگذاری می‌شود.",
                                turkish = "Teşekkürler. Ayrıntılı günlük bir süreliğine açıldı; bittiğinde günlükler otomatik olarak yüklenecek."
                            ),
                            modifier = Modifier.testTag("elteto.diagnostics.verbose"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    is DiagnosticsUploadState.FeedbackSent -> {
                        // A null code means only the feedback went out, so the dialog shows the
                        // short thank-you. A non-null code, for example "ABC123", switches to the
                        // message ending in "Diagnostic code:", shows the code below it and adds a
                        // Copy button in the confirm slot.
                        Text(
                            text = if (state.code == null) {
                                // This is the feedback-only message shown when state.code is null.
                                localizedString(
                                    english = "Thanks, your feedback has been sent.",
                                    arabic = "شكرًا، تم إرسال ملاحظاتك.",
                                    chinese = "谢谢，反馈已提交。",
                                    persian = "سپاس، بازخورد شما ارسال شد.",
                                    turkish = "Teşekkürler, geri bildiriminiz gönderildi."
                                )
                            } else {
                                // This message ends with a colon because the code Text below
                                // follows it directly.
                                localizedString(
                                    english = "Thanks, your feedback and logs have been sent. Diagnostic code:",
                                    arabic = "شكرًا، تم إرسال ملاحظاتك والسجلات. رمز التشخيص:",
                                    chinese = "谢谢，反馈和日志已提交。诊断码：",
                                    persian = "سپاس، بازخورد و لاگ‌ها ارسال شد. کد تشخیصی:",
                                    turkish = "Teşekkürler, geri bildiriminiz ve günlükler gönderildi. Tanı kodu:"
                                )
                            },
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The code line is composed only when there is a code, so the
                        // "elteto.diagnostics.code" tag exists in FeedbackSent only when logs were
                        // actually uploaded.
                        state.code?.let { code ->
                            Text(
                                text = code,
                                modifier = Modifier.testTag("elteto.diagnostics.code"),
                                color = EltetoColors.TextPrimary,
                                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold)
                            )
                        }
                    }
                    is DiagnosticsUploadState.FeedbackLogFailed -> {
                        // Only RATE_LIMITED gets its own wording here. TOO_LARGE and RETRY_LATER
                        // both show the generic "logs failed to upload" message, and both are
                        // offered Retry below.
                        Text(
                            text = if (state.reason == DiagnosticsFailure.RATE_LIMITED) localizedString(
                                english = "Your feedback has been sent, but today's log upload limit has been reached.",
                                arabic = "تم إرسال ملاحظاتك، لكن تم بلوغ حد رفع السجلات لهذا اليوم.",
                                chinese = "反馈已提交，但今天的日志上传次数已用完。",
                                persian = "بازخورد شما ارسال شد، اما سقف بارگذاری لاگ امروز پر شده است.",
                                turkish = "Geri bildiriminiz gönderildi ancak bugünkü günlük yükleme sınırına ulaşıldı."
                            ) else localizedString(
                                english = "Your feedback has been sent, but the logs failed to upload.",
                                arabic = "تم إرسال ملاحظاتك، لكن فشل رفع السجلات.",
                                chinese = "反馈已提交，日志上传失败。",
                                persian = "بازخورد شما ارسال شد، اما بارگذاری لاگ‌ها ناموفق بود.",
                                turkish = "Geri bildiriminiz gönderildi ancak günlükler yüklenemedi."
                            ),
                            modifier = Modifier.testTag("elteto.diagnostics.feedback_log_failed"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // These states return early above and never render a body.
                    DiagnosticsUploadState.FeedbackSubmitting,
                    is DiagnosticsUploadState.FeedbackFailed,
                    DiagnosticsUploadState.Hidden -> Unit
                }
            }
        },
        confirmButton = {
            when (state) {
                // Confirmation / consent prompt share the single confirm action.
                is DiagnosticsUploadState.Confirm, is DiagnosticsUploadState.RequestPrompt -> {
                    // "Upload now" is shared by Confirm and RequestPrompt and carries one
                    // "elteto.diagnostics.upload" tag. Tests therefore find the same button in
                    // both consent flows.
                    TextButton(
                        onClick = onConfirm,
                        modifier = Modifier.testTag("elteto.diagnostics.upload")
                    ) {
                        // The label uses AccentPrimary, unlike the TextSecondary dismiss labels,
                        // so the upload action stands out.
                        Text(
                            localizedString(
                                english = "Upload now",
                                arabic = "رفع الآن",
                                chinese = "立即上传",
                                persian = "بارگذاری کنون",
                                turkish = "Şimdi yükle"
                            ),
                            color = EltetoColors.AccentPrimary
                        )
                    }
                }
                is DiagnosticsUploadState.Succeeded ->
                    CopyCodeButton(code = state.code)
                is DiagnosticsUploadState.FeedbackSent ->
                    state.code?.let { CopyCodeButton(code = it) }
                is DiagnosticsUploadState.FeedbackLogFailed -> {
                    // The feedback itself has already been sent, so Retry here is about the logs
                    // alone. The caller's onConfirm must handle a retry from the FeedbackLogFailed
                    // state. With RATE_LIMITED the confirm slot stays empty and only "Done"
                    // remains.
                    if (state.reason != DiagnosticsFailure.RATE_LIMITED) {
                        // This button has the same "elteto.diagnostics.retry" tag as the Retry in
                        // the Failed branch, so one test lookup covers both states.
                        TextButton(
                            onClick = onConfirm,
                            modifier = Modifier.testTag("elteto.diagnostics.retry")
                        ) {
                            // This Retry label is the same as the one in the Failed branch below.
                            Text(
                                localizedString(
                                    english = "Retry",
                                    arabic = "إعادة المحاولة",
                                    chinese = "重试",
                                    persian = "تلاش مجدد",
                                    turkish = "Tekrar dene"
                                ),
                                color = EltetoColors.AccentPrimary
                            )
                        }
                    }
                }
                // No retry is offered when the failure is a rate limit.
                is DiagnosticsUploadState.Failed -> {
                    // Example: Failed(TOO_LARGE) or Failed(RETRY_LATER) shows Retry, while
                    // Failed(RATE_LIMITED) shows only the "Done" close button.
                    if (state.reason != DiagnosticsFailure.RATE_LIMITED) {
                        // Pressing this button calls onConfirm, so it runs the same caller action
                        // as the first "Upload now".
                        TextButton(
                            onClick = onConfirm,
                            modifier = Modifier.testTag("elteto.diagnostics.retry")
                        ) {
                            // This is the same Retry label as in the FeedbackLogFailed branch
                            // above.
                            Text(
                                localizedString(
                                    english = "Retry",
                                    arabic = "إعادة المحاولة",
                                    chinese = "重试",
                                    persian = "تلاش مجدد",
                                    turkish = "Tekrar dene"
                                ),
                                color = EltetoColors.AccentPrimary
                            )
                        }
                    }
                }
                else -> Unit
            }
        },
        dismissButton = {
            when {
                // This when has no subject, so the first true branch wins. RequestPrompt takes
                // "Don't upload" even though uploading is false, and never reaches the generic
                // close button below.
                state is DiagnosticsUploadState.RequestPrompt -> {
                    // The click goes to onDecline, which lets the caller handle a refused support
                    // request apart from a plain dismissal, unless it left the default.
                    TextButton(
                        onClick = onDecline,
                        modifier = Modifier.testTag("elteto.diagnostics.decline")
                    ) {
                        // The gray label keeps the refusal visually weaker than "Upload now".
                        Text(
                            localizedString(
                                english = "Don't upload",
                                arabic = "لا ترفع",
                                chinese = "不上传",
                                persian = "بارگذاری نکنید",
                                turkish = "Yükleme"
                            ),
                            color = EltetoColors.TextSecondary
                        )
                    }
                }
                // No close button while an upload is in progress.
                !uploading -> {
                    // This branch runs for every visible state except RequestPrompt and Uploading.
                    // When neither branch matches, the dismiss slot is left empty.
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.testTag("elteto.diagnostics.close")
                    ) {
                        // Only Confirm is labelled "Cancel", because nothing has happened yet.
                        // Succeeded, Failed, VerboseStarted, FeedbackSent and FeedbackLogFailed
                        // get "Done". Both labels call onDismiss.
                        Text(
                            text = when (state) {
                                is DiagnosticsUploadState.Confirm -> localizedString(
                                    english = "Cancel",
                                    arabic = "إلغاء",
                                    chinese = "取消",
                                    persian = "لغو",
                                    turkish = "İptal"
                                )
                                else -> localizedString(
                                    english = "Done",
                                    arabic = "تم",
                                    chinese = "完成",
                                    persian = "انجام شد",
                                    turkish = "Tamam"
                                )
                            },
                            color = EltetoColors.TextSecondary
                        )
                    }
                }
            }
        },
        containerColor = EltetoColors.BgCard
    )
}

/**
 * Used by Succeeded, and by FeedbackSent when it has a code, to copy the code to the clipboard.
 */
@Composable
private fun CopyCodeButton(code: String) {
    // The Context is read during composition and captured by the click lambda, because a
    // composable lookup cannot run inside onClick.
    val context = LocalContext.current
    // getSystemService with a class argument can return null, and in that case the safe call makes
    // the tap do nothing, with no error shown. "diagnostics_code" is only the clip's label; the
    // copied text is the code itself.
    TextButton(
        onClick = {
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            clipboard?.setPrimaryClip(ClipData.newPlainText("diagnostics_code", code))
        },
        modifier = Modifier.testTag("elteto.diagnostics.copy")
    ) {
        // The button shows no feedback after copying, so a tap leaves the dialog looking exactly
        // as it did before.
        Text(
            localizedString(
                english = "Copy",
                arabic = "نسخ",
                chinese = "复制",
                persian = "کپی",
                turkish = "Kopyala"
            ),
            color = EltetoColors.AccentPrimary
        )
    }
}

/**
 * Exposes the test tags inside this subtree as resource ids, so UI automation
 * can find the dialog's tagged nodes.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.diagnosticsDialogTags(): Modifier =
    this.semantics { testTagsAsResourceId = true }
