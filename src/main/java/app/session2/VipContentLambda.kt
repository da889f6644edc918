/*
 * Draws one of two blocks of the VIP screen as a composable function object, chosen by slot and
 * shaped by isVip. Slot 0 lays out a padded column with a title and an explanation, each picked by
 * localizedText from five language variants. Any other slot draws a 42 dp centered box holding
 * either a small spinner or a refresh icon. The refresh icon vector is built on first use and kept
 * in StreamUtils.sharedStore, so later renders reuse it.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * Content blocks of the VIP screen. [slot] selects the block:
 * 0 = localized title and explanation text, anything else = a progress indicator when [isVip]
 * is set, a refresh icon otherwise.
 */
class VipContentLambda(
    val slot: Int,
    val isVip: Boolean,
) : @Composable (Composer, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        // Only 0 is matched, so slot 1 and slot -1 both fall to the indicator branch.
        when (slot) {
            0 -> {
                Column(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Five variants are passed in English, Arabic, Chinese, Persian, Turkish
                    // order, and isVip switches each one between the manage wording and the
                    // purchase wording.
                    val title: String = localizedText(
                        if (isVip) "Manage VIP" else "VIP Purchase",
                        if (isVip) "إدارة VIP" else "شراء VIP",
                        if (isVip) "管理 VIP" else "VIP 购买说明",
                        if (isVip) "مدیریت VIP" else "خرید VIP",
                        if (isVip) "VIP Yönetimi" else "VIP Satın Alma",
                    )
                    // The title uses titleSmall and the title color to stand apart from the
                    // bodySmall message below, with 2 dp between them from spacedBy.
                    Text(
                        text = title,
                        color = AppColors.titleText,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    val message: String = localizedText(
                        if (isVip) {
                            "Manage your VIP subscription in the app or store where you originally purchased it."
                        } else {
                            "Please purchase in the Acme Link app on iPhone. Sign in with the same email and VIP is shared across all your Acme Link devices (iOS / Android / macOS / Windows)."
                        },
                        if (isVip) {
                            "أدر اشتراك VIP في التطبيق أو المتجر الذي اشتريته منه."
                        } else {
                            "يرجى الشراء من تطبيق Acme Link على iPhone. سجّل الدخول بالبريد الإلكتروني نفسه لاستخدام VIP على جميع أجهزتك في Acme Link (iOS / Android / macOS / Windows)."
                        },
                        if (isVip) {
                            "请在原购买 App 或商店管理你的 VIP 订阅。"
                        } else {
                            "请在 iPhone 上的 Acme Link App 内购买；用同一邮箱登录后，VIP 在 Acme Link 的所有设备（iOS / Android / macOS / Windows）共享。"
                        },
                        if (isVip) {
                            "اشتراک VIP خود را در برنامه یا فروشگاهی که از آن خرید کرده\u200cاید مدیریت کنید."
                        } else {
                            "لطفاً در برنامه Acme Link روی iPhone خرید کنید. با همان ایمیل وارد شوید تا VIP در تمام دستگاه\u200cهای Acme Link شما (iOS / Android / macOS / Windows) مشترک باشد."
                        },
                        if (isVip) {
                            "VIP aboneliğinizi satın aldığınız uygulama veya mağazadan yönetin."
                        } else {
                            "Lütfen iPhone üzerindeki Acme Link uygulamasından satın alın. Aynı e-postayla giriş yaptığınızda VIP tüm Acme Link cihazlarınızda (iOS / Android / macOS / Windows) paylaşılır."
                        },
                    )
                    Text(
                        text = message,
                        color = AppColors.bodyText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            else -> {
                // The fixed 42 dp box keeps the same footprint whether it shows the 18 dp spinner
                // or the icon, so swapping them does not shift the surrounding layout.
                Box(
                    modifier = Modifier.size(42.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // In this branch isVip picks the spinner; when it is false the refresh icon is
                    // shown instead.
                    if (isVip) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = ServerListUi.progressColor,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // With contentDescription null, accessibility services give the icon no
                        // spoken label.
                        Icon(
                            // Outlined refresh icon, built once and cached
                            imageVector = StreamUtils.sharedStore ?: run {
                                // The 24 by 24 dp size matches the 24 by 24 viewport, so path
                                // coordinates map one to one to dp at the default size; autoMirror
                                // false keeps the arrow direction unchanged in right-to-left
                                // layouts such as the Arabic and Persian texts use.
                                val builder = ImageVector.Builder(
                                    name = "Outlined.Refresh", defaultWidth = 24.0f.dp, defaultHeight = 24.0f.dp,
                                    viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = false,
                                )
                                val path = PathBuilder()
                                // The commands trace the circular arrow body and then its
                                // arrowhead, and close joins the outline back to its start.
                                path.moveTo(17.65f, 6.35f)
                                path.curveTo(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f)
                                path.curveToRelative(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
                                path.reflectiveCurveToRelative(3.57f, 8.0f, 7.99f, 8.0f)
                                path.curveToRelative(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
                                path.horizontalLineToRelative(-2.08f)
                                path.curveToRelative(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f)
                                path.curveToRelative(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
                                path.reflectiveCurveToRelative(2.69f, -6.0f, 6.0f, -6.0f)
                                path.curveToRelative(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
                                path.lineTo(13.0f, 11.0f)
                                path.horizontalLineToRelative(7.0f)
                                path.verticalLineTo(4.0f)
                                path.lineToRelative(-2.35f, 2.35f)
                                path.close()
                                // Black is only the base fill, because Icon draws the vector with
                                // the tint colorSelected.
                                builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
                                val built = builder.build()
                                // The vector is stored before it is returned, so the elvis check
                                // finds it on the next composition and skips the rebuild.
                                StreamUtils.sharedStore = built
                                built
                            },
                            contentDescription = null,
                            tint = ServerListUi.colorSelected,
                        )
                    }
                }
            }
        }
    }
}
