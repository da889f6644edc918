/*
 * Builds three pieces of Compose UI, each returned as a lambda that the caller invokes inside its
 * own composition: a sign-in prompt, a cancel button for feedback, and a row describing one
 * DedicatedRegion. Fixed text comes from localized, which receives five variant strings per
 * message, so the shown code only picks which message to request. Test tags on the sign-in and
 * cancel buttons give Compose UI tests a stable handle for finding those nodes.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.common.regionLabel
import app.main.PrimaryButton
import app.model.DedicatedRegion
import app.theme.AccentColor
import app.theme.RecommendedColor
import app.theme.TextDisabled
import app.theme.TextPrimary
import app.theme.TextSecondary

/**
 * Returns the sign-in prompt; sessionExpired only switches which title and message are requested,
 * while the button label and the onSignIn callback are the same in both cases.
 */
internal fun LoginRequiredContent(
    onSignIn: () -> Unit,
    sessionExpired: Boolean
): @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val title = if (sessionExpired) {
            localized(
                "Session expired",
                "\u0627\u0646\u062a\u0647\u062a \u0627\u0644\u062c\u0644\u0633\u0629",
                "\u767b\u5f55\u5df2\u8fc7\u671f",
                "\u0646\u0634\u0633\u062a \u0645\u0646\u0642\u0636\u06cc \u0634\u062f",
                "Oturum s\u00fcresi doldu"
            )
        } else {
            localized(
                "Sign in required",
                "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0645\u0637\u0644\u0648\u0628",
                "\u9700\u8981\u767b\u5f55",
                "\u0648\u0631\u0648\u062f \u0644\u0627\u0632\u0645 \u0627\u0633\u062a",
                "Giri\u015f gerekli"
            )
        }
        // The title and message use separate theme styles and colors, so the title stands above
        // the lighter explanatory text.
        Text(title, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        val message = if (sessionExpired) {
            localized(
                "Your session has expired. Please sign in again.",
                "\u0627\u0646\u062a\u0647\u062a \u0635\u0644\u0627\u062d\u064a\u0629 \u062a\u0633\u062c\u064a\u0644 \u062f\u062e\u0648\u0644\u0643. \u064a\u0631\u062c\u0649 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                "\u767b\u5f55\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002",
                "\u0646\u0634\u0633\u062a \u0634\u0645\u0627 \u0645\u0646\u0642\u0636\u06cc \u0634\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.",
                "Oturumunuzun s\u00fcresi doldu. L\u00fctfen tekrar giri\u015f yap\u0131n."
            )
        } else {
            localized(
                "This device is linked to an email account. Sign in with an email code to continue.",
                "\u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632 \u0645\u0631\u062a\u0628\u0637 \u0628\u062d\u0633\u0627\u0628 \u0628\u0631\u064a\u062f \u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a. \u0633\u062c\u0651\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0631\u0645\u0632 \u0627\u0644\u0628\u0631\u064a\u062f \u0644\u0644\u0645\u062a\u0627\u0628\u0639\u0629.",
                "\u6b64\u8bbe\u5907\u5df2\u5173\u8054\u90ae\u7bb1\u8d26\u53f7\uff0c\u8bf7\u4f7f\u7528\u90ae\u7bb1\u9a8c\u8bc1\u7801\u767b\u5f55\u540e\u7ee7\u7eed\u3002",
                "\u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u06cc\u06a9 \u062d\u0633\u0627\u0628 \u0627\u06cc\u0645\u06cc\u0644 \u0645\u062a\u0635\u0644 \u0627\u0633\u062a. \u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u0628\u0627 \u06a9\u062f \u0627\u06cc\u0645\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.",
                "Bu cihaz bir e-posta hesab\u0131na ba\u011fl\u0131. Devam etmek i\u00e7in e-posta koduyla giri\u015f yap\u0131n."
            )
        }
        Text(message, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
        val signInLabel = localized(
            "Sign in with email",
            "\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a",
            "\u90ae\u7bb1\u767b\u5f55",
            "\u0648\u0631\u0648\u062f \u0628\u0627 \u0627\u06cc\u0645\u06cc\u0644",
            "E-postayla giri\u015f yap"
        )
        // The button spans the column's full width, and testTag exposes this exact string as the
        // node's lookup key for UI tests, so renaming it breaks any test that searches for it.
        PrimaryButton(
            signInLabel,
            onSignIn,
            Modifier.fillMaxWidth().testTag("elteto.account.login_required.sign_in")
        )
    }
}

/**
 * Returns a text button that calls onCancel; enabled is the inverse of isSending, so the cancel
 * action cannot fire while a send is in progress. Its content slot is filled by
 * FeedbackCancelLabel.
 */
internal fun FeedbackCancelButton(
    onCancel: () -> Unit,
    isSending: Boolean
): @Composable () -> Unit = {
    TextButton(
        onClick = onCancel,
        modifier = Modifier.testTag("elteto.feedback.cancel"),
        enabled = !isSending,
        content = FeedbackCancelLabel
    )
}

/**
 * Returns one row for a DedicatedRegion: the leading region text, then a column with name,
 * optional badge and status, then an icon drawn only when isForeground is true.
 */
internal fun LoginComposable(
    composableHolder: DedicatedRegion,
    isForeground: Boolean
): @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The leading text is derived by regionLabel from regionCode alone, independent of
        // availability.
        Text(regionLabel(composableHolder.regionCode))
        // weight(1f) lets this column take all width left over by the label and the optional icon,
        // which keeps the icon pinned to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An unavailable region keeps its name visible but switches it to the disabled
                // text color.
                Text(
                    composableHolder.name,
                    color = if (composableHolder.available) TextPrimary else TextDisabled,
                    fontWeight = t1.k.y
                )
                // The badge appears only for recommended regions and sits beside the name in the
                // inner row.
                if (composableHolder.recommended) {
                    val recommendedLabel = localized(
                        "Recommended",
                        "\u0645\u0648\u0635\u0649 \u0628\u0647",
                        "\u63a8\u8350",
                        "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc",
                        "\u00d6nerilen"
                    )
                    Text(recommendedLabel, color = RecommendedColor, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Available regions show an estimated wait, for example readySeconds 61 gives (61 +
            // 59) / 60 = 2 minutes, 120 gives 179 / 60 = 2, and 0 or a negative value is first
            // raised to 1, giving 1 minute; unavailable regions show a fixed message with no time.
            val status = if (composableHolder.available) {
                // Rounds the remaining seconds up to whole minutes, at least one.
                val minutes = ((composableHolder.readySeconds.coerceAtLeast(1) + 59) / 60).coerceAtLeast(1)
                localized(
                    "Ready in about $minutes min",
                    "\u062c\u0627\u0647\u0632 \u062e\u0644\u0627\u0644 $minutes \u062f\u0642\u064a\u0642\u0629 \u062a\u0642\u0631\u064a\u0628\u064b\u0627",
                    "\u7ea6 $minutes \u5206\u949f\u5c31\u7eea",
                    "\u062d\u062f\u0648\u062f $minutes \u062f\u0642\u06cc\u0642\u0647 \u062a\u0627 \u0622\u0645\u0627\u062f\u0647 \u0634\u062f\u0646",
                    "Yakla\u015f\u0131k $minutes dk i\u00e7inde haz\u0131r"
                )
            } else {
                localized(
                    "Temporarily unavailable",
                    "\u063a\u064a\u0631 \u0645\u062a\u0627\u062d \u0645\u0624\u0642\u062a\u064b\u0627",
                    "\u6682\u65f6\u65e0\u6cd5\u521b\u5efa",
                    "\u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                    "Ge\u00e7ici olarak kullan\u0131lam\u0131yor"
                )
            }
            Text(status, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // The icon has a null content description, so accessibility services treat it as
        // decorative; it is tinted with the accent color.
        if (isForeground) {
            Icon(
                com.google.android.gms.internal.measurement.z1_2.c(),
                contentDescription = null,
                tint = AccentColor
            )
        }
    }
}
