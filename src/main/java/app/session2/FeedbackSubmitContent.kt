/*
 * Provides two Compose pieces: a submit button driven by caller-owned MutableState, and a
 * stateless card whose highlighted and monospaceValue flags only change colours and font. The
 * button reads contact and message both to decide whether it is enabled and to pass them to
 * onSubmit, then writes submitAttempted.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.AppColors

@Composable
fun FeedbackSubmitButton(
    isSubmitting: Boolean,
    onSubmit: (String, String, Boolean) -> Unit,
    contact: MutableState<String>,
    message: MutableState<String>,
    includeDiagnostics: Boolean,
    submitAttempted: MutableState<Boolean>
) {
    // onSubmit gets the current field values before submitAttempted is set to true; nothing here
    // resets it, so it stays true after the first click whatever the submit outcome.
    Button(
        onClick = {
            onSubmit(contact.value, message.value, includeDiagnostics)
            submitAttempted.value = true
        },
        modifier = Modifier.testTag("elteto.feedback.submit"),
        // Disabled while sending or while either field is still blank.
        enabled = !(isSubmitting || contact.value.isBlank() || message.value.isBlank())
    ) {
        FeedbackSubmitLabel(isSubmitting)
    }
}

@Composable
fun LabeledValueCard(
    badge: String,
    label: String,
    value: String,
    caption: String,
    highlighted: Boolean,
    monospaceValue: Boolean
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // A 999.dp radius is larger than the badge, so Compose clamps it to half the height and
        // the badge draws as a pill; highlighted switches both its tinted background and its text
        // colour to the accent.
        Text(
            text = badge,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (highlighted) AppColors.Accent.copy(alpha = 0.16f)
                    else AppColors.Surface.copy(alpha = 0.6f)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (highlighted) AppColors.Accent else AppColors.TextMuted,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
        )
        Text(
            text = label,
            color = AppColors.TextSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        // Value text uses the secondary colour only when neither flag is set; for example,
        // highlighted false with monospaceValue true still gives the primary colour plus a
        // monospace font.
        Text(
            text = value,
            color = if (!highlighted && !monospaceValue) AppColors.TextSecondary else AppColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.SemiBold,
                fontFamily = if (monospaceValue) FontFamily.Monospace else FontFamily.Default
            )
        )
        Text(
            text = caption,
            color = AppColors.TextMuted,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
