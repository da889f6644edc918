/*
 * Collects a bug report draft and hands it to the caller through onSubmit. The caller runs the
 * send and reports back only through state, which the dialog reads to switch between editable,
 * sending and failed views. Subject, message and the log toggle live in rememberSaveable state
 * owned by the dialog. A failed send leaves them as they were, so a retry resubmits the same text.
 * The dialog never closes itself: closing is left to onDismiss and onEmail.
 */
package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.elteto.core.designsystem.EltetoColors

/**
 * The inline feedback form: subject + message, the "Attach diagnostic logs"
 * toggle when [diagnosticsEnabled], a localized error line on
 * [DiagnosticsUploadState.FeedbackFailed] (too-long gets its own message),
 * and a tappable "email [contactEmail]" fallback handled by [onEmail].
 * While [state] is [DiagnosticsUploadState.FeedbackSubmitting] the inputs are
 * disabled, the submit button reads "Sending…" and the dialog can't be dismissed.
 */
@Composable
fun FeedbackFormDialog(
    state: DiagnosticsUploadState,
    diagnosticsEnabled: Boolean,
    contactEmail: String,
    onSubmit: (subject: String, message: String, attachLogs: Boolean) -> Unit,
    onEmail: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each field is saved across recomposition and configuration change. Reopening the composable
    // from scratch starts empty again, because the state is keyed to this call site.
    var subject by rememberSaveable { mutableStateOf("") }
    var message by rememberSaveable { mutableStateOf("") }
    var attachLogs by rememberSaveable { mutableStateOf(true) } // default on; only used when diagnosticsEnabled
    // This single flag drives every enabled switch below. Submit also needs both fields non-blank,
    // so a subject of "   " keeps it disabled, although the values are passed to onSubmit
    // untrimmed.
    val submitting = state == DiagnosticsUploadState.FeedbackSubmitting

    // The guard means back presses and outside taps are ignored while sending. The Cancel button
    // is disabled for the same reason, so nothing can drop the dialog mid-request.
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        modifier = Modifier
            .diagnosticsDialogTags()
            .testTag("elteto.feedback.dialog"),
        containerColor = EltetoColors.BgCard,
        title = { Text("Report bug") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Input is capped as it is typed or pasted. A 300-character paste keeps only the
                // first 255 characters, so the subject can never exceed that length when
                // submitted.
                OutlinedTextField(
                    value = subject,
                    onValueChange = { subject = it.take(255) },
                    label = { Text("Subject") },
                    singleLine = true,
                    enabled = !submitting,
                    modifier = Modifier.fillMaxWidth().testTag("elteto.feedback.subject"),
                )
                // The message has no length limit here. An over-long message is only noticed when
                // the caller reports FeedbackFailed with tooLarge set. The 120.dp minimum gives
                // the field room from the start and lets it grow with content.
                OutlinedTextField(
                    value = message,
                    onValueChange = { message = it },
                    label = { Text("Message") },
                    enabled = !submitting,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).testTag("elteto.feedback.message"),
                )
                // While hidden, attachLogs keeps its value. The submit handler sends
                // diagnosticsEnabled && attachLogs, so a hidden toggle always sends false, even
                // though the stored default is true.
                if (diagnosticsEnabled) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = attachLogs,
                            onCheckedChange = { attachLogs = it },
                            enabled = !submitting,
                            modifier = Modifier.testTag("elteto.feedback.attach_logs"),
                        )
                        // Every localizedString call in this dialog passes its five translations
                        // in the same order: English, Arabic, Chinese, Persian, Turkish. Any new
                        // text has to follow that order.
                        Text(
                            localizedString(
                                "Attach diagnostic logs",
                                "إرفاق سجلات التشخيص",
                                "附带诊断日志",
                                "پیوست لاگ‌های تشخیصی",
                                "Tanı günlüklerini ekle",
                            ),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // The is check smart-casts state, which is what allows state.tooLarge to be read
                // below.
                if (state is DiagnosticsUploadState.FeedbackFailed) {
                    // The too-long case gets its own message; everything else
                    // gets the generic one. Both keep the draft (subject/message/
                    // toggle are rememberSaveable state here, untouched by this branch).
                    val errorText = if (state.tooLarge) {
                        localizedString(
                            "Your message is too long. Please shorten it and try again.",
                            "رسالتك طويلة جدًا. يُرجى اختصارها والمحاولة مرة أخرى.",
                            "内容过长，请缩短后再提交。",
                            "پیام شما خیلی طولانی است. لطفاً کوتاه‌ترش کنید و دوباره تلاش کنید.",
                            "Mesajınız çok uzun. Lütfen kısaltıp tekrar deneyin.",
                        )
                    } else {
                        localizedString(
                            "Couldn't send your feedback. Your draft is kept; please try again.",
                            "تعذر إرسال ملاحظاتك. تم الاحتفاظ بالمسودة؛ يُرجى المحاولة مرة أخرى.",
                            "反馈提交失败，草稿已保留，请重试。",
                            "ارسال بازخورد ناموفق بود. پیش‌نویس حفظ شد؛ لطفاً دوباره تلاش کنید.",
                            "Geri bildiriminiz gönderilemedi. Taslağınız saklandı; lütfen tekrar deneyin.",
                        )
                    }
                    // The error line uses the status colour rather than the theme error colour. It
                    // is tagged so tests can check that it appears after a failed send.
                    Text(
                        errorText,
                        color = EltetoColors.StatusDisconnected,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("elteto.feedback.error"),
                    )
                }
                // onEmail is passed straight through, with no dismissal. The dialog and its draft
                // stay up unless the caller closes them.
                TextButton(
                    onClick = onEmail,
                    enabled = !submitting,
                    modifier = Modifier.testTag("elteto.feedback.email"),
                ) {
                    // The address is interpolated into each translation at a different position.
                    // In the Turkish text it comes first, so the wording around it is not uniform
                    // across languages.
                    Text(
                        localizedString(
                            "Or email $contactEmail",
                            "أو راسلنا على $contactEmail",
                            "也可发邮件至 $contactEmail",
                            "یا ایمیل به $contactEmail",
                            "Veya $contactEmail adresine e-posta gönderin",
                        ),
                        color = EltetoColors.TextMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSubmit(subject, message, diagnosticsEnabled && attachLogs) },
                enabled = !submitting && subject.isNotBlank() && message.isNotBlank(),
                modifier = Modifier.testTag("elteto.feedback.submit"),
            ) {
                // The label flips to the sending text for exactly as long as state equals
                // FeedbackSubmitting. The button is disabled during that time, so repeat taps
                // cannot trigger a second onSubmit.
                Text(
                    if (submitting) localizedString(
                        "Sending…",
                        "جارٍ الإرسال…",
                        "正在提交…",
                        "در حال ارسال…",
                        "Gönderiliyor…",
                    ) else localizedString(
                        "Submit",
                        "إرسال",
                        "提交",
                        "ارسال",
                        "Gönder",
                    ),
                    color = EltetoColors.AccentPrimary,
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !submitting,
                modifier = Modifier.testTag("elteto.feedback.cancel"),
            ) {
                // Cancel calls the same onDismiss as an outside tap. The draft is not cleared
                // here, so whether it survives a cancel depends on whether the caller removes this
                // composable.
                Text(
                    localizedString(
                        "Cancel",
                        "إلغاء",
                        "取消",
                        "لغو",
                        "İptal",
                    ),
                    color = EltetoColors.TextMuted,
                )
            }
        },
    )
}
