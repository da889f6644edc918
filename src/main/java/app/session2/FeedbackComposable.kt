/*
 * Holds the inputs for one of two UI pieces and draws them in Content. The constructor used fixes
 * kind, and the same untyped fields then carry different things: plain strings for the option row
 * (kind 0), or MutableState holders, a submission state and a click callback for the feedback form
 * (kind 1). Content checks kind first and casts each field back to the type that constructor
 * stored, so kind and the fields must always be set together. The form writes edits straight into
 * the caller's MutableState objects, so the caller owns the draft and sees every keystroke.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.OptionIcons
import app.util.LocalizedStrings.Companion.localizedText
import app.util.AppColors

/**
 * Shared content holder: `kind` 0 renders a routing-template option row, `kind` 1 renders the
 * feedback form (subject, message, optional log attachment, error text and the e-mail button).
 */
class FeedbackComposable {
    /**
     * Each field is typed Any? because its meaning depends on kind; here kind 0 stores the
     * nullable leading-tile text and kind 1 the subject MutableState<String>.
     */
    val primary: Any?
    val flag: Boolean
    /**
     * For kind 0, secondary is the supporting line and tertiary an optional detail line; for kind
     * 1 they hold the message MutableState<String> and the FeedbackSubmissionState.
     */
    val secondary: Any?
    val tertiary: Any?
    val kind: Int
    /**
     * For kind 0 this is the bold heading text; for kind 1 it is the () -> Unit run by the e-mail
     * button.
     */
    val extra: Any?
    val showExtras: Boolean
    /**
     * For kind 0 this is the badge text, drawn only when showExtras is true; for kind 1 it is the
     * MutableState<Boolean> behind the attach-logs checkbox.
     */
    val extraText: Any?

    constructor(
        primary: String?,
        flag: Boolean,
        secondary: String,
        tertiary: String?,
        extra: String,
        showExtras: Boolean,
        extraText: String,
    ) {
        // Option-row constructor: a null primary swaps the text tile for an icon tile, and a null
        // tertiary simply drops the detail line.
        kind = 0
        this.primary = primary
        this.flag = flag
        this.secondary = secondary
        this.tertiary = tertiary
        this.extra = extra
        this.showExtras = showExtras
        this.extraText = extraText
    }

    /**
     * Form constructor: here flag means a submission is running, and the states are stored by
     * reference so Content edits the caller's own objects.
     */
    constructor(
        flag: Boolean,
        primary: MutableState<String>,
        secondary: MutableState<String>,
        showExtras: Boolean,
        tertiary: FeedbackSubmissionState,
        extra: () -> Unit,
        extraText: MutableState<Boolean>,
    ) {
        kind = 1
        this.flag = flag
        this.primary = primary
        this.secondary = secondary
        this.showExtras = showExtras
        this.tertiary = tertiary
        this.extra = extra
        this.extraText = extraText
    }

    /**
     * Reading the MutableState values in the form branch makes this function recompose whenever
     * the caller or the user changes them.
     */
    @Composable
    fun Content() {
        // Any kind other than 0 takes the form branch, and the constructors only ever set 0 or 1.
        when (kind) {
            0 -> {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A non-null primary is drawn as text inside a 36 dp rounded tile, and a null
                    // one gets the fallback icon instead.
                    val title = primary as String?
                    if (title != null) {
                        // With flag true the tile background is Accent at 12% alpha; otherwise it
                        // is SurfaceMuted.
                        Box(
                            modifier = Modifier.size(36.dp).background(
                                if (flag) AppColors.Accent.copy(alpha = 0.12f) else AppColors.SurfaceMuted,
                                RoundedCornerShape(10.dp),
                            ),
                            contentAlignment = Alignment.Center,
                        ) { Text(text = title, fontSize = 18.sp) }
                    } else {
                        // This uses the same background pair as the text tile, and also tints the
                        // icon Accent or TextMuted by flag.
                        IconTile(
                            OptionIcons.fallback(),
                            if (flag) AppColors.Accent else AppColors.TextMuted,
                            if (flag) AppColors.Accent.copy(alpha = 0.12f) else AppColors.SurfaceMuted,
                        )
                    }
                    // weight(1f) gives this column all width left between the leading tile and the
                    // optional trailing icon, so long text ellipsizes instead of pushing the icon
                    // out.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The heading takes the row's spare width and stays on one line, so
                            // the badge beside it keeps its full size.
                            Text(
                                text = extra as String,
                                modifier = Modifier.weight(1f),
                                color = AppColors.TextPrimary,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                            )
                            // The badge carries a test tag, so UI tests can find it, and it is
                            // drawn only when showExtras is true.
                            if (showExtras) {
                                Text(
                                    text = extraText as String,
                                    modifier = Modifier.testTag("elteto.account.routing_template.recommended")
                                        .background(AppColors.Accent.copy(alpha = 0.14f), RoundedCornerShape(6.dp))
                                        .padding(horizontal = 6.dp, vertical = 1.dp),
                                    color = AppColors.Accent,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        // The supporting text is capped at three lines; tertiary below it uses the
                        // same cap and muted color.
                        Text(
                            text = secondary as String,
                            color = AppColors.TextSecondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        (tertiary as String?)?.let { detail ->
                            Text(
                                text = detail,
                                color = AppColors.TextMuted,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // flag drives both the accent tile colors and this trailing 18 dp icon, so
                    // they always appear together.
                    if (flag) {
                        Icon(
                            imageVector = com.google.android.gms.internal.measurement.z1_2.c(),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = AppColors.Accent,
                        )
                    }
                }
            }

            else -> {
                // flag doubles as the busy switch: while it is true, both text fields, the
                // checkbox and the e-mail button are disabled.
                val isSubmitting = flag
                // These casts hold because the form constructor stored MutableState<String> in
                // primary and secondary.
                val subjectState = primary as MutableState<String>
                val messageState = secondary as MutableState<String>
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The subject field is single-line, and every edit is written back to
                    // subjectState, which re-drives value on the next recomposition.
                    OutlinedTextField(
                        value = subjectState.value,
                        onValueChange = { subjectState.value = it },
                        modifier = Modifier.fillMaxWidth().testTag("elteto.feedback.subject"),
                        enabled = !isSubmitting,
                        label = FeedbackFieldLabels.Subject,
                        singleLine = true,
                    )
                    // The message field has no line limit and a minimum height of 120 dp, so it
                    // grows with its text.
                    OutlinedTextField(
                        value = messageState.value,
                        onValueChange = { messageState.value = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).testTag("elteto.feedback.message"),
                        enabled = !isSubmitting,
                        label = FeedbackFieldLabels.Message,
                    )
                    // The attach-logs option is drawn only when showExtras is true; otherwise
                    // extraText is never read here.
                    if (showExtras) {
                        val includeLogs = extraText as MutableState<Boolean>
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = includeLogs.value,
                                onCheckedChange = { includeLogs.value = it },
                                modifier = Modifier.testTag("elteto.feedback.attach_logs"),
                                enabled = !isSubmitting,
                            )
                            // localizedText picks among the five supplied translations.
                            Text(
                                text = localizedText(englishText = "Attach diagnostic logs", arabicText = "إرفاق سجلات التشخيص", chineseText = "附带诊断日志", persianText = "\u067e\u06cc\u0648\u0633\u062a \u0644\u0627\u06af\u200c\u0647\u0627\u06cc \u062a\u0634\u062e\u06cc\u0635\u06cc", turkishText = "Tanı günlüklerini ekle"),
                                color = AppColors.TextMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    // Only FeedbackFailedState shows an error line; any other state shows nothing
                    // here, and tooLarge chooses between the too-long text and the generic retry
                    // text that says the draft is kept.
                    val state = tertiary as FeedbackSubmissionState
                    if (state is FeedbackFailedState) {
                        val failureText = if (state.tooLarge) localizedText(englishText = "Your message is too long. Please shorten it and try again.", arabicText = "\u0631\u0633\u0627\u0644\u062a\u0643 \u0637\u0648\u064a\u0644\u0629 \u062c\u062f\u064b\u0627. \u064a\u064f\u0631\u062c\u0649 \u0627\u062e\u062a\u0635\u0627\u0631\u0647\u0627 \u0648\u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.", chineseText = "内容过长，请缩短后再提交。", persianText = "\u067e\u06cc\u0627\u0645 \u0634\u0645\u0627 \u062e\u06cc\u0644\u06cc \u0637\u0648\u0644\u0627\u0646\u06cc \u0627\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u06a9\u0648\u062a\u0627\u0647\u200c\u062a\u0631\u0634 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", turkishText = "Mesajınız çok uzun. Lütfen kısaltıp tekrar deneyin.") else localizedText(englishText = "Couldn't send your feedback. Your draft is kept; please try again.", arabicText = "\u062a\u0639\u0630\u0631 \u0625\u0631\u0633\u0627\u0644 \u0645\u0644\u0627\u062d\u0638\u0627\u062a\u0643. \u062a\u0645 \u0627\u0644\u0627\u062d\u062a\u0641\u0627\u0638 \u0628\u0627\u0644\u0645\u0633\u0648\u062f\u0629\u061b \u064a\u064f\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.", chineseText = "反馈提交失败，草稿已保留，请重试。", persianText = "\u0627\u0631\u0633\u0627\u0644 \u0628\u0627\u0632\u062e\u0648\u0631\u062f \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f. \u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u062d\u0641\u0638 \u0634\u062f\u061b \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", turkishText = "Geri bildiriminiz gönderilemedi. Taslağınız saklandı; lütfen tekrar deneyin.")
                        Text(
                            text = failureText,
                            modifier = Modifier.testTag("elteto.feedback.error"),
                            color = AppColors.Error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The button runs the caller's callback unchanged; this code does not read the
                    // fields or clear the draft itself.
                    TextButton(
                        onClick = extra as () -> Unit,
                        modifier = Modifier.testTag("elteto.feedback.email"),
                        enabled = !isSubmitting,
                    ) { EmailFeedbackButtonLabel() }
                }
            }
        }
    }
}
