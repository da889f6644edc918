/*
 * Renders the account page's premium checkout card in Compose, along with the helpers that decide
 * what it shows. DirectPremiumContactPanel places DirectCheckoutOfferPanel inside a sheet. The
 * offer panel reads one DirectCheckoutUiState snapshot and takes one of two paths: a static
 * purchase-instructions card when checkout is disabled, or per-plan option buttons that send a
 * plan id and variant to onStartCheckout. Notices map to localized text and can add retry, status,
 * copy-link or portal buttons, which are gated by the loading, submitting, reconciling and pending
 * flags. Other helpers derive the Alipay fixed-period expiry and days left for
 * DirectPaidPeriodNote, and copy a fallback link to the clipboard.
 */
package com.elteto.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.model.ALIPAY_30_DAY
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.canManageStripeCardSubscription
import com.elteto.core.model.isAlipayFixedPeriod
import com.elteto.core.model.isStripeCardRenewalFailed
import com.elteto.core.model.isStripeCardSubscription
import com.elteto.core.model.localizedPlanFeature
import com.elteto.core.model.localizedPlanText
import java.time.Instant

/**
 * Account-page entry point. It only builds the sheet presentation and forwards every parameter
 * unchanged to DirectCheckoutOfferPanel, so all checkout behaviour lives in the offer panel.
 */
@Composable
internal fun DirectPremiumContactPanel(
    hasPremiumAccess: Boolean,
    directCheckout: DirectCheckoutUiState,
    onStartCheckout: (String, DirectCheckoutVariant) -> Unit,
    onRetryCheckout: () -> Unit,
    onOpenPortal: () -> Unit,
) {
    // The entry source is always ACCOUNT and both recovery flags are hard-coded false. The
    // presentation therefore ignores checkout state and comes out the same on every recomposition.
    val presentation = deriveDirectPremiumPresentation(
        entrySource = DirectConversionEntrySource.ACCOUNT,
        rewardedRecoveryAvailable = false,
        freeSharedRecoveryAvailable = false,
    )

    // The offer panel is passed as the sheet's trailing content lambda, so it is composed wherever
    // the sheet places its content.
    DirectPremiumSheet(
        presentation = presentation,
    ) {
        DirectCheckoutOfferPanel(
            hasPremiumAccess = hasPremiumAccess,
            directCheckout = directCheckout,
            onStartCheckout = onStartCheckout,
            onRetryCheckout = onRetryCheckout,
            onOpenPortal = onOpenPortal,
        )
    }
}

/**
 * Reads a single DirectCheckoutUiState snapshot and emits no events of its own. Every user action
 * goes out through onStartCheckout, onRetryCheckout or onOpenPortal, and the caller must supply a
 * new state for the UI to change.
 */
@Composable
internal fun DirectCheckoutOfferPanel(
    hasPremiumAccess: Boolean,
    directCheckout: DirectCheckoutUiState,
    onStartCheckout: (String, DirectCheckoutVariant) -> Unit,
    onRetryCheckout: () -> Unit,
    onOpenPortal: () -> Unit,
) {
    // With checkout disabled, the fallback card replaces the whole panel. The early return skips
    // plans, notices, the VPN hint, the copy-link button and the portal button, so those state
    // fields have no effect in this case.
    if (!directCheckout.checkoutEnabled) {
        DirectPremiumContactFallbackPanel(
            hasPremiumAccess = hasPremiumAccess,
        )
        return
    }

    // Uses the same translucent surface, border and corner radius as the fallback card, so the two
    // paths look alike.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = EltetoColors.BgPrimary.copy(alpha = 0.38f),
        border = BorderStroke(
            width = 1.dp,
            color = EltetoColors.BorderDefault,
        ),
    ) {
        // The 10.dp spacing applies between every child, including conditional rows, so rows that
        // are hidden leave no extra gap.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = localizedString(
                    english = "Secure Premium checkout",
                    arabic = "دفع Premium الآمن",
                    chinese = "安全购买高级套餐",
                    persian = "پرداخت امن Premium",
                    turkish = "Güvenli Premium ödemesi",
                ),
                color = EltetoColors.TextPrimary,
                style = MaterialTheme.typography.titleSmall,
            )
            // The past-due line comes right after the title and above the VPN and loading hints.
            // It is tagged so UI tests can find it.
            if (directCheckout.cardRenewalFailed) {
                Text(
                    text = directCardRenewalFailedText(),
                    modifier = Modifier.testTag("elteto.direct.card.past_due"),
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
            }
            // Shown only while a VPN is connected. It never disables the option buttons.
            if (directCheckout.vpnConnected) {
                Text(
                    text = directVpnPaymentHintText(),
                    modifier = Modifier.testTag("elteto.direct.pay.vpn_hint"),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Plans already held in state stay visible while loading. Instead of being hidden,
            // they lose interactivity through the enabled check on each option button.
            if (directCheckout.isLoading) {
                Text(
                    text = localizedString(
                        english = "Loading current prices…",
                        arabic = "جارٍ تحميل الأسعار…",
                        chinese = "正在加载最新价格…",
                        persian = "در حال بارگذاری قیمت‌ها…",
                        turkish = "Güncel fiyatlar yükleniyor…",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Each plan draws its name, an optional description, its features and one button per
            // option, in that order. An empty plans list draws nothing here, leaving only the
            // title, hints and notice rows.
            directCheckout.plans.forEach { plan ->
                val planTag = currentPlanLanguageTag()
                // Passes the plan's i18n data, its plain name and the current tag to
                // localizedPlanText, which produces the heading string.
                val name = localizedPlanText(plan.nameI18n, plan.name, planTag)
                Text(
                    text = name,
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                val description = localizedPlanText(plan.descriptionI18n, plan.description, planTag)
                // A blank localized description is skipped entirely rather than drawn as an empty
                // Text row.
                if (description.isNotBlank()) {
                    Text(
                        text = description,
                        color = EltetoColors.TextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // mapNotNull drops features that localize to null for this tag. distinct then runs
                // on the localized strings, so two features that resolve to the same text appear
                // only once.
                plan.features.mapNotNull { localizedPlanFeature(it, planTag) }.distinct().forEach { feature ->
                    Text(
                        text = feature,
                        color = EltetoColors.TextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The title depends only on the variant. ALIPAY_30_DAY gets the 30-day, no-renewal
                // template, and every other variant falls into the card monthly auto-renew
                // template.
                plan.options.forEach { option ->
                    val optionTitle = if (option.variant == DirectCheckoutVariant.ALIPAY_30_DAY) {
                        // displayAmount fills %s as given, without formatting. For example, an
                        // amount of "¥30" becomes "Alipay · ¥30/30 days · no auto-renewal" in
                        // English.
                        localizedTemplate(
                            english = "Alipay · %s/30 days · no auto-renewal",
                            arabic = "Alipay · %s/30 يومًا · دون تجديد تلقائي",
                            chinese = "支付宝 · %s/30 天 · 不自动续费",
                            persian = "Alipay · %s/۳۰ روز · بدون تمدید خودکار",
                            turkish = "Alipay · %s/30 gün · otomatik yenileme yok",
                            option.displayAmount,
                        )
                    } else {
                        localizedTemplate(
                            english = "Card · %s/month · auto-renews",
                            arabic = "بطاقة · %s/شهريًا · تجديد تلقائي",
                            chinese = "银行卡 · %s/月 · 自动续费",
                            persian = "کارت · %s/ماه · تمدید خودکار",
                            turkish = "Kart · %s/ay · otomatik yenilenir",
                            option.displayAmount,
                        )
                    }
                    // The click sends this plan's id and the option's variant. A button is enabled
                    // only when none of the four busy flags is set, so no second checkout can
                    // start while prices load, a session is submitting, a result is reconciling or
                    // an attempt is pending.
                    EltetoPrimaryButton(
                        text = optionTitle,
                        onClick = { onStartCheckout(plan.id, option.variant) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !directCheckout.isLoading &&
                            !directCheckout.isSubmitting &&
                            !directCheckout.isReconciling &&
                            !directCheckout.hasPendingAttempt,
                        contentPadding = DirectCheckoutOptionButtonPadding,
                    )
                }
            }

            // A null notice adds no text and no action button.
            directCheckout.notice?.let { notice ->
                Text(
                    text = directCheckoutNoticeText(notice),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // These three notices describe failures that a fresh attempt can clear, so they
                // get Retry. Retry is disabled only while submitting, not while loading or
                // reconciling.
                if (notice == DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE ||
                    notice == DirectCheckoutNotice.BROWSER_UNAVAILABLE ||
                    notice == DirectCheckoutNotice.PLANS_UNAVAILABLE
                ) {
                    EltetoSecondaryButton(
                        text = localizedString(
                            english = "Retry",
                            arabic = "إعادة المحاولة",
                            chinese = "重试",
                            persian = "تلاش دوباره",
                            turkish = "Tekrar deneyin",
                        ),
                        onClick = onRetryCheckout,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !directCheckout.isSubmitting,
                    )
                } else if (notice == DirectCheckoutNotice.PROCESSING) {
                    // PROCESSING reuses onRetryCheckout under a status-check label and is disabled
                    // only while reconciling. All other notices show text with no button.
                    EltetoSecondaryButton(
                        text = localizedString(
                            english = "Check payment status",
                            arabic = "تحقق من حالة الدفع",
                            chinese = "检查支付状态",
                            persian = "بررسی وضعیت پرداخت",
                            turkish = "Ödeme durumunu kontrol et",
                        ),
                        onClick = onRetryCheckout,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !directCheckout.isReconciling,
                    )
                }
            }
            // The context and the toast text are resolved during composition because the onClick
            // lambda is not composable. The lambda captures both values for use when the button is
            // clicked.
            directCheckout.fallbackCheckoutUrl?.let { checkoutUrl ->
                val clipboardContext = LocalContext.current
                val copiedNotice = directCheckoutLinkCopiedText()
                EltetoSecondaryButton(
                    text = directCopyCheckoutLinkLabel(),
                    onClick = {
                        copyDirectCheckoutLink(clipboardContext, checkoutUrl)
                        Toast.makeText(clipboardContext, copiedNotice, Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.direct.pay.copy_link"),
                )
            }
            // Visibility comes from shouldShowDirectPortalAction. Once shown, the button is
            // disabled while submitting or reconciling, but not while loading or while an attempt
            // is pending.
            if (shouldShowDirectPortalAction(hasPremiumAccess, directCheckout)) {
                EltetoSecondaryButton(
                    text = localizedString(
                        english = "Manage card subscription",
                        arabic = "إدارة اشتراك البطاقة",
                        chinese = "管理银行卡订阅",
                        persian = "مدیریت اشتراک کارت",
                        turkish = "Kart aboneliğini yönet",
                    ),
                    onClick = onOpenPortal,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !directCheckout.isSubmitting && !directCheckout.isReconciling,
                )
            }
        }
    }
}

/**
 * The when is used as an expression over the enum, so it must be exhaustive. Adding a
 * DirectCheckoutNotice constant will not compile until it gets a branch here.
 */
@Composable
private fun directCheckoutNoticeText(notice: DirectCheckoutNotice): String {
    return when (notice) {
        DirectCheckoutNotice.SIGN_IN_TO_CONTINUE -> localizedString(
            english = "Sign in to continue checkout.",
            arabic = "سجّل الدخول لمتابعة الدفع.",
            chinese = "登录后继续支付。",
            persian = "برای ادامه پرداخت وارد شوید.",
            turkish = "Ödemeye devam etmek için giriş yapın.",
        )
        DirectCheckoutNotice.CREATING_SESSION -> localizedString(
            english = "Preparing secure checkout…",
            arabic = "جارٍ تجهيز الدفع الآمن…",
            chinese = "正在准备安全支付…",
            persian = "در حال آماده‌سازی پرداخت امن…",
            turkish = "Güvenli ödeme hazırlanıyor…",
        )
        DirectCheckoutNotice.VERIFY_ACCOUNT -> localizedString(
            english = "Sign in with a verified email before purchasing.",
            arabic = "سجّل الدخول ببريد موثّق قبل الشراء.",
            chinese = "购买前请登录并完成邮箱验证。",
            persian = "پیش از خرید با ایمیل تأییدشده وارد شوید.",
            turkish = "Satın almadan önce doğrulanmış e-posta ile giriş yapın.",
        )
        DirectCheckoutNotice.PAYMENT_OVERLAP -> localizedString(
            english = "Another paid access period is active. Wait for expiry or manage the existing card subscription.",
            arabic = "توجد فترة مدفوعة أخرى نشطة. انتظر انتهاءها أو أدر اشتراك البطاقة الحالي.",
            chinese = "已有另一种付费权益生效，请等待到期或管理现有银行卡订阅。",
            persian = "یک دوره پرداختی دیگر فعال است؛ تا پایان آن صبر کنید یا اشتراک کارت را مدیریت کنید.",
            turkish = "Başka bir ücretli dönem aktif; süresinin dolmasını bekleyin veya mevcut kart aboneliğini yönetin.",
        )
        DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE -> localizedString(
            english = "Checkout is temporarily unavailable. Please try again.",
            arabic = "الدفع غير متاح مؤقتًا. يُرجى المحاولة مرة أخرى.",
            chinese = "结账暂时不可用，请稍后重试。",
            persian = "پرداخت موقتاً در دسترس نیست. لطفاً دوباره تلاش کنید.",
            turkish = "Ödeme geçici olarak kullanılamıyor. Lütfen tekrar deneyin.",
        )
        DirectCheckoutNotice.PROCESSING -> localizedString(
            english = "Payment is processing. Premium appears only after backend confirmation.",
            arabic = "الدفع قيد المعالجة ولن يظهر Premium إلا بعد تأكيد الخادم.",
            chinese = "支付处理中；只有后端确认后才会显示高级权益。",
            persian = "پرداخت در حال پردازش است و Premium فقط پس از تأیید سرور نمایش داده می‌شود.",
            turkish = "Ödeme işleniyor; Premium yalnızca sunucu onayından sonra görünür.",
        )
        DirectCheckoutNotice.PAID_CONFIRMED -> localizedString(
            english = "Premium payment confirmed.",
            arabic = "تم تأكيد دفع Premium.",
            chinese = "高级套餐付款已确认。",
            persian = "پرداخت Premium تأیید شد.",
            turkish = "Premium ödemesi onaylandı.",
        )
        DirectCheckoutNotice.PORTAL_UNAVAILABLE -> localizedString(
            english = "No manageable card subscription was found.",
            arabic = "لم يُعثر على اشتراك بطاقة يمكن إدارته.",
            chinese = "未找到可管理的银行卡订阅。",
            persian = "اشتراک کارت قابل مدیریتی پیدا نشد.",
            turkish = "Yönetilebilir kart aboneliği bulunamadı.",
        )
        DirectCheckoutNotice.INVALID_SESSION -> localizedString(
            english = "The checkout link was rejected. Refresh and try again.",
            arabic = "تم رفض رابط الدفع. حدّث الصفحة وحاول مجددًا.",
            chinese = "结账链接未通过安全校验，请刷新后重试。",
            persian = "پیوند پرداخت رد شد؛ تازه‌سازی کرده و دوباره تلاش کنید.",
            turkish = "Ödeme bağlantısı reddedildi; yenileyip tekrar deneyin.",
        )
        DirectCheckoutNotice.PLAN_CHANGED -> localizedString(
            english = "This option is no longer available. Plans were refreshed; choose another option.",
            arabic = "لم يعد هذا الخيار متاحًا. تم تحديث الباقات؛ اختر خيارًا آخر.",
            chinese = "该购买选项已不可用，套餐已刷新，请选择其他选项。",
            persian = "این گزینه دیگر در دسترس نیست. طرح‌ها تازه‌سازی شدند؛ گزینه دیگری انتخاب کنید.",
            turkish = "Bu seçenek artık mevcut değil. Planlar yenilendi; başka bir seçenek seçin.",
        )
        DirectCheckoutNotice.SUBSCRIPTION_EXISTS -> localizedString(
            english = "You already have an active or pending card subscription, so a second one cannot be created.",
            arabic = "لديك بالفعل اشتراك بطاقة نشط أو قيد المعالجة، لذا لا يمكن إنشاء اشتراك ثانٍ.",
            chinese = "你已有生效中或处理中的银行卡订阅，不能再创建第二份订阅。",
            persian = "شما اشتراک کارت فعال یا در حال پردازش دارید و اشتراک دوم ساخته نمی‌شود.",
            turkish = "Zaten etkin veya bekleyen bir kart aboneliğiniz var; ikinci bir abonelik oluşturulamaz.",
        )
        DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED -> localizedString(
            english = "Payment was not completed. You can choose a plan again.",
            arabic = "لم يكتمل الدفع. يمكنك اختيار باقة مرة أخرى.",
            chinese = "未完成付款，可重新选择套餐。",
            persian = "پرداخت تکمیل نشد. می‌توانید دوباره طرحی انتخاب کنید.",
            turkish = "Ödeme tamamlanmadı. Yeniden bir plan seçebilirsiniz.",
        )
        DirectCheckoutNotice.BROWSER_UNAVAILABLE -> localizedString(
            english = "Couldn't open a browser. Copy the payment link and open it in another browser.",
            arabic = "تعذّر فتح المتصفح. انسخ رابط الدفع وافتحه في متصفح آخر.",
            chinese = "无法打开浏览器。可复制付款链接，到其他浏览器中打开。",
            persian = "مرورگر باز نشد. پیوند پرداخت را کپی کنید و در مرورگر دیگری باز کنید.",
            turkish = "Tarayıcı açılamadı. Ödeme bağlantısını kopyalayıp başka bir tarayıcıda açın.",
        )
        DirectCheckoutNotice.PLANS_UNAVAILABLE -> localizedString(
            english = "Couldn't load plans right now. Please try again.",
            arabic = "تعذّر تحميل الباقات الآن. يُرجى المحاولة مرة أخرى.",
            chinese = "暂时无法加载套餐，请重试。",
            persian = "در حال حاضر بارگیری طرح‌ها ممکن نشد. لطفاً دوباره تلاش کنید.",
            turkish = "Planlar şu anda yüklenemedi. Lütfen tekrar deneyin.",
        )
    }
}

/**
 * Shared padding for every plan option button. It is internal so other screens that draw the same
 * buttons can reuse it.
 */
internal val DirectCheckoutOptionButtonPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)

/**
 * Decides whether to show "Manage card subscription". Two vetoes come first: portalEnabled must be
 * true and the notice must not be PORTAL_UNAVAILABLE. After that, any one of three reasons is
 * enough. For example, portal enabled, no premium, no renewal failure and notice PAYMENT_OVERLAP
 * gives true, while portal enabled with premium but notice PORTAL_UNAVAILABLE gives false.
 */
internal fun shouldShowDirectPortalAction(
    hasPremiumAccess: Boolean,
    directCheckout: DirectCheckoutUiState,
): Boolean {
    // The vetoes are checked first so that a server saying no manageable subscription exists wins
    // over premium access or a failed renewal.
    if (!directCheckout.portalEnabled ||
        directCheckout.notice == DirectCheckoutNotice.PORTAL_UNAVAILABLE
    ) {
        return false
    }

    // Premium holders, users whose card renewal failed, and users blocked by an overlapping paid
    // period all need the portal to act on an existing card subscription.
    return hasPremiumAccess ||
        directCheckout.cardRenewalFailed ||
        directCheckout.notice == DirectCheckoutNotice.PAYMENT_OVERLAP
}

/**
 * Static card shown when direct checkout is disabled. Both its title and body switch on
 * hasPremiumAccess between managing an existing VIP purchase and instructions for buying on
 * another platform. It uses tighter 2.dp spacing than the offer panel.
 */
@Composable
private fun DirectPremiumContactFallbackPanel(hasPremiumAccess: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = EltetoColors.BgPrimary.copy(alpha = 0.38f),
        border = BorderStroke(
            width = 1.dp,
            color = EltetoColors.BorderDefault,
        ),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = localizedString(
                    english = if (hasPremiumAccess) "Manage VIP" else "VIP Purchase",
                    arabic = if (hasPremiumAccess) "إدارة VIP" else "شراء VIP",
                    chinese = if (hasPremiumAccess) "管理 VIP" else "VIP 购买说明",
                    persian = if (hasPremiumAccess) "مدیریت VIP" else "خرید VIP",
                    turkish = if (hasPremiumAccess) "VIP Yönetimi" else "VIP Satın Alma",
                ),
                color = EltetoColors.TextPrimary,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = localizedString(
                    english = if (hasPremiumAccess) {
                        "Manage your VIP subscription in the app or store where you originally purchased it."
                    } else {
                        "Please purchase in the Pekpik VPN app on iPhone. Sign in with the same email and VIP is shared across all your Pekpik VPN devices (iOS / Android / macOS / Windows)."
                    },
                    arabic = if (hasPremiumAccess) {
                        "أدر اشتراك VIP في التطبيق أو المتجر الذي اشتريته منه."
                    } else {
                        "يرجى الشراء من تطبيق Pekpik VPN على iPhone. سجّل الدخول بالبريد الإلكتروني نفسه لاستخدام VIP على جميع أجهزتك في Pekpik VPN (iOS / Android / macOS / Windows)."
                    },
                    chinese = if (hasPremiumAccess) {
                        "请在原购买 App 或商店管理你的 VIP 订阅。"
                    } else {
                        "请在 iPhone 上的 Pekpik VPN App 内购买；用同一邮箱登录后，VIP 在 Pekpik VPN 的所有设备（iOS / Android / macOS / Windows）共享。"
                    },
                    persian = if (hasPremiumAccess) {
                        "اشتراک VIP خود را در برنامه یا فروشگاهی که از آن خریداری کرده‌اید مدیریت کنید."
                    } else {
                        "لطفاً در برنامه Pekpik VPN روی iPhone خرید کنید. با همان ایمیل وارد شوید تا VIP در تمام دستگاه‌های Pekpik VPN شما (iOS / Android / macOS / Windows) مشترک باشد."
                    },
                    turkish = if (hasPremiumAccess) {
                        "VIP aboneliğinizi satın aldığınız uygulama veya mağazadan yönetin."
                    } else {
                        "Lütfen iPhone üzerindeki Pekpik VPN uygulamasından satın alın. Aynı e-postayla giriş yaptığınızda VIP tüm Pekpik VPN cihazlarınızda (iOS / Android / macOS / Windows) paylaşılır."
                    },
                ),
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Returns the trimmed plan expiry of an Alipay fixed-period profile, or null when there is none.
 */
internal fun directAlipayValidUntil(profile: ProfileInfo?): String? {
    // A null profile yields null, so callers can pass a profile that has not loaded yet.
    val info = profile ?: return null
    // Profiles that are not Alipay fixed-period return null even when planExpiresAt is set, which
    // keeps card subscriptions out of the Alipay note.
    if (!info.isAlipayFixedPeriod()) return null
    // A whitespace-only expiry counts as absent. The trimmed value is also what
    // directAlipayDaysUntilExpiry later parses, so surrounding spaces cannot break parsing.
    return info.planExpiresAt?.trim()?.takeIf { it.isNotEmpty() }
}

/**
 * Draws nothing unless the profile has an Alipay fixed-period expiry. When it does, it always
 * shows the validity line and adds a reminder line close to expiry.
 */
@Composable
internal fun DirectPaidPeriodNote(info: ProfileInfo?) {
    // This check only tests that an expiry is present. The validity line therefore still appears
    // when the string cannot be parsed or is already in the past, while the reminder below is
    // suppressed in those cases.
    val validUntil = directAlipayValidUntil(info) ?: return
    Text(
        text = localizedTemplate(
            english = "Alipay 30-day access · valid until %s · no auto-renewal",
            arabic = "Alipay لمدة 30 يومًا · صالح حتى %s · دون تجديد تلقائي",
            chinese = "支付宝 30 天 · 有效期至 %s · 不自动续费",
            persian = "Alipay ۳۰ روزه · معتبر تا %s · بدون تمدید خودکار",
            turkish = "Alipay 30 günlük erişim · %s tarihine kadar geçerli · otomatik yenileme yok",
            asAccountExpiryDate(validUntil),
        ),
        modifier = Modifier.testTag("elteto.account.alipay_valid_until"),
        color = EltetoColors.AccentPrimary,
        style = MaterialTheme.typography.bodySmall,
    )
    // The day count is null for a past, current or unparseable expiry, so the reminder appears
    // only for 1 through 3 days left. For example, 2.5 days left rounds up to 3 and shows the
    // reminder, while 3.2 days rounds up to 4 and hides it.
    val daysLeft = directAlipayDaysUntilExpiry(info)?.takeIf { it <= DIRECT_ALIPAY_RENEWAL_REMINDER_DAYS }
    if (daysLeft != null) {
        Text(
            text = localizedTemplate(
                english = "Your Alipay access ends in %d day(s). Buy again below to keep Premium.",
                arabic = "ينتهي وصول Alipay خلال %d يوم. اشترِ مرة أخرى أدناه للاحتفاظ بـ Premium.",
                chinese = "支付宝套餐还剩 %d 天到期，可在下方续购以保持高级权益。",
                persian = "دسترسی Alipay تا %d روز دیگر پایان می‌یابد. برای حفظ Premium از پایین دوباره بخرید.",
                turkish = "Alipay erişiminiz %d gün içinde sona erecek. Premium'u korumak için aşağıdan yeniden satın alın.",
                daysLeft,
            ),
            modifier = Modifier.testTag("elteto.account.alipay_renewal_reminder"),
            color = EltetoColors.AccentPrimary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Inclusive threshold, because the comparison above uses <=.
 */
internal const val DIRECT_ALIPAY_RENEWAL_REMINDER_DAYS = 3

/**
 * 86,400,000 ms per day. Counting uses fixed-length days on epoch milliseconds, so local-time
 * changes do not shift the result.
 */
private const val DAY_MILLIS = 24L * 60L * 60L * 1000L

/**
 * nowMillis defaults to the system clock, and callers can pass a fixed value to get a repeatable
 * count. Any string that Instant.parse rejects yields null instead of throwing.
 */
internal fun directAlipayDaysUntilExpiry(
    profile: ProfileInfo?,
    nowMillis: Long = System.currentTimeMillis(),
): Int? {
    val iso = directAlipayValidUntil(profile) ?: return null
    val expiryMillis = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull() ?: return null
    // The remaining time is worked out on epoch milliseconds, so both sides are in UTC whatever
    // the device time zone.
    val remaining = expiryMillis - nowMillis
    // An expiry at or before now gives null, so the function never returns 0 or a negative count.
    // Worked numbers: 1 ms left gives (1 + 86,399,999) / 86,400,000 = 1; exactly one day gives 1;
    // one day plus 1 ms gives 2.
    if (remaining <= 0L) return null
    // Round partial days up.
    return ((remaining + DAY_MILLIS - 1L) / DAY_MILLIS).toInt()
}

/**
 * Warning shown on account deletion, pointing users to the portal button, because deleting the
 * account alone leaves the card subscription in place.
 */
@Composable
internal fun directCardSubscriptionDeleteNotice(): String {
    return localizedString(
        english = "Deleting your account does not cancel your card subscription. Cancel it first with Manage card subscription on this page.",
        arabic = "حذف الحساب لا يلغي اشتراك البطاقة. ألغِه أولًا من «إدارة اشتراك البطاقة» في هذه الصفحة.",
        chinese = "删除账户不会取消你的银行卡订阅。请先在本页「管理银行卡订阅」中取消订阅。",
        persian = "حذف حساب، اشتراک کارت شما را لغو نمی‌کند. ابتدا آن را از «مدیریت اشتراک کارت» در همین صفحه لغو کنید.",
        turkish = "Hesabınızı silmek kart aboneliğinizi iptal etmez. Önce bu sayfadaki Kart aboneliğini yönet bölümünden iptal edin.",
    )
}

/**
 * A null receiver gives false; the == true comparison turns the null from the safe call into
 * false.
 */
internal fun ProfileInfo?.isDirectCardSubscription(): Boolean {
    return this?.let(ProfileInfo::isStripeCardSubscription) == true
}

/**
 * Same null handling as above. A null profile never counts as having a failed renewal.
 */
internal fun ProfileInfo?.isDirectCardRenewalFailed(): Boolean {
    return this?.let(ProfileInfo::isStripeCardRenewalFailed) == true
}

/**
 * Reads the property through a safe call, so a missing profile cannot open the portal.
 */
internal fun ProfileInfo?.canOpenDirectPortal(): Boolean {
    return this?.canManageStripeCardSubscription == true
}

/**
 * Shared past-due text, also used by the offer panel when cardRenewalFailed is set.
 */
@Composable
internal fun directCardRenewalFailedText(): String {
    return localizedString(
        english = "Card renewal failed. Please update your payment method.",
        arabic = "فشل تجديد البطاقة. يرجى تحديث طريقة الدفع.",
        chinese = "续费失败，请更新付款方式。",
        persian = "تمدید کارت ناموفق بود. لطفاً روش پرداخت را به‌روزرسانی کنید.",
        turkish = "Kart yenilemesi başarısız oldu. Lütfen ödeme yönteminizi güncelleyin.",
    )
}

/**
 * Hint text the offer panel shows only while vpnConnected is true.
 */
@Composable
internal fun directVpnPaymentHintText(): String {
    return localizedString(
        english = "If your payment is declined, disconnect the VPN and try again.",
        arabic = "إذا رُفض الدفع، فافصل VPN ثم حاول مرة أخرى.",
        chinese = "如付款被拒，可先断开 VPN 再试。",
        persian = "اگر پرداخت رد شد، ابتدا VPN را قطع کنید و دوباره تلاش کنید.",
        turkish = "Ödeme reddedilirse VPN bağlantısını kesip tekrar deneyin.",
    )
}

/**
 * Label for the button that appears when state carries a fallbackCheckoutUrl.
 */
@Composable
internal fun directCopyCheckoutLinkLabel(): String {
    return localizedString(
        english = "Copy payment link",
        arabic = "نسخ رابط الدفع",
        chinese = "复制付款链接",
        persian = "کپی پیوند پرداخت",
        turkish = "Ödeme bağlantısını kopyala",
    )
}

/**
 * Toast text shown after the link is copied. It is resolved during composition so the click
 * handler can reuse it.
 */
@Composable
internal fun directCheckoutLinkCopiedText(): String {
    return localizedString(
        english = "Payment link copied. Open it in a browser.",
        arabic = "تم نسخ رابط الدفع. افتحه في متصفح.",
        chinese = "已复制付款链接，请在浏览器中打开。",
        persian = "پیوند پرداخت کپی شد. آن را در مرورگر باز کنید.",
        turkish = "Ödeme bağlantısı kopyalandı. Bir tarayıcıda açın.",
    )
}

/**
 * Puts the URL on the system clipboard as plain text. It does not open the link or check its form.
 */
internal fun copyDirectCheckoutLink(context: Context, url: String) {
    // The safe cast returns quietly when the service is missing or is not a ClipboardManager,
    // rather than throwing.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    // "checkout" is only the clip's description label; the copied text is the URL itself, and it
    // replaces any earlier primary clip.
    clipboard.setPrimaryClip(ClipData.newPlainText("checkout", url))
}
