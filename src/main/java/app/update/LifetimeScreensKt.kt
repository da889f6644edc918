/*
 * Renders the premium purchase card and a yes/no confirmation dialog, both driven only by the
 * state and callbacks the caller passes in. PremiumOptions reads the plan and legal data from a
 * LifetimeState, turns the legal data into a caption, and shows nothing when both are missing. The
 * "View" label sends taps to onBuy and the caption sends taps to onTerms. PromptDialog reduces
 * every way of closing to one boolean for onAnswer. All visible labels are chosen per language
 * through Localization.pick.
 */
package app.update

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.session2.Language
import app.session2.LifetimeState
import app.session2.Localization
import app.session2.PromptData

@Composable
internal fun PremiumOptions(
    state: LifetimeState,
    language: Language,
    onBuy: () -> Unit,
    onTerms: () -> Unit,
) {
    val plan = state.plan
    // terms is null whenever state.legal is null. Otherwise it holds the caption TermsFormatter
    // builds for the current language.
    val terms = state.legal?.let { TermsFormatter.termsCaption(it, language) }
    // The card appears when at least one part exists. With no plan but a legal caption, it shows
    // the title, "View" and the caption, with no price line.
    if (plan == null && terms == null) return

    Surface(
        modifier = Modifier.fillMaxWidth().testTag("elteto.direct.lifetime.row"),
        shape = RoundedCornerShape(16),
        color = AppColors.surfaceHigh.copy(alpha = 0.38f),
        border = outlineBorder(1, AppColors.outline),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives this column all the width left in the row, so "View" keeps its
                // natural width at the right edge.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        Localization.pick(language, "Premium Options", "خيارات مميزة", "高级选项", "پریمیوم گزینه‌ها", "Premium Seçenekleri"),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (plan != null) {
                        // The billing label is optional. With a label L the line reads price, a
                        // space, then L. With null it is the price alone, with no trailing space.
                        val billingLabel = DirectPlanLabelFormatter.billingShortLabel(language)
                        Text(
                            buildString {
                                append(plan.priceDisplay)
                                billingLabel?.let {
                                    append(" ")
                                    append(it)
                                }
                            },
                            color = AppColors.textSecondary,
                            fontSize = 11.sp,
                        )
                    }
                }
                // This label is the only element in the card that calls onBuy; the rest of the row
                // is not clickable.
                Text(
                    Localization.pick(language, "View", "عرض", "查看", "مشاهده", "Gör"),
                    color = AppColors.accentPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier =
                        Modifier
                            .testTag("elteto.direct.lifetime.openButton")
                            .clickable(onClick = onBuy),
                )
            }
            if (terms != null) {
                // The whole box is the tap target for onTerms, so a tap anywhere on the caption
                // opens the terms.
                Box(modifier = Modifier.clickable(onClick = onTerms)) {
                    InfoText(terms)
                }
            }
        }
    }
}

@Composable
private fun InfoText(terms: String) {
    Text(
        text = terms,
        color = AppColors.textDim,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun PromptDialog(
    prompt: PromptData,
    language: Language,
    onAnswer: (Boolean) -> Unit,
) {
    // The dialog keeps no visibility state of its own and stays up while the caller keeps
    // composing it. A back press or an outside tap calls onAnswer(false), the same answer as
    // Cancel.
    AlertDialog(
        onDismissRequest = { onAnswer(false) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(prompt.title, color = Color.White, fontWeight = FontWeight.Bold)
                Text(prompt.message, color = AppColors.textSecondary)
            }
        },
        confirmButton = {
            Surface(
                modifier = Modifier.clickable { onAnswer(true) }.padding(horizontal = 12.dp, vertical = 8.dp),
                shape = RoundedCornerShape(10.dp),
                color = AppColors.accentPrimary,
            ) {
                // Continue is the only way to answer true.
                Text(
                    Localization.pick(language, "Continue", "متابعة", "继续", "ادامه", "Devam Et"),
                    color = AppColors.actionForeground,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
        },
        dismissButton = {
            Text(
                Localization.pick(language, "Cancel", "إلغاء", "取消", "انصراف", "İptal"),
                color = AppColors.textTertiary,
                modifier = Modifier.clickable { onAnswer(false) }.padding(horizontal = 12.dp, vertical = 8.dp),
            )
        },
    )
}
