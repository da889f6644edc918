/*
 * Draws one of two prompts with the composer passed to invoke: with mode 0, a gradient card asking
 * to associate an email, holding a dismiss icon button and a confirm button; with any other mode,
 * a camera-permission dialog with Open Settings and Close buttons. onConfirm and onDismiss supply
 * the two actions in both cases. Each layout container is opened with the same call sequence on
 * the composer, and each is later paired with one composer.p(true) in nesting order, so containers
 * and p(true) calls must be added or removed together. All visible text goes through
 * Localizer.text with five translations.
 */
package app.session2

import app.main.UiComponents
import app.theme.AppColors

/**
 * mode 0 selects the email card; every other value, including negative ones, selects the camera
 * dialog.
 */
class SetupPromptContent(
    val onConfirm: () -> Unit,
    val onDismiss: () -> Unit,
    val mode: Int,
) : (u0.o_2, Int) -> Unit {

    override fun invoke(composer: u0.o_2, changed: Int) {
        val modifier = G0.l_2.a
        when (mode) {
            0 -> {
                // Drawing is skipped, with composer.Q() called instead, only when the low two bits
                // of changed are 2 and composer.C() returns true: changed 6 gives 6 and 3 = 2 and
                // may skip, while changed 7 gives 3 and always draws.
                if ((changed and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Three stops: gradientStart at alpha 0.16, gradientEnd at alpha 0.1, then
                    // N0.u_2.f.
                    val gradientColors = listOf(
                        N0.u_2(N0.u_2.b(0.16f, AppColors.gradientStart)),
                        N0.u_2(N0.u_2.b(0.1f, AppColors.gradientEnd)),
                        N0.u_2(N0.u_2.f),
                    )
                    // outer container with a gradient background
                    val cardModifier = androidx.compose.foundation.layout.b_2.g(
                        androidx.compose.foundation.a_2.a(modifier, N0.D_2(gradientColors, 0L, 9187343241974906880L), null, 6),
                        18
                    )
                    val cardPolicy = c0.n_2.e(G0.b_2.u, false)
                    // The key and locals are read before the node is created, and the modifier is
                    // materialized against the composer; this order repeats for each container
                    // below.
                    val cardKey = composer.P
                    val cardLocals = composer.m()
                    val cardMaterialized = G0.a_2.c(cardModifier, composer)
                    // One node factory, reused by all four containers of the card.
                    val createNode = f1.j_2.b
                    composer.Z()
                    // composer.O decides between calling l with the factory and calling i0(); the
                    // setters then follow in a fixed order: measure policy, locals, key hash,
                    // modifier.
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    // These setters are fetched once here and reused by the three nested
                    // containers.
                    val setMeasurePolicy = f1.j_2.f
                    u0.d_2.W(setMeasurePolicy, cardPolicy, composer)
                    val setLocals = f1.j_2.e
                    u0.d_2.W(setLocals, cardLocals, composer)
                    val setKeyHash = f1.j_2.g
                    // The key hash setter runs only when composer.O is set or composer.L() differs
                    // from the key captured before the node.
                    if (composer.O || composer.L() != cardKey) {
                        X.L_2.p(cardKey, composer, cardKey, setKeyHash)
                    }
                    val setModifier = f1.j_2.d
                    u0.d_2.W(setModifier, cardMaterialized, composer)

                    // vertical content of the card
                    val startAlignment = G0.b_2.G
                    // Passes c0.f_2(12) and startAlignment; the text column below reuses
                    // startAlignment with c0.f_2(6).
                    val contentPolicy = c0.s_2.a(c0.f_2(12), startAlignment, composer, 6)
                    val contentKey = composer.P
                    val contentLocals = composer.m()
                    val contentMaterialized = G0.a_2.c(modifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, contentPolicy, composer)
                    u0.d_2.W(setLocals, contentLocals, composer)
                    if (composer.O || composer.L() != contentKey) {
                        X.L_2.p(contentKey, composer, contentKey, setKeyHash)
                    }
                    u0.d_2.W(setModifier, contentMaterialized, composer)

                    // header row: texts and dismiss button
                    val headerModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // The header row uses headerModifier, which is the base modifier passed
                    // through c_2.d with 1.0f, the same call the confirm button makes.
                    val headerPolicy = c0.d0_2.b(c0.i_2.e, G0.b_2.D, composer, 54)
                    val headerKey = composer.P
                    val headerLocals = composer.m()
                    val headerMaterialized = G0.a_2.c(headerModifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, headerPolicy, composer)
                    u0.d_2.W(setLocals, headerLocals, composer)
                    if (composer.O || composer.L() != headerKey) {
                        X.L_2.p(headerKey, composer, headerKey, setKeyHash)
                    }
                    u0.d_2.W(setModifier, headerMaterialized, composer)

                    // title and description
                    val textsModifier = c0.f0_2.a()
                    val textsPolicy = c0.s_2.a(c0.f_2(6), startAlignment, composer, 6)
                    val textsKey = composer.P
                    val textsLocals = composer.m()
                    val textsMaterialized = G0.a_2.c(textsModifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, textsPolicy, composer)
                    u0.d_2.W(setLocals, textsLocals, composer)
                    if (composer.O || composer.L() != textsKey) {
                        X.L_2.p(textsKey, composer, textsKey, setKeyHash)
                    }
                    u0.d_2.W(setModifier, textsMaterialized, composer)

                    val typography = r0.B1_2.a
                    // The title uses textPrimary and field f of the r0.A1_2 read through
                    // composer.k(typography); the description uses textSecondary and field l.
                    Localizer.text("Associate Email to Protect Your VPN Setup", "اربط البريد الإلكتروني لحماية إعدادات VPN الخاصة بك", "关联邮箱，保护你的 VPN 配置", "برای محافظت از تنظیمات VPN خود ایمیل را متصل کن", "VPN kurulumunuzu korumak için e-posta bağlayın", composer).let {
                        r0.v1_2.b(it, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(typography) as r0.A1_2).f, composer, 0, 0, 65530)
                    }
                    Localizer.text("Sync account details, manage devices, and restore access after switching devices.", "زامن معلومات الحساب، وأدر الأجهزة، واستعد الوصول بعد تبديل الجهاز.", "同步账户信息、管理设备，并在更换设备后恢复使用。", "اطلاعات حساب را همگام کن، دستگاه\u200cها را مدیریت کن و بعد از تعویض دستگاه دوباره دسترسی را بازیابی کن.", "Hesap bilgilerini eşitleyin, cihazları yönetin ve cihaz değiştirdikten sonra erişimi geri yükleyin.", composer).let {
                        r0.v1_2.b(it, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(typography) as r0.A1_2).l, composer, 0, 0, 65530)
                    }

                    // Pairs with the text column, so the dismiss button that follows sits in the
                    // header row beside the texts.
                    composer.p(true)

                    // The dismiss icon button runs onDismiss, with AppColors.surface at alpha 0.72
                    // and ConnectNoOpLambda.dismissIcon as its content.
                    r0.n1_2.b(onDismiss, null, false, h0.e_2.a, N0.u_2.b(0.72f, AppColors.surface), 0L, 0.0f, null, null, ConnectNoOpLambda.dismissIcon, composer, 0, 998)
                    // Pairs with the header row, so the confirm button lands in the content column
                    // below it.
                    composer.p(true)

                    // The confirm button runs onConfirm.
                    Localizer.text("Associate Email", "ربط البريد الإلكتروني", "关联邮箱", "اتصال ایمیل", "E-postayı Bağla", composer).let { text1 ->
                        UiComponents.TextButton(
                            text1,
                            onConfirm,
                            androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                            false,
                            null,
                            composer,
                            384,
                            24
                        )
                    }
                    // These two calls pair with the content column and then the outer card,
                    // innermost first.
                    composer.p(true)
                    composer.p(true)
                }
            }

            else -> {
                // In this branch the same constructor callbacks serve as the Open Settings and
                // Close actions.
                val onOpenSettings = onConfirm
                val onClose = onDismiss
                if ((changed and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // vertical dialog content
                    val contentModifier = androidx.compose.foundation.layout.b_2.h(modifier, 24, 28)
                    val contentPolicy = c0.s_2.a(c0.f_2(14), G0.b_2.G, composer, 6)
                    val contentKey = composer.P
                    val contentLocals = composer.m()
                    val contentMaterialized = G0.a_2.c(contentModifier, composer)
                    // This branch has a single container, so its setters are read straight from
                    // f1.j_2 rather than kept in locals.
                    val createNode = f1.j_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(f1.j_2.f, contentPolicy, composer)
                    u0.d_2.W(f1.j_2.e, contentLocals, composer)
                    val setKeyHash = f1.j_2.g
                    if (composer.O || composer.L() != contentKey) {
                        X.L_2.p(contentKey, composer, contentKey, setKeyHash)
                    }
                    u0.d_2.W(f1.j_2.d, contentMaterialized, composer)

                    val typography = r0.B1_2.a
                    // The heading uses textPrimary with field g of the typography object; the body
                    // uses textSecondary with field k.
                    Localizer.text("Camera access is required", "مطلوب الوصول إلى الكاميرا", "需要相机权限", "دسترسی دوربین لازم است", "Kamera izni gerekiyor", composer).let { text1 ->
                        r0.v1_2.b(text1, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(typography) as r0.A1_2).g, composer, 0, 0, 65530)
                    }
                    Localizer.text("Allow camera access to scan a promo QR code directly on this device.", "اسمح بالوصول إلى الكاميرا لمسح رمز QR الترويجي مباشرة على هذا الجهاز.", "请允许相机权限，以便在此设备上直接扫描兑换码二维码。", "برای اسکن مستقیم QR کد پرومو روی این دستگاه، دسترسی دوربین را فعال کن.", "Bu cihazda promo QR kodu taramak için kamera izni verin.", composer).let { text2 ->
                        r0.v1_2.b(text2, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(typography) as r0.A1_2).k, composer, 0, 0, 65530)
                    }
                    // Open Settings uses TextButton with the same argument order as the card's
                    // confirm button.
                    Localizer.text("Open Settings", "فتح الإعدادات", "打开设置", "باز کردن تنظیمات", "Ayarları Aç", composer).let { text3 ->
                        UiComponents.TextButton(
                            text3,
                            onOpenSettings,
                            androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                            false,
                            null,
                            composer,
                            384,
                            24
                        )
                    }
                    // AccentButton takes its arguments in a different order: the two integers
                    // first, then modifier, text, callback, composer and false.
                    Localizer.text("Close", "إغلاق", "关闭", "بستن", "Kapat", composer).let { text4 ->
                        UiComponents.AccentButton(
                            384,
                            8,
                            androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                            text4,
                            onClose,
                            composer,
                            false
                        )
                    }
                    // The only p(true) in this branch, pairing with the dialog column opened
                    // above.
                    composer.p(true)
                }
            }
        }
    }
}
