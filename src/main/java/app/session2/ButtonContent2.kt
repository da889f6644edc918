/*
 * Defines reusable content for buttons and for two informational cards. Each entry is stored as a
 * Composable2 or Composable1 value that a caller invokes when it draws that button or card. Most
 * labels pass five translations to localizedText in a fixed order: English, Arabic, Chinese,
 * Persian, Turkish. Most also take a colour from AppColors: accent for affirmative actions, danger
 * for destructive ones and muted for dismissals. The remove-rule icon is the only entry that keeps
 * state: it builds a vector once, stores it in IconCache.deleteOutline, and reuses it in later
 * compositions.
 */
package app.session2

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * Text-only button content; like every localizedText call in this file, its arguments run English,
 * Arabic, Chinese, Persian, Turkish, so a new language or a reordered argument must be changed in
 * every entry.
 */
internal val SAVE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Save", "حفظ", "保存", "ذخیره", "Kaydet"), color = AppColors.accent)
}
/**
 * Same text and colour as SAVE_BUTTON but a separate value, so changing one leaves the other as it
 * is.
 */
internal val SAVE_BUTTON_ALT: Composable2 = Composable2 {
    AppText(text = localizedText("Save", "حفظ", "保存", "ذخیره", "Kaydet"), color = AppColors.accent)
}

/**
 * Muted colour marks a dismissal rather than an action; the other cancel values that pass a colour
 * repeat this one.
 */
internal val CANCEL_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal"), color = AppColors.muted)
}

/**
 * Danger colour, shared with DELETE_BUTTON and CLEAR_BUTTON for actions that remove something.
 */
internal val REMOVE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Remove", "إزالة", "移除", "حذف", "Kaldır"), color = AppColors.danger)
}

/**
 * Identical to CANCEL_BUTTON; each copy must be edited on its own.
 */
internal val CANCEL_BUTTON_TWO: Composable2 = Composable2 {
    AppText(text = localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal"), color = AppColors.muted)
}

/**
 * The Arabic and Persian slots hold the same word here, which is expected rather than a misplaced
 * argument.
 */
internal val DELETE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Delete", "حذف", "删除", "حذف", "Sil"), color = AppColors.danger)
}

internal val CANCEL_BUTTON_THREE: Composable2 = Composable2 {
    AppText(text = localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal"), color = AppColors.muted)
}

internal val CANCEL_BUTTON_FOUR: Composable2 = Composable2 {
    AppText(text = localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal"), color = AppColors.muted)
}

internal val DONE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Done", "تم", "完成", "انجام شد", "Tamam"), color = AppColors.accent)
}

/**
 * Uses the danger colour like the remove and delete labels, not the accent colour of the other
 * confirm-style labels.
 */
internal val CLEAR_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Clear", "مسح", "清空", "پاک کردن", "Temizle"), color = AppColors.danger)
}

internal val SHARE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Share", "مشاركة", "分享", "اشتراک", "Paylaş"), color = AppColors.accent)
}

internal val ADD_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Add", "إضافة", "添加", "افزودن", "Ekle"), color = AppColors.accent)
}

internal val REMOVE_RULE_BUTTON: Composable2 = Composable2 {
    // The outlined delete icon is built once and cached for later compositions.
    var deleteOutline = IconCache.deleteOutline
    // Null only until the first composition finishes building the vector; after that this branch
    // is skipped and the same ImageVector instance is reused.
    if (deleteOutline == null) {
        // A 24 dp default size over a 24-unit viewport makes one path unit one dp at default size;
        // autoMirror false keeps the icon unflipped in right-to-left layouts such as Arabic and
        // Persian.
        val builder =
                ImageVector.Builder(
                        name = "Outlined.DeleteOutline",
                        defaultWidth = 24.0.dp,
                        defaultHeight = 24.0.dp,
                        viewportWidth = 24.0f,
                        viewportHeight = 24.0f,
                        autoMirror = false
                )
        // The first subpath is the can body. From (6,19), a relative curve ends at (8,21) and the
        // bottom runs 8 units to (16,21). A second curve reaches (18,19), then straight edges go
        // up to y 7, across to x 6 and down 12 units back to (6,19).
        val path = PathBuilder()
        path.moveTo(6.0f, 19.0f)
        path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
        path.horizontalLineToRelative(8.0f)
        path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
        path.lineTo(18.0f, 7.0f)
        path.lineTo(6.0f, 7.0f)
        path.verticalLineToRelative(12.0f)
        path.close()
        // An inner rectangle from (8,9) to (16,19), traced in the opposite direction to the body.
        // Under the default non-zero fill it stays empty, so the body draws as an outline 2 units
        // thick.
        path.moveTo(8.0f, 9.0f)
        path.horizontalLineToRelative(8.0f)
        path.verticalLineToRelative(10.0f)
        path.lineTo(8.0f, 19.0f)
        path.lineTo(8.0f, 9.0f)
        path.close()
        // The lid is a bar from (5,4) to (19,6). Its top rises to y 3 between x 8.5 and 15.5
        // through the two relative one-unit diagonal steps, forming the handle.
        path.moveTo(15.5f, 4.0f)
        path.lineToRelative(-1.0f, -1.0f)
        path.horizontalLineToRelative(-5.0f)
        path.lineToRelative(-1.0f, 1.0f)
        path.lineTo(5.0f, 4.0f)
        path.verticalLineToRelative(2.0f)
        path.horizontalLineToRelative(14.0f)
        path.lineTo(19.0f, 4.0f)
        path.horizontalLineToRelative(-3.5f)
        path.close()
        builder.addPath(pathData = path.nodes, fill = SolidColor(N0.u_2.b))
        deleteOutline = builder.build()
        // Stored on the shared cache so the next composition takes the cached path instead of
        // rebuilding.
        IconCache.deleteOutline = deleteOutline
    }
    // The icon has no visible text, so the localized contentDescription is the label that
    // accessibility services read out.
    AppIcon(
            icon = deleteOutline,
            contentDescription =
                    localizedText(
                            "Remove rule",
                            "إزالة القاعدة",
                            "删除规则",
                            "حذف قانون",
                            "Kuralı kaldır"
                    ),
            tint = AppColors.danger
    )
}

/**
 * Reads the current language from the composition local and chooses with named arguments, instead
 * of going through localizedText; no colour is passed, so AppText's default applies.
 */
internal val ALREADY_HAVE_ACCOUNT_BUTTON: Composable2 = Composable2 {
    val appLanguage = appLanguageLocal.current

    AppText(
            text =
                    appLanguage.selectByLanguage(
                            english = "Already have an account? Sign in",
                            arabic = "لديك حساب بالفعل؟ سجّل الدخول",
                            chinese = "已有账号？登录",
                            persian = "حساب دارید؟ وارد شوید",
                            turkish = "Zaten hesabınız var mı? Giriş yapın"
                    )
    )
}

internal val DONE_BUTTON_TWO: Composable2 = Composable2 {
    AppText(text = localizedText("Done", "تم", "完成", "انجام شد", "Tamam"), color = AppColors.accent)
}

internal val DONE_BUTTON_THREE: Composable2 = Composable2 {
    AppText(text = localizedText("Done", "تم", "完成", "انجام شد", "Tamam"), color = AppColors.accent)
}

internal val CLOSE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Close", "إغلاق", "关闭", "بستن", "Kapat"), color = AppColors.muted)
}

/**
 * Shows the text from vpnDisconnectLabel with default styling, the same content as
 * ICON_TEXT_BUTTON.
 */
internal val OUTLINED_ICON_BUTTON: Composable2 = Composable2 { AppText(text = vpnDisconnectLabel()) }

/**
 * The only entry here that sets a font weight; its colour is left to AppText's default.
 */
internal val RETRY_OUTLINED_BUTTON: Composable2 = Composable2 {
    AppText(
            text =
                    localizedText(
                            "Retry",
                            "إعادة المحاولة",
                            "重试",
                            "تلاش دوباره",
                            "Yeniden Dene",
                    ),
            fontWeight = t1.k.z,
    )
}

/**
 * Passes no colour, so it renders in the default text colour rather than accent or muted.
 */
internal val LATER_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Later", "لاحقاً", "稍后", "بعداً", "Daha Sonra"))
}

internal val ICON_TEXT_BUTTON: Composable2 = Composable2 { AppText(text = vpnDisconnectLabel()) }

/**
 * Unlike the other cancel values, passes no colour, so it is not drawn muted.
 */
internal val CANCEL_BUTTON_FIVE: Composable2 = Composable2 {
    AppText(text = localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal"))
}

internal val DELETE_BUTTON_TWO: Composable2 = Composable2 {
    AppText(text = localizedText("Delete", "حذف", "删除", "حذف", "Sil"), color = AppColors.danger)
}

internal val UPLOAD_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Upload", "رفع", "上传", "بارگذاری", "Yükle"), color = AppColors.accent)
}

/**
 * Accent-coloured, with a longer label naming the log upload, for places where a plain retry would
 * be ambiguous.
 */
internal val RETRY_LOG_UPLOAD_BUTTON: Composable2 = Composable2 {
    AppText(
            text =
                    localizedText(
                            "Retry log upload",
                            "إعادة رفع السجلات",
                            "重试上传日志",
                            "تلاش دوباره برای بارگذاری لاگ",
                            "Günlük yüklemeyi yeniden dene",
                    ),
            color = AppColors.accent,
    )
}

/**
 * Same retry text as RETRY_OUTLINED_BUTTON in four languages, but a different Turkish wording, and
 * an accent colour instead of a font weight, so the two are not interchangeable.
 */
internal val RETRY_UPLOAD_BUTTON: Composable2 = Composable2 {
    AppText(
            text =
                    localizedText(
                            "Retry",
                            "إعادة المحاولة",
                            "重试",
                            "تلاش دوباره",
                            "Tekrar Dene"
                    ),
            color = AppColors.accent
    )
}

internal val DECLINE_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Decline", "رفض", "拒绝", "رد کردن", "Reddet"), color = AppColors.muted)
}

internal val COPY_BUTTON: Composable2 = Composable2 {
    AppText(text = localizedText("Copy", "نسخ", "复制", "کپی", "Kopyala"), color = AppColors.accent)
}

/**
 * Composable1 receives the card surface, and with makes it the receiver, so the calls inside
 * resolve against that scope. It draws a heading followed by three TitleText lines in the order
 * written.
 */
internal val SERVER_CHOICE_CARD: Composable1 = Composable1 { cardSurface ->
    with(cardSurface) {
        // The heading colour and the title style from the current typography set it apart from the
        // plain TitleText rows below.
        AppText(
                text =
                        localizedText(
                                "What Pekpik uses",
                                "ما الذي يستخدمه Pekpik",
                                "Pekpik 会使用什么",
                                "Pekpik از چه چیزی استفاده می‌کند",
                                "Pekpik neleri kullanır"
                        ),
                color = AppColors.heading,
                style = AppTheme.typographyLocal.current.titleStyle
        )
        TitleText(
                text =
                        localizedText(
                                "Guest or linked account session state for recovery.",
                                "حالة جلسة الضيف أو الحساب المرتبط للاستعادة.",
                                "用于恢复的访客或绑定账户会话状态。",
                                "وضعیت نشست مهمان یا حساب متصل برای بازیابی.",
                                "Kurtarma için misafir veya bağlı hesap oturum durumu."
                        )
        )
        TitleText(
                text =
                        localizedText(
                                "Selected server, protocol, and routing preferences.",
                                "الخادم والبروتوكول وتفضيلات التوجيه المختارة.",
                                "所选服务器、协议和路由偏好。",
                                "سرور، پروتکل و ترجیحات مسیریابی انتخاب‌شده.",
                                "Seçilen sunucu, protokol ve yönlendirme tercihleri."
                        )
        )
        TitleText(
                text =
                        localizedText(
                                "Connection telemetry for notices and troubleshooting.",
                                "بيانات اتصال أساسية للتنبيهات واستكشاف الأعطال.",
                                "用于通知和排障的连接遥测。",
                                "داده‌های اتصال برای اعلان‌ها و عیب‌یابی.",
                                "Bildirimler ve sorun giderme için bağlantı telemetrisi."
                        )
        )
    }
}

/**
 * Same layout as SERVER_CHOICE_CARD, with one heading and three TitleText rows, so a styling
 * change to one card usually has to be repeated here.
 */
internal val NO_FEATURES_CARD: Composable1 = Composable1 { cardSurface ->
    with(cardSurface) {
        AppText(
                text =
                        localizedText(
                                "What Pekpik does not do",
                                "ما الذي لا يفعله Pekpik",
                                "Pekpik 不会做什么",
                                "Pekpik چه کاری نمی‌کند",
                                "Pekpik neleri yapmaz"
                        ),
                color = AppColors.heading,
                style = AppTheme.typographyLocal.current.titleStyle
        )
        TitleText(
                text =
                        localizedText(
                                "No social login dependency.",
                                "لا يعتمد على تسجيل الدخول الاجتماعي.",
                                "不依赖社交登录。",
                                "وابستگی به ورود اجتماعی ندارد.",
                                "Sosyal giriş bağımlılığı yoktur."
                        )
        )
        TitleText(
                text =
                        localizedText(
                                "No sign-up or password needed.",
                                "لا حاجة إلى التسجيل أو كلمة مرور.",
                                "不需要注册或设置密码。",
                                "نیازی به ثبت‌نام یا رمز عبور نیست.",
                                "Kayıt veya parola gerekmez."
                        )
        )
        TitleText(
                text =
                        localizedText(
                                "No background collection unrelated to VPN operation.",
                                "لا يوجد جمع بيانات في الخلفية لا يرتبط بتشغيل VPN.",
                                "不会收集与 VPN 运行无关的后台数据。",
                                "هیچ جمع‌آوری پس‌زمینه‌ای که به VPN بی‌ربط باشد انجام نمی‌شود.",
                                "VPN çalışmasıyla ilgisiz arka plan toplama yoktur."
                        )
        )
    }
}
