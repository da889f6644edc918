/*
 * Renders the text, or spinner, that sits inside an action button row, picking the wording from an
 * integer variant and a pending flag. Variants 0 to 3 each pair an idle label with an in-progress
 * label, and each label passes five translations of the same wording to localizedText. Any other
 * variant shows a claim label when idle and a small progress indicator with no text while pending.
 * Colour marks the action kind: variant 1 uses AppColors.danger and every other text uses
 * AppColors.primary.
 */
package app.session2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means this can only be called from inside a Row, such as a button's
 * content lambda, and it emits exactly one child for every input.
 */
@Composable
internal fun RowScope.ActionButtonLabel(variant: Int, isPending: Boolean) {
    // Mapping: 0 is rename, 1 is remove, 2 is refresh, 3 is submit, and every other value,
    // negatives included, falls to claim; for example variant 7 with isPending false shows the
    // claim text.
    when (variant) {
        0 -> {
            Text(
                if (isPending) {
                    localizedText(
                        "Saving...",
                        "جارٍ الحفظ...",
                        "保存中...",
                        "در حال ذخیره...",
                        "Kaydediliyor..."
                    )
                } else {
                    localizedText(
                        "Rename",
                        "إعادة التسمية",
                        "重命名",
                        "تغییر نام",
                        "Yeniden Adlandır"
                    )
                },
                color = AppColors.primary
            )
        }

        // Removal is the only variant drawn in the danger colour, in both the idle and the pending
        // state.
        1 -> {
            Text(
                if (isPending) {
                    localizedText(
                        "Removing...",
                        "جارٍ الإزالة...",
                        "移除中...",
                        "در حال حذف...",
                        "Kaldırılıyor..."
                    )
                } else {
                    localizedText(
                        "Remove",
                        "إزالة",
                        "移除",
                        "حذف",
                        "Kaldır"
                    )
                },
                color = AppColors.danger
            )
        }

        2 -> {
            Text(
                if (isPending) {
                    localizedText(
                        "Loading...",
                        "جارٍ التحميل...",
                        "加载中...",
                        "در حال بارگذاری...",
                        "Yükleniyor..."
                    )
                } else {
                    localizedText(
                        "Refresh",
                        "تحديث",
                        "刷新",
                        "نوسازی",
                        "Yenile"
                    )
                },
                color = AppColors.primary
            )
        }

        3 -> {
            Text(
                if (isPending) {
                    localizedText(
                        "Sending…",
                        "جارٍ الإرسال…",
                        "正在提交…",
                        "در حال ارسال…",
                        "Gönderiliyor…"
                    )
                } else {
                    localizedText(
                        "Submit",
                        "إرسال",
                        "提交",
                        "ارسال",
                        "Gönder"
                    )
                },
                color = AppColors.primary
            )
        }

        else -> {
            // Unlike variants 0 to 3, the pending claim state replaces the text with a 14 dp
            // indicator of 2 dp stroke, so no wording is shown until isPending turns false.
            if (isPending) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            } else {
                Text(
                    localizedText(
                        "Claim",
                        "استلام",
                        "领取",
                        "دریافت",
                        "Talep Et"
                    ),
                    color = AppColors.primary
                )
            }
        }
    }
}
