/*
 * Renders the diagnostics and support part of a settings card as a run of ActionButton rows: debug
 * logs, an optional diagnostics upload, help, feedback, terms and privacy. Titles, subtitles and
 * most values come from LocalizedStrings.localizedText, which receives the same text in five
 * languages. Click handlers are small action objects built from the constructor values, so the
 * rows hold no logic of their own. The help icon is built from path data on first use and cached
 * in HelpOutlineIcon, so later compositions skip the rebuild.
 */
package app.session2

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import iconcache.HelpOutlineIcon
import iconpack.DebugLogsIcon
import iconset.FeedbackIcon
import iconset.PrivacyIcon
import kotlinx.coroutines.CoroutineScope
import links.ContextClickAction
import app.replay.TaskLambda

/**
 * The click handlers capture the constructor values, and debugLogsState also decides the On/Off
 * text of the debug logs row.
 */
internal class DiagnosticsSettingsSection(
    val viewModel: VpnViewModel,
    val accountState: Dependencies,
    val context: Context,
    scope: CoroutineScope,
    val debugLogsState: ComposeState<AccountState>,
    val logExportState: ComposeState<*>,
    val feedbackState: ComposeState<*>
) : ComposableContent {
    /**
     * Emits the rows one after another. TemplatePickerPreview is called after the debug group and
     * after each link row except the last.
     */
    @Composable
    override fun invoke(settingsSection: CardScope) {
        // Test tags give UI tests a stable handle on a row. The feedback row below sets none.
        val modifier = Modifier.testTag("elteto.account.debug_logs")
        val icon = DebugLogsIcon.icon()
        val localizedText = LocalizedStrings.localizedText(
            "Debug Logs",
            "سجلات التشخيص",
            "调试日志",
            "لاگ‌های عیب‌یابی",
            "Hata Ayıklama Günlükleri"
        )
        val localizedText2 = LocalizedStrings.localizedText(
            "Enable, share, or clear local diagnostic logs.",
            "فعّل سجلات التشخيص المحلية أو شاركها أو امسحها.",
            "开启、分享或清空本机诊断日志。",
            "لاگ‌های تشخیصی محلی را فعال، اشتراک‌گذاری یا پاک کن.",
            "Yerel tanı günlüklerini açın, paylaşın veya temizleyin."
        )
        // The cast throws ClassCastException if the state holds another type. When
        // debugFileLoggingEnabled is true the value reads On, otherwise Off.
        val string = if ((this.debugLogsState.value as AccountState).debugFileLoggingEnabled) {
            LocalizedStrings.localizedText(
                "On",
                "مفعّل",
                "已开启",
                "روشن",
                "Açık"
            )
        } else {
            LocalizedStrings.localizedText(
                "Off",
                "متوقف",
                "未开启",
                "خاموش",
                "Kapalı"
            )
        }
        // The click handler is built from viewModel and logExportState. The On/Off text above
        // comes from debugLogsState, which is a separate holder.
        val tab3 = StateUpdateAction(this.viewModel, this.logExportState, 1)
        ActionButton(
            modifier,
            icon,
            localizedText,
            localizedText2,
            string,
            onClick = tab3
        )
        // When rewardController is null, no upload button is drawn and showUpload is never
        // collected.
        val rewardController = this.accountState.rewardController
        if (rewardController != null) {
            // collectAsState subscribes to showUpload while this branch stays in the composition.
            // The button then appears or disappears as the flow emits true or false.
            val enabled = rewardController.showUpload.collectAsState()
            if (enabled.value as Boolean) {
                val upload = RewardUploadAction(rewardController, 0)
                UploadDiagnosticsButton(upload)
            }
        }
        TemplatePickerPreview()
        val modifier2 = Modifier.testTag("elteto.account.link.support")
        // Reuses the cached vector when one is present. Only a composition that finds it null
        // builds and stores it.
        var imageVector = HelpOutlineIcon.cached
        if (imageVector == null) {
            // The icon is 24 dp on a 24-unit viewport, so one path unit maps to one dp. autoMirror
            // flips the icon in right-to-left layouts.
            val builder = ImageVector.Builder(
                "AutoMirrored.Outlined.HelpOutline",
                24.0.dp,
                24.0.dp,
                24.0f,
                24.0f,
                autoMirror = true
            )
            val fillType = DefaultFillType
            val solidColor = SolidColor(Color.Black)

            // Each moveTo starts a new subpath and each close ends it. All subpaths go into one
            // path node list, so they share one fill.
            val pathBuilder = PathBuilder()
            pathBuilder.moveTo(11.0f, 18.0f)
            pathBuilder.horizontalLineToRelative(2.0f)
            pathBuilder.verticalLineToRelative(-2.0f)
            pathBuilder.horizontalLineToRelative(-2.0f)
            pathBuilder.verticalLineToRelative(2.0f)
            pathBuilder.close()

            pathBuilder.moveTo(12.0f, 2.0f)
            pathBuilder.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            pathBuilder.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
            pathBuilder.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
            pathBuilder.reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
            pathBuilder.close()
            pathBuilder.moveTo(12.0f, 20.0f)
            pathBuilder.curveToRelative(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
            pathBuilder.reflectiveCurveToRelative(3.59f, -8.0f, 8.0f, -8.0f)
            pathBuilder.reflectiveCurveToRelative(8.0f, 3.59f, 8.0f, 8.0f)
            pathBuilder.reflectiveCurveToRelative(-3.59f, 8.0f, -8.0f, 8.0f)
            pathBuilder.close()

            pathBuilder.moveTo(12.0f, 6.0f)
            pathBuilder.curveToRelative(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
            pathBuilder.horizontalLineToRelative(2.0f)
            pathBuilder.curveToRelative(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
            pathBuilder.reflectiveCurveToRelative(2.0f, 0.9f, 2.0f, 2.0f)
            pathBuilder.curveToRelative(0.0f, 2.0f, -3.0f, 1.75f, -3.0f, 5.0f)
            pathBuilder.horizontalLineToRelative(2.0f)
            pathBuilder.curveToRelative(0.0f, -2.25f, 3.0f, -2.5f, 3.0f, -5.0f)
            pathBuilder.curveToRelative(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
            pathBuilder.close()

            builder.addPath(pathBuilder.nodes, fill = solidColor)
            // build() turns the collected nodes into an ImageVector. Storing it here makes the
            // next composition take the cached branch.
            imageVector = builder.build()
            HelpOutlineIcon.cached = imageVector
        }
        val localizedText3 = LocalizedStrings.localizedText(
            "Help Center",
            "مركز المساعدة",
            "帮助中心",
            "مرکز راهنما",
            "Yardım Merkezi"
        )
        val localizedText4 = LocalizedStrings.localizedText(
            "Open Lumik help for account, release, and VPN questions.",
            "افتح مساعدة Lumik لأسئلة الحساب والإصدار وVPN.",
            "打开 Lumik 帮助中心，处理账户、版本和 VPN 问题。",
            "راهنمای Lumik را برای پرسش‌های حساب، انتشار و VPN باز کن.",
            "Hesap, sürüm ve VPN soruları için Lumik yardımını açın."
        )
        // Each link row localizes its own Open label. The help, terms and privacy rows pass the
        // same five strings.
        val localizedText5 = LocalizedStrings.localizedText(
            "Open",
            "فتح",
            "打开",
            "باز کردن",
            "Aç"
        )
        // The help, terms and privacy handlers are all ContextClickAction on the same context.
        // They differ only in the integer argument: 6, 7 and 8.
        val clickAction = ContextClickAction(this.context, 6)
        ActionButton(
            modifier2,
            imageVector,
            localizedText3,
            localizedText4,
            localizedText5,
            onClick = clickAction
        )
        TemplatePickerPreview()
        val icon3 = FeedbackIcon.icon()
        val localizedText6 = LocalizedStrings.localizedText(
            "Send Feedback",
            "إرسال ملاحظات",
            "发送反馈",
            "ارسال بازخورد",
            "Geri Bildirim Gönder"
        )
        val localizedText7 = LocalizedStrings.localizedText(
            "Contact the Lumik team directly by email.",
            "تواصل مع فريق Lumik مباشرة عبر البريد الإلكتروني.",
            "通过电子邮件直接联系 Lumik 团队。",
            "مستقیماً از طریق ایمیل با تیم Lumik تماس بگیر.",
            "Lumik ekibiyle doğrudan e-posta üzerinden iletişime geçin."
        )
        // Unlike the link rows, the feedback handler also captures accountState and feedbackState.
        val clickAction2 = TaskLambda(
            this.accountState,
            this.context,
            this.feedbackState,
            9
        )
        // Named arguments with no modifier mean this row carries no test tag. Its value is a fixed
        // contact string that is not passed through localizedText.
        ActionButton(
            icon = icon3,
            title = localizedText6,
            subtitle = localizedText7,
            value = "vpnsupport@lumik.example",
            onClick = clickAction2
        )
        TemplatePickerPreview()
        val modifier3 = Modifier.testTag("elteto.account.link.terms")
        val icon5 = io.sentry.config.a_2.b()
        val localizedText8 = LocalizedStrings.localizedText(
            "Terms of Service",
            "شروط الخدمة",
            "使用条款",
            "شرایط خدمات",
            "Hizmet Şartları"
        )
        val localizedText9 = LocalizedStrings.localizedText(
            "Review the Android release terms that govern Lumik account and VPN use.",
            "راجع شروط إصدار Android التي تنظم استخدام حساب Lumik والـ VPN.",
            "查看规范 Lumik 账户和 VPN 使用的 Android 版本服务条款。",
            "شرایط نسخه Android را که استفاده از حساب Lumik و VPN را تنظیم می‌کند مرور کن.",
            "Lumik hesap ve VPN kullanımını yöneten Android sürümü şartlarını inceleyin."
        )
        val localizedText10 = LocalizedStrings.localizedText(
            "Open",
            "فتح",
            "打开",
            "باز کردن",
            "Aç"
        )
        val clickAction3 = ContextClickAction(this.context, 7)
        ActionButton(
            modifier3,
            icon5,
            localizedText8,
            localizedText9,
            localizedText10,
            onClick = clickAction3
        )
        TemplatePickerPreview()
        val modifier4 = Modifier.testTag("elteto.account.link.privacy")
        val icon7 = PrivacyIcon.icon()
        val localizedText11 = LocalizedStrings.localizedText(
            "Privacy Policy",
            "سياسة الخصوصية",
            "隐私政策",
            "سیاست حریم خصوصی",
            "Gizlilik Politikası"
        )
        val localizedText12 = LocalizedStrings.localizedText(
            "Review how Lumik handles account and network data.",
            "راجع كيفية تعامل Lumik مع بيانات الحساب والشبكة.",
            "查看 Lumik 如何处理账户和网络数据。",
            "ببین Lumik با داده‌های حساب و شبکه چگونه برخورد می‌کند.",
            "Lumik'in hesap ve ağ verilerini nasıl işlediğini incele."
        )
        val localizedText13 = LocalizedStrings.localizedText(
            "Open",
            "فتح",
            "打开",
            "باز کردن",
            "Aç"
        )
        val clickAction4 = ContextClickAction(this.context, 8)
        // The privacy row is the last one, so no TemplatePickerPreview follows it.
        ActionButton(
            modifier4,
            icon7,
            localizedText11,
            localizedText12,
            localizedText13,
            onClick = clickAction4
        )
    }
}
