/*
 * Builds the two entry screens shown before the main app: a privacy consent screen and an
 * onboarding screen, both drawn inside one shared scrolling shell that stacks a chip title, a
 * headline and body text above each screen's own cards. Every visible string is picked through
 * localizedString from five variants given in the same order: English, Arabic, Chinese, Persian,
 * then Turkish. The consent screen keeps its two switches in local saveable state and writes them
 * to EltetoTelemetry only when the user accepts, then calls onAccept. The onboarding screen reads
 * a server count and a session summary from an optional bootstrap snapshot. Legal links go through
 * openExternalUrl, which fires a view intent.
 */
package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.designsystem.EltetoSpacing
import com.elteto.feature.bootstrap.BootstrapUiState
import java.util.Locale
import kotlin.text.startsWith
import kotlin.text.substringBefore

/**
 * Consent screen. The toggles are only local state until the user accepts. Nothing reaches
 * EltetoTelemetry until the primary button is tapped, so leaving the screen any other way keeps the
 * stored consent as it was.
 */
@Composable
fun PrivacyConsentRoute(
    onAccept: () -> Unit,
    modifier: Modifier = Modifier,
    analyticsEnabled: Boolean = remember { EltetoTelemetry.consentState.value.analyticsEnabled },
    crashReportsEnabled: Boolean = remember { EltetoTelemetry.consentState.value.crashReportsEnabled }
) {
    // The context is captured during composition because the click lambdas below run outside
    // composition and cannot read LocalContext themselves.
    val context = LocalContext.current
    // The contact string is interpolated into all five language variants of the contact bullet
    // further down, so changing it here updates every language at once.
    val legalContactEmail = "vpnsupport@brightlane.example"
    // rememberSaveable keeps unsaved toggles across rotation and process recreation. The parameter
    // only seeds the first value, so a later change to the stored consent does not reset a switch
    // the user has already touched.
    var shareUsageStats by rememberSaveable { mutableStateOf(analyticsEnabled) }
    var sendCrashReports by rememberSaveable { mutableStateOf(crashReportsEnabled) }

    // showBrand is false, so this screen shows no logo. The trailing lambda runs in the shell's
    // ColumnScope, so every card below picks up the shell's spacing and scrolling.
    EntryScreenShell(
        showBrand = false,
        title = localizedString("Privacy", "الخصوصية", "隐私", "حریم خصوصی", "Gizlilik"),
        subtitle = localizedString(
            "Private access starts with clear consent.",
            "الوصول الخاص يبدأ بموافقة واضحة.",
            "私密访问始于清晰的同意。",
            "دسترسی خصوصی با رضایت شفاف شروع می‌شود.",
            "Özel erişim açık rıza ile başlar."
        ),
        body = localizedString(
            "Brightlane stores the minimum session, routing, and device data needed to restore access and keep the VPN stable on Android.",
            "يحتفظ Brightlane بالحد الأدنى من بيانات الجلسة والتوجيه والجهاز المطلوبة لاستعادة الوصول والحفاظ على استقرار VPN على Android.",
            "Brightlane 仅保存恢复访问和保持 Android VPN 稳定所需的最少会话、路由和设备数据。",
            "Brightlane حداقل داده‌های نشست، مسیریابی و دستگاه را نگه می‌دارد تا دسترسی را بازیابی کند و VPN را در Android پایدار نگه دارد.",
            "Brightlane, erişimi geri yüklemek ve VPN'i Android'de kararlı tutmak için gereken en az oturum, yönlendirme ve cihaz verisini saklar."
        ),
        modifier = modifier
    ) {
        // This card is static text listing the data kept for core operation. It has no controls.
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            EntryBullet(
                localizedString(
                    "Connection and session data needed to restore your access.",
                    "بيانات الاتصال والجلسة المطلوبة لاستعادة الوصول.",
                    "恢复访问所需的连接和会话数据。",
                    "داده‌های اتصال و نشست مورد نیاز برای بازیابی دسترسی.",
                    "Erişimi geri yüklemek için bağlantı ve oturum verisi."
                )
            )
            EntryBullet(
                localizedString(
                    "Routing and device attributes needed to keep HTTP, HTTPS, UDP, and DNS traffic on the protected tunnel.",
                    "سمات التوجيه والجهاز المطلوبة لإبقاء HTTP وHTTPS وUDP وDNS داخل النفق المحمي.",
                    "保持 HTTP、HTTPS、UDP 和 DNS 流量在受保护隧道中所需的路由和设备属性。",
                    "ویژگی‌های مسیریابی و دستگاه لازم برای نگه داشتن HTTP، HTTPS، UDP و ترافیک DNS در تونل محافظت‌شده.",
                    "HTTP, HTTPS, UDP ve DNS trafiğini korumalı tünelde tutmak için gereken yönlendirme ve cihaz özellikleri."
                )
            )
            EntryBullet(
                localizedString(
                    "Crash diagnostics that help debug native VPN, DNS, or routing issues.",
                    "تشخيصات الأعطال التي تساعد في تصحيح أخطاء VPN أو DNS أو التوجيه الأصلية.",
                    "帮助调试原生 VPN、DNS 或路由问题的崩溃诊断。",
                    "گزارش‌های تشخیصی برای خطاهای VPN بومی، DNS یا مسیریابی.",
                    "Yerel VPN, DNS veya yönlendirme sorunlarını ayıklamaya yardımcı olan çökme tanıları."
                )
            )
        }
        // This card is static text about analytics, push delivery and which sharing can be turned
        // off.
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            EntryBullet(
                localizedString(
                    "Usage analytics are used to improve onboarding, diagnostics, and operational reliability.",
                    "تحليلات الاستخدام تُستعمل لتحسين الإعداد الأولي والتشخيص والموثوقية التشغيلية.",
                    "使用分析用于改进入门流程、诊断和运营可靠性。",
                    "تحلیل استفاده برای بهبود ورود اولیه، تشخیص خطاها و پایداری عملیاتی به کار می‌رود.",
                    "Kullanım analitiği kayıt olma, tanılama ve operasyonel güvenilirliği iyileştirmek için kullanılır."
                )
            )
            EntryBullet(
                localizedString(
                    "When available, push delivery uses a Firebase Cloud Messaging token tied to your device.",
                    "عند توفر الإرسال الفوري فإنه يستخدم رمز Firebase Cloud Messaging المرتبط بجهازك.",
                    "如果可用，推送交付会使用与您设备关联的 Firebase Cloud Messaging 令牌。",
                    "در صورت دسترسی، ارسال pusی از توکن Firebase Cloud Messaging مرتبط با دستگاه شما استفاده می‌کند.",
                    "Varsa push teslimi cihazınıza bağlı Firebase Cloud Messaging belirteci kullanır."
                )
            )
            EntryBullet(
                localizedString(
                    "You can stop optional data sharing here, but core connection and security features still require minimal service operation.",
                    "يمكنك إيقاف مشاركة البيانات الاختيارية هنا، لكن ميزات الاتصال والأمان الأساسية ما زالت تتطلب تشغيلًا محدودًا للخدمة.",
                    "您可以在此停止可选数据共享，但核心连接和安全功能仍需少量服务操作。",
                    "می‌توانید اشتراک‌گذاری داده‌های اختیاری را اینجا متوقف کنید، اما ویژگی‌های اصلی اتصال و امنیت همچنان به اجرای حداقلی سرویس نیاز دارند.",
                    "İsteğe bağlı veri paylaşımını burada durdurabilirsiniz; temel bağlantı ve güvenlik özellikleri yine de minimum servis çalışmasına gerek duyar."
                )
            )
        }
        // This card is the only place the two optional flags can be edited. Each switch writes
        // only to its local var, which triggers recomposition, and nothing is persisted until the
        // accept button is tapped.
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = localizedString("Optional data", "بيانات اختيارية", "可选数据", "داده‌های اختیاری", "İsteğe Bağlı Veri"),
                style = MaterialTheme.typography.labelMedium,
                color = EltetoColors.TextSecondary
            )
            // At accept time this value becomes the analytics flag in EltetoTelemetry.
            ConsentSwitchRow(
                text = localizedString(
                    "Share usage stats to improve reliability and product quality",
                    "مشاركة إحصاءات الاستخدام لتحسين الموثوقية وجودة المنتج",
                    "共享使用统计以提高可靠性和产品质量",
                    "اشتراک آمار استفاده برای بهبود پایداری و کیفیت محصول",
                    "Güvenilirlik ve ürün kalitesini geliştirmek için kullanım istatistiklerini paylaş"
                ),
                checked = shareUsageStats,
                onCheckedChange = { shareUsageStats = it }
            )
            // At accept time this value becomes the crash-report flag in EltetoTelemetry.
            ConsentSwitchRow(
                text = localizedString(
                    "Send crash reports to help fix stability issues faster",
                    "إرسال تقارير الأعطال للمساعدة في إصلاح مشكلات الاستقرار أسرع",
                    "发送崩溃报告以更快修复稳定性问题",
                    "ارسال گزارش‌های خرابی برای رفع سریع‌تر مشکلات پایداری",
                    "Kararlılık sorunlarını daha hızlı çözmek için çökme raporlarını gönder"
                ),
                checked = sendCrashReports,
                onCheckedChange = { sendCrashReports = it }
            )
        }
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = localizedString(
                    "Policy scope",
                    "نطاق السياسة",
                    "政策范围",
                    "دامنه سیاست",
                    "Politika kapsamı"
                ),
                style = MaterialTheme.typography.labelMedium,
                color = EltetoColors.TextSecondary
            )
            EntryBullet(
                localizedString(
                    "Consent covers account access, payments, VPN operation, support escalation, and local diagnostics needed to keep Android traffic protected.",
                    "تشمل الموافقة الوصول إلى الحساب والدفع وتشغيل VPN وتصعيد الدعم والتشخيصات المحلية اللازمة لإبقاء حركة Android محمية.",
                    "同意涵盖账户访问、支付、VPN 运行、支持升级以及保护 Android 流量所需的本地诊断。",
                    "این رضایت دسترسی حساب، پرداخت، اجرای VPN، ارجاع پشتیبانی و تشخیص محلی لازم برای محافظت ترافیک Android را پوشش می‌دهد.",
                    "Onay hesap erişimini, ödemeyi, VPN işletimini, destek yönlendirmesini ve Android trafiğini korumak için gereken tanılama verisini kapsar."
                )
            )
            EntryBullet(
                localizedString(
                    "You can review the full legal terms before continuing.",
                    "يمكنك مراجعة الشروط القانونية الكاملة قبل المتابعة.",
                    "继续前您可以查看完整法律条款。",
                    "می‌توانید قبل از ادامه شروط قانونی کامل را مرور کنید.",
                    "Devam etmeden önce tam yasal koşulları inceleyebilirsiniz."
                )
            )
            EntryBullet(
                localizedString(
                    "Questions can be sent to $legalContactEmail and data requests are reviewed against the same policy.",
                    "يمكن إرسال الأسئلة إلى $legalContactEmail وتراجع طلبات البيانات وفق نفس السياسة.",
                    "问题可发送至 $legalContactEmail，数据请求会按同一政策审核。",
                    "پرسش‌ها را می‌توان به $legalContactEmail ارسال کرد و درخواست‌های داده طبق همین سیاست بررسی می‌شوند.",
                    "Sorular $legalContactEmail adresine gönderilebilir ve veri istekleri aynı politikaya göre değerlendirilir."
                )
            )
            // The two links sit side by side with md spacing, and each opens in an external
            // viewer. If no app can open the link, the tap does nothing and the user stays here.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(EltetoSpacing.md),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LegalLinkText(
                    text = localizedString(
                        "Terms",
                        "الشروط",
                        "条款",
                        "شرایط",
                        "Şartlar"
                    ),
                    onClick = {
                        openExternalUrl(
                            context = context,
                            url = "https://brightlane.example/terms/"
                        )
                    }
                )
                LegalLinkText(
                    text = localizedString(
                        "Account Deletion",
                        "حذف الحساب",
                        "删除账户",
                        "حذف حساب",
                        "Hesap Silme"
                    ),
                    onClick = {
                        openExternalUrl(
                            context = context,
                            url = "https://brightlane.example/account-deletion/"
                        )
                    }
                )
            }
        }
        // Both setters run before onAccept, so any code that onAccept triggers and that reads
        // EltetoTelemetry consent already sees the new values. UI tests find this button by its
        // test tag.
        EltetoPrimaryButton(
            text = localizedString(
                "Accept and Continue",
                "وافق وتابع",
                "同意并继续",
                "قبول و ادامه",
                "Kabul Et ve Devam Et"
            ),
            onClick = {
                EltetoTelemetry.setAnalyticsEnabledByUser(shareUsageStats)
                EltetoTelemetry.setCrashReportsEnabledByUser(sendCrashReports)
                onAccept()
            },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("elteto.privacy.accept")
        )
        // This button only opens the policy page. It does not touch consent or leave the flow.
        EltetoSecondaryButton(
            text = localizedString(
                "Open Privacy Policy",
                "افتح سياسة الخصوصية",
                "打开隐私政策",
                "باز کردن سیاست حریم خصوصی",
                "Gizlilik Politikasını Aç"
            ),
            onClick = { openExternalUrl(context, "https://brightlane.example/privacy/") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Welcome screen with the brand logo, two metric cards filled from the bootstrap snapshot, static
 * feature text, and two exits handed to the caller. It keeps no state of its own. A null snapshot
 * shows a location count of 0 and a Guest session.
 */
@Composable
fun OnboardingRoute(
    bootstrapSnapshot: BootstrapUiState?,
    onContinueAsGuest: () -> Unit,
    onOpenLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    EntryScreenShell(
        showBrand = true,
        title = localizedString("Welcome", "مرحبًا", "欢迎", "خوش آمدید", "Hoş Geldiniz"),
        subtitle = localizedString(
            "Secure access without friction.",
            "وصول آمن بدون تعقيد.",
            "顺滑开启安全访问。",
            "دسترسی امن بدون اصطکاک.",
            "Sürtünmesiz güvenli erişim."
        ),
        body = localizedString(
            "Start as a guest, pick a server in seconds, and link an email whenever you want to keep your access.",
            "ابدأ كضيف، واختر خادمًا في ثوانٍ، واربط بريدًا إلكترونيًا متى شئت للحفاظ على وصولك.",
            "以访客身份开始，几秒内选好服务器；想保留访问权限时，随时关联邮箱。",
            "به‌عنوان مهمان شروع کن، در چند ثانیه سرور را انتخاب کن و هر وقت خواستی برای حفظ دسترسی، ایمیل را متصل کن.",
            "Misafir olarak başla, saniyeler içinde bir sunucu seç ve erişimini korumak istediğinde istediğin zaman bir e-posta bağla."
        ),
        modifier = modifier
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(EltetoSpacing.md),
            verticalAlignment = Alignment.Top
        ) {
            // A null snapshot falls back to 0, so the card reads "0" rather than staying empty.
            // Digits pass unchanged through the card's uppercasing.
            OnboardingMetricCard(
                label = localizedString(
                    "Locations Ready",
                    "المواقع الجاهزة",
                    "已就绪地区",
                    "موقعیت‌های آماده",
                    "Hazır Konumlar"
                ),
                value = (bootstrapSnapshot?.serverCount ?: 0).toString(),
                modifier = Modifier.weight(1f)
            )
            // The raw session summary is turned into a short label by
            // localizedOnboardingSessionValue. For example, "user:42" becomes "Linked".
            OnboardingMetricCard(
                label = localizedString(
                    "Session",
                    "الجلسة",
                    "会话",
                    "نشست",
                    "Oturum"
                ),
                value = localizedOnboardingSessionValue(bootstrapSnapshot?.sessionSummary),
                modifier = Modifier.weight(1f)
            )
        }

        // This card holds static feature bullets with no state.
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            EntryBullet(
                localizedString(
                    "Protect browsing traffic from local and public networks.",
                    "حماية حركة التصفح من الشبكات المحلية والعامة.",
                    "保护本地和公共网络中的浏览流量。",
                    "محافظت از ترافیک گشت‌زنی در شبکه‌های محلی و عمومی.",
                    "Gezinme trafiğini yerel ve genel ağlarda koruyun."
                )
            )
            EntryBullet(
                localizedString(
                    "Manage your subscription and linked account from one place.",
                    "إدارة اشتراكك وحسابك المرتبط من مكان واحد.",
                    "在一个地方管理订阅和已关联账户。",
                    "مدیریت اشتراک و حساب متصل از یک مکان.",
                    "Aboneliğinizi ve bağlı hesabınızı tek yerden yönetin."
                )
            )
            EntryBullet(
                localizedString(
                    "Use secure login with the same settings across your active installs.",
                    "استخدم تسجيل دخول آمن بنفس الإعدادات عبر التثبيتات النشطة.",
                    "在所有活跃安装上使用安全登录和相同设置。",
                    "با همان تنظیمات، ورود امن را در نصب‌های فعال استفاده کنید.",
                    "Aktif kurulumlarınızda aynı ayarlarla güvenli girişi kullanın."
                )
            )
        }

        // This card holds static text about permissions, set in a title style followed by two
        // lines in body style.
        EltetoCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = localizedString(
                    "Minimal permissions.",
                    "أذونات دنيا.",
                    "极少权限。",
                    "حداقل مجوزها.",
                    "Minimum izinler."
                ),
                style = MaterialTheme.typography.titleMedium,
                color = EltetoColors.TextPrimary
            )
            Text(
                text = localizedString(
                    "Access only what is necessary.",
                    "الوصول فقط لما هو ضروري.",
                    "仅访问必要内容。",
                    "فقط به آنچه لازم است دسترسی دارد.",
                    "Yalnızca gerekli olanlara erişir."
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = EltetoColors.TextSecondary
            )
            Text(
                text = localizedString(
                    "Never read your private files.",
                    "لا يقرأ ملفاتك الخاصة إطلاقاً.",
                    "绝不读取您的私人文件。",
                    "هرگز فایل‌های خصوصی شما را نمی‌خواند.",
                    "Ozel dosyalarınızı asla okumaz."
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = EltetoColors.TextSecondary
            )
        }

        // Both callbacks are passed straight through. Navigation is entirely up to the caller, and
        // UI tests find this button by its test tag.
        EltetoPrimaryButton(
            text = localizedString(
                "Continue as Guest",
                "المتابعة كضيف",
                "以访客继续",
                "ادامه به‌عنوان مهمان",
                "Misafir Olarak Devam Et"
            ),
            onClick = onContinueAsGuest,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("elteto.onboarding.guest")
        )
        EltetoSecondaryButton(
            text = localizedString(
                "I Already Have an Email Account",
                "لدي حساب بريد إلكتروني بالفعل",
                "我已有邮箱账户",
                "من از قبل حساب ایمیل دارم",
                "Zaten Bir E-posta Hesabım Var"
            ),
            onClick = onOpenLogin,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Layout shared by both entry screens. Because modifier order matters, the background is applied
 * before verticalScroll, so it fills the whole viewport and does not scroll. The padding comes
 * after verticalScroll, so the 48dp top gap scrolls away together with the content.
 */
@Composable
private fun EntryScreenShell(
    showBrand: Boolean = true,
    title: String,
    subtitle: String,
    body: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The title is uppercased with this locale, not a fixed one. If it returns a Turkish locale,
    // "Gizlilik" becomes "GİZLİLİK" with a dotted capital İ. Locale.ROOT would give "GIZLILIK"
    // instead.
    val active = currentAppLocale()
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(EltetoColors.BgPrimary)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = EltetoSpacing.screenHorizontal)
            .padding(top = 48.dp, bottom = EltetoSpacing.xxl),
        verticalArrangement = Arrangement.spacedBy(EltetoSpacing.lg),
        horizontalAlignment = Alignment.Start
    ) {
        // The Box centres the header block horizontally, while the caller's content below stays
        // start-aligned as the outer Column sets.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = EltetoSpacing.sm),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(EltetoSpacing.md),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Onboarding passes true and consent passes false, so only the welcome screen
                // shows the 96dp logo.
                if (showBrand) {
                    EltetoBrandLogo(modifier = Modifier.size(96.dp))
                }
                // The chip's border and fill use the accent colour at 32% and 12% alpha, so the
                // chip reads as tinted rather than solid.
                EltetoChip(
                    label = title.uppercase(active),
                    textColor = EltetoColors.AccentPrimary,
                    borderColor = EltetoColors.AccentPrimary.copy(alpha = 0.32f),
                    backgroundColor = EltetoColors.AccentPrimary.copy(alpha = 0.12f)
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.headlineLarge,
                    color = EltetoColors.TextPrimary
                )
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodyLarge,
                    color = EltetoColors.TextSecondary
                )
            }
        }
        // Screen content follows the header inside the same Column, so it shares the lg spacing
        // and the single scroll state.
        content()
    }
}

/**
 * A text label styled as an underlined accent-coloured link. The whole text area is the tap
 * target.
 */
@Composable
internal fun LegalLinkText(
    text: String,
    onClick: () -> Unit
) {
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick),
        style = MaterialTheme.typography.bodySmall,
        color = EltetoColors.AccentPrimary,
        textDecoration = TextDecoration.Underline
    )
}

/**
 * Small label-over-value card. Callers pass a weight(1f) modifier, so two cards in a Row split the
 * width evenly.
 */
@Composable
private fun OnboardingMetricCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    EltetoCard(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextMuted
        )
        // Locale.ROOT keeps the uppercasing free of language rules. For example, "Misafir" becomes
        // "MISAFIR" in every locale, not "MİSAFİR".
        Text(
            text = value.uppercase(Locale.ROOT),
            style = MaterialTheme.typography.headlineSmall,
            color = EltetoColors.TextPrimary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Turns the bootstrap session summary into a short label for the onboarding Session card.
 */
@Composable
private fun localizedOnboardingSessionValue(sessionSummary: String?): String {
    // The branches are checked in order and startsWith is case-sensitive. null, any "guest" prefix
    // such as "guest" or "guest:7", and exactly "logged_out" or "not-initialized" all show Guest.
    // A "user:" prefix shows Linked. Anything else falls to the last branch and appears
    // unlocalized.
    return when {
        sessionSummary == null -> localizedString(
            "Guest",
            "ضيف",
            "访客",
            "مهمان",
            "Misafir"
        )
        // The colon is part of the prefix, so a bare "user" does not match here and falls to the
        // last branch, where it is shown as "user".
        sessionSummary.startsWith("user:") -> localizedString(
            "Linked",
            "مرتبط",
            "已绑定",
            "متصل",
            "Bağlı"
        )
        sessionSummary.startsWith("guest") -> localizedString(
            "Guest",
            "ضيف",
            "访客",
            "مهمان",
            "Misafir"
        )
        sessionSummary == "logged_out" || sessionSummary == "not-initialized" -> localizedString(
            "Guest",
            "ضيف",
            "访客",
            "مهمان",
            "Misafir"
        )
        else -> sessionSummary.substringBefore(":")
    }
}

/**
 * Bullet row made of a small round status-coloured dot and wrapping body text, used for every list
 * item on both screens.
 */
@Composable
internal fun EntryBullet(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(EltetoSpacing.md),
        verticalAlignment = Alignment.Top
    ) {
        // A Spacer serves as the 8dp dot. The Row aligns children to the top, so the 7dp top
        // padding moves the dot down to sit beside the first text line. Clip comes before
        // background so the fill is drawn round.
        Spacer(
            modifier = Modifier
                .padding(top = 7.dp)
                .size(8.dp)
                .clip(CircleShape)
                .background(EltetoColors.StatusConnected)
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.TextSecondary
        )
    }
}

/**
 * Fire-and-forget launch of an external viewer for a URL. The caller gets no signal about whether
 * anything opened.
 */
internal fun openExternalUrl(context: Context, url: String) {
    // Failures (e.g. no app to handle the link) are ignored.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
        // Android rejects such a start without the flag.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * Stateless switch row. The caller owns checked and must update it in onCheckedChange, or the
 * switch snaps back to the old value on the next recomposition.
 */
@Composable
internal fun ConsentSwitchRow(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all width the switch does not need, so long or translated
        // text wraps and the switch stays at the end of the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.TextPrimary
        )
        // Only the switch reacts to taps. Tapping the label text does not toggle it.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
    }
}
