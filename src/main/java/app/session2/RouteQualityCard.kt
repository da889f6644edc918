/*
 * Draws the body of a route quality card inside a CardScope: a title and long description on the
 * left, the numeric score and a short label on the right, then a bar filled to a given fraction.
 * Both label texts are chosen from route.label, and textColor tints the score, the short label and
 * the bar fill, so those three always match.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.model.ConnectionQualityLabel
import app.model.ConnectionQualityPresentation
import app.ui.bridge.AppColors
import app.ui.bridge.CardScope
import app.util.LocalizedStrings

/**
 * The caller supplies textColor and width, so the colour and the bar length are not derived from
 * route here.
 */
class RouteQualityCard(
    private val route: ConnectionQualityPresentation,
    private val textColor: Color,
    private val width: Float,
) {
    /**
     * As an extension on CardScope, Render can only be called where such a scope is the receiver,
     * and it emits the Row and then the bar Box into it.
     */
    @Composable
    fun CardScope.Render() {
                    // SpaceBetween pushes the text column to the start edge and the score column
                    // to the end, leaving the free space between them.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // LocalizedStrings.localizedText receives the same text in five
                            // languages in a fixed order, English first, and every call in this
                            // card keeps that order.
                            Text(
                                LocalizedStrings.localizedText(
                                    "Quality Score",
                                    "درجة الجودة",
                                    "质量评分",
                                    "امتیاز کیفیت",
                                    "Kalite Puanı",
                                ),
                                color = AppColors.mutedText,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // This when has no else branch, so a new ConnectionQualityLabel value
                            // stops it, and the one below, from compiling until a text is added
                            // for it.
                            Text(
                                when (route.label) {
                                    ConnectionQualityLabel.Excellent -> LocalizedStrings.localizedText("Excellent route quality", "جودة مسار ممتازة", "线路质量优秀", "کیفیت مسیر عالی", "Mükemmel rota kalitesi")
                                    ConnectionQualityLabel.VeryStrong -> LocalizedStrings.localizedText("Very strong for daily use", "قوي جداً للاستخدام اليومي", "日常使用表现很强", "برای استفاده روزانه بسیار خوب", "Günlük kullanım için çok güçlü")
                                    ConnectionQualityLabel.Good -> LocalizedStrings.localizedText("Good for browsing and streaming", "جيد للتصفح والبث", "适合浏览和流媒体", "برای مرور و استریم مناسب", "Gezinme ve yayın için iyi")
                                    ConnectionQualityLabel.Fair -> LocalizedStrings.localizedText("Usable but not ideal", "قابل للاستخدام لكنه غير مثالي", "可用但不理想", "قابل استفاده اما نه ایده\u200cآل", "Kullanılabilir ancak ideal değil")
                                    ConnectionQualityLabel.Weak -> LocalizedStrings.localizedText("Weak route quality", "جودة مسار ضعيفة", "线路质量较弱", "کیفیت مسیر ضعیف", "Zayıf rota kalitesi")
                                },
                                color = AppColors.bodyText,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // End alignment keeps the score and its short label flush right even when
                        // their widths differ.
                        Column(horizontalAlignment = Alignment.End) {
                            // Monospace gives every digit the same width, so scores such as 87 and
                            // 91 take the same space.
                            Text(
                                route.displayScore.toString(),
                                color = textColor,
                                style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
                            )
                            // Short counterpart of the description on the left, picked from the
                            // same label; for example, Good gives the short word Good.
                            Text(
                                when (route.label) {
                                    ConnectionQualityLabel.Excellent -> LocalizedStrings.localizedText("Excellent", "ممتاز", "优秀", "عالی", "Harika")
                                    ConnectionQualityLabel.VeryStrong -> LocalizedStrings.localizedText("Very good", "جيد جداً", "很好", "خیلی خوب", "Çok iyi")
                                    ConnectionQualityLabel.Good -> LocalizedStrings.localizedText("Good", "جيد", "良好", "خوب", "İyi")
                                    ConnectionQualityLabel.Fair -> LocalizedStrings.localizedText("Fair", "متوسط", "一般", "معمولی", "Orta")
                                    ConnectionQualityLabel.Weak -> LocalizedStrings.localizedText("Weak", "ضعيف", "较弱", "ضعیف", "Zayıf")
                                },
                                color = textColor,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // Score bar: full-width track with a filled part of `width`
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .background(AppColors.track, RoundedCornerShape(999.dp)),
                    ) {
                        // width is the filled fraction of the track, so 0.72 covers 72% of it and
                        // 0 shows only the track. The 999.dp radius exceeds half of the 10.dp
                        // height, which gives both bars fully rounded ends.
                        Box(
                            Modifier
                                .fillMaxWidth(width)
                                .height(10.dp)
                                .background(textColor, RoundedCornerShape(999.dp)),
                        )
                    }
    }
}
