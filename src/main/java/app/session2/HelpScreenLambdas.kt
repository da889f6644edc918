/*
 * Renders one of a fixed set of Compose content blocks, chosen by the integer each instance holds,
 * for help cards, an empty notification state, a surface wrapper and many button labels. A caller
 * takes a ready instance from the companion fields, and invoke is called with a Composer and an
 * Int of change flags. invoke casts both arguments, then either skips its group or emits that
 * block's content. Most branches emit a single localized label through AppText.text, and a few
 * emit a title and body in theme typography. One branch builds a row node of chips by hand, and
 * one wraps shared content in a full-width surface. Instances hold no state besides index, so one
 * instance can serve every place that wants its content.
 */
package app.session2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import app.compose.Alignments
import app.compose.ModifierMaterializer
import app.function.ComposableContent
import app.layout.RowPolicies
import app.layout.SpacedArrangement
import app.main.UiComponents
import app.model.RouteHelper
import app.node.NodeSetters
import app.runtime.NodeUpdater
import app.support.KeyHashUpdater
import app.theme.AppColors
import app.theme.AppDimens
import app.ui.AppText
import app.ui.AppTypography
import app.ui.ThemeTokenKeys
import app.update.ConnectScreen
import app.update.OnboardingScreens

// Content blocks for cards and buttons, chosen by index. Each block is skipped
// when its inputs are unchanged and the composer allows skipping.
@OptIn(InternalComposeApi::class)
class HelpScreenLambdas(
    @JvmField val index: Int,
) : ComposableContent {
    /**
     * The second argument is cast to Composer and the third to Number for the change flags. If
     * either has the wrong type, a ClassCastException is thrown before anything is emitted. Every
     * branch ends by returning Unit, so a caller reading the Any result always receives Unit,
     * whether the group was skipped or composed.
     */
    override fun invoke(
        scopeValue: Any?,
        composerValue: Any?,
        compositionValue: Any?,
    ): Any {
        // Indices 0 through 28 each have their own branch. Every other value, including 29 used by
        // hideLabel and any negative or larger index, falls to else and shows the Hide label.
        // Adding a new block means adding an explicit branch before else; otherwise the new index
        // silently renders Hide.
        when (index) {
            // This branch builds the How it works card: a heading in the theme title style, then
            // three explanation sentences. Each sentence is passed through
            // OnboardingScreens.TitleText with flags 0, in the fixed order written here.
            0 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                // Skipping needs bit 0x10 set and bit 0x01 clear in changed, and also needs the
                // composer to report skipping. For example, changed 16 gives 16 and 0x11 equal to
                // 16, so the group skips when composer.skipping is true. Changed 17 gives 17 and
                // changed 0 gives 0, so both of those compose. Every branch below repeats this
                // same test on its own cast values.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    // When the group is skipped, the content emitted last time for this group is
                    // kept. Nothing in the else branch runs, so no localized text is fetched and
                    // no typography is consumed.
                    composer.skipToGroupEnd()
                } else {
                    // localizedText receives five variants in a fixed order (English, Arabic,
                    // Chinese, Persian, Turkish), then the composer. Every call in this file keeps
                    // that order, so any new string must list its variants the same way or the
                    // wrong language will be shown.
                    val title =
                        LocalizedStrings.localizedText(
                            "How it works",
                            "كيف يعمل",
                            "使用方式",
                            "چگونه کار می‌کند",
                            "Nasıl çalışır",
                            composer,
                        )
                    // The typography is read from ThemeTokenKeys.typography with composer.consume
                    // and cast to AppTypography. Only titleStyle is taken for this heading. If the
                    // provided value is not an AppTypography, the cast throws.
                    val titleStyle = (composer.consume(ThemeTokenKeys.typography) as AppTypography).titleStyle
                    // The heading passes an explicit color, textPrimary, and an explicit style.
                    // The remaining arguments stay null, zero or false.
                    AppText.text(
                        title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        titleStyle, composer, 0, 0, 65530,
                    )
                    // All three sentences share one shape: a localized sentence plus the composer,
                    // with 0 as the last argument. Reordering these calls reorders the lines on
                    // screen.
                    OnboardingScreens.TitleText(
                        LocalizedStrings.localizedText(
                            "Enter immediately as a guest and connect in one tap.",
                            "ادخل فورًا كضيف واتصل بلمسة واحدة.",
                            "立即以访客身份进入，一键连接。",
                            "فوراً به‌صورت مهمان وارد شو و با یک ضربه وصل شو.",
                            "Hemen misafir olarak gir ve tek dokunuşla bağlan.",
                            composer,
                        ),
                        composer,
                        0,
                    )
                    OnboardingScreens.TitleText(
                        LocalizedStrings.localizedText(
                            "Link an email later with a one-time code to restore access on a new device.",
                            "اربط بريدًا إلكترونيًا لاحقًا برمز لمرة واحدة لاستعادة الوصول على جهاز جديد.",
                            "稍后用一次性验证码关联邮箱，换新设备也能恢复访问。",
                            "بعداً با یک کد یک‌بارمصرف ایمیل را متصل کن تا دسترسی را در دستگاه جدید بازیابی کنی.",
                            "Yeni bir cihazda erişimi geri yüklemek için daha sonra tek kullanımlık kodla bir e-posta bağla.",
                            composer,
                        ),
                        composer,
                        0,
                    )
                    OnboardingScreens.TitleText(
                        LocalizedStrings.localizedText(
                            "Traffic between your device and the VPN server is encrypted.",
                            "حركة المرور بين جهازك وخادم VPN مشفّرة.",
                            "设备与 VPN 服务器之间的流量经过加密。",
                            "ترافیک بین دستگاه تو و سرور VPN رمزگذاری می‌شود.",
                            "Cihazın ile VPN sunucusu arasındaki trafik şifrelenir.",
                            composer,
                        ),
                        composer,
                        0,
                    )
                }
                // This branch returns Unit whether it skipped or composed.
                return Unit
            }

            // This branch builds the features card. It emits a title, then a row node holding
            // three chips, then a body sentence in the secondary text color.
            1 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title =
                        LocalizedStrings.localizedText(
                            "What you get",
                            "ما الذي تحصل عليه",
                            "你可以使用",
                            "چه چیزهایی داری",
                            "Neler sunuyoruz",
                            composer,
                        )
                    // The key is kept in a local because this branch consumes it twice: once for
                    // titleStyle here and once for bodyStyle after the row.
                    val typographyKey = ThemeTokenKeys.typography
                    val titleStyle = (composer.consume(typographyKey) as AppTypography).titleStyle
                    AppText.text(
                        title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        titleStyle, composer, 0, 0, 65530,
                    )
                    // Emit a row node holding the feature chips.
                    val measurePolicy =
                        RowPolicies.measurePolicy(SpacedArrangement(AppDimens.itemSpacing), Alignments.top, composer, 0)
                    // The measure policy above spaces children by AppDimens.itemSpacing and aligns
                    // them to the top. The compound key hash, the composition local map and the
                    // materialized modifier are read here, before startReusableNode opens the
                    // node. This way they describe the position where the row is being placed, not
                    // a position inside it.
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    // Modifier is the empty companion here, so the row gets only what materialize
                    // returns for an empty chain. It has no size or padding of its own.
                    val rowModifier = ModifierMaterializer.materialize(Modifier, composer)
                    // This factory is handed to createNode, so it is only used on the inserting
                    // path.
                    val factory = NodeSetters.constructor
                    // startReusableNode must be matched by the endNode call after the chips. Every
                    // element emitted between the two calls becomes a child of this row.
                    composer.startReusableNode()
                    // On first composition the composer is inserting and a new node is built from
                    // the factory. On later compositions the existing node is taken with useNode.
                    // Exactly one of the two runs after startReusableNode.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    // Each NodeUpdater.set pairs a setter with a value for the current node. The
                    // measure policy and composition locals go first, then the key hash when
                    // needed, then the modifier.
                    NodeUpdater.set(NodeSetters.setMeasurePolicy, measurePolicy, composer)
                    NodeUpdater.set(NodeSetters.setCompositionLocals, localMap, composer)
                    val keyHashSetter = NodeSetters.setCompositeKeyHash
                    // The key hash setter runs when the node is new, or when the composer's
                    // remembered value is not equal to keyHash. For example, on a recomposition
                    // where the remembered value already equals keyHash, this update is skipped.
                    // KeyHashUpdater.update receives the hash twice, the composer and the setter.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        KeyHashUpdater.update(keyHash, composer, keyHash, keyHashSetter)
                    }
                    // The modifier is set last, after the measure policy, locals and key hash are
                    // in place.
                    NodeUpdater.set(NodeSetters.setModifier, rowModifier, composer)
                    // These are the three chips. Each is a StyledText with a localized label, zero
                    // for the three Long slots, and flags 0 and 30. Their call order is their
                    // order in the row.
                    UiComponents.StyledText(
                        LocalizedStrings.localizedText(
                            "One-tap connect",
                            "اتصال بلمسة",
                            "一键连接",
                            "اتصال با یک ضربه",
                            "Tek dokunuş",
                            composer,
                        ),
                        null, 0L, 0L, 0L, composer, 0, 30,
                    )
                    // The middle chip passes its five variants inline, in the same language order
                    // as the others.
                    UiComponents.StyledText(
                        LocalizedStrings.localizedText("Servers", "الخوادم", "服务器", "سرورها", "Sunucular", composer),
                        null, 0L, 0L, 0L, composer, 0, 30,
                    )
                    // The last chip is the final child of the row before the node is closed.
                    UiComponents.StyledText(
                        LocalizedStrings.localizedText(
                            "Email recovery",
                            "استعادة بالبريد",
                            "邮箱恢复",
                            "بازیابی با ایمیل",
                            "E-posta kurtarma",
                            composer,
                        ),
                        null, 0L, 0L, 0L, composer, 0, 30,
                    )
                    // This closes the row node. Anything emitted after this line is a sibling of
                    // the row, not another chip.
                    composer.endNode()
                    // The body sentence uses the typography key consumed earlier, but reads
                    // bodyStyle instead of titleStyle.
                    val body =
                        LocalizedStrings.localizedText(
                            "No sign-up needed to start. You can switch servers or link an email at any time.",
                            "لا حاجة إلى التسجيل للبدء. يمكنك تغيير الخادم أو ربط بريد إلكتروني في أي وقت.",
                            "无需注册即可开始，随时可以切换服务器或关联邮箱。",
                            "برای شروع نیازی به ثبت‌نام نیست. هر زمان می‌توانی سرور را عوض کنی یا ایمیل را متصل کنی.",
                            "Başlamak için kayıt gerekmez. İstediğin zaman sunucu değiştirebilir veya bir e-posta bağlayabilirsin.",
                            composer,
                        )
                    // The body is drawn in textSecondary, which sets it apart from the textPrimary
                    // title above.
                    val bodyStyle = (composer.consume(typographyKey) as AppTypography).bodyStyle
                    AppText.text(
                        body, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        bodyStyle, composer, 0, 0, 65530,
                    )
                }
                return Unit
            }

            // This is a Cancel label in textSecondary with no style. Indices 17 and 19 show the
            // same words but pass 0L as the color.
            2 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal", composer),
                        null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 131066,
                    )
                }
                return Unit
            }

            // This is the View help label. It has no explicit color or style, which is the shape
            // most label branches below share.
            3 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "View help",
                            "عرض المساعدة",
                            "查看帮助",
                            "مشاهده راهنما",
                            "Yardımı görüntüle",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is a Retry label whose Turkish variant is "Tekrar dene". Indices 10 and 16 use
            // "Yeniden Dene" instead, so the three Retry instances are not interchangeable for
            // Turkish.
            4 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Retry",
                            "إعادة المحاولة",
                            "重试",
                            "تلاش دوباره",
                            "Tekrar dene",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Choose another server label, with no color or style.
            5 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Choose another server",
                            "اختر خادمًا آخر",
                            "选择其他节点",
                            "انتخاب سرور دیگر",
                            "Başka sunucu seç",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // Here the text comes from ConnectScreen.formatConfigCopy with
            // RouteHelper.enableAutoSelection and the composer. Unlike the localizedText branches,
            // no language variants are listed in this file for it.
            6 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        ConnectScreen.formatConfigCopy(RouteHelper.enableAutoSelection, composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This label is formatConfigCopy over RouteHelper.upgradeToVip. Index 11 makes the
            // identical call, so both instances emit the same text.
            7 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        ConnectScreen.formatConfigCopy(RouteHelper.upgradeToVip, composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This label is formatConfigCopy over RouteHelper.useFreeServers.
            8 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        ConnectScreen.formatConfigCopy(RouteHelper.useFreeServers, composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This label is formatConfigCopy over RouteHelper.vipConnectedHint.
            9 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        ConnectScreen.formatConfigCopy(RouteHelper.vipConnectedHint, composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the second Retry label. Its Turkish variant is "Yeniden Dene", and it
            // matches index 16 in every variant.
            10 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Retry",
                            "إعادة المحاولة",
                            "重试",
                            "تلاش دوباره",
                            "Yeniden Dene",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This makes the same formatConfigCopy call with upgradeToVip as index 7, under a
            // separate instance.
            11 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        ConnectScreen.formatConfigCopy(RouteHelper.upgradeToVip, composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Choose server label. It is distinct from index 5, which reads Choose
            // another server.
            12 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Choose server",
                            "اختر خادمًا",
                            "选择节点",
                            "انتخاب سرور",
                            "Sunucu seç",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Help Center label. It is the only branch that colors its text with
            // AppColors.accent, and it uses no explicit style.
            13 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Help Center",
                            "مركز المساعدة",
                            "帮助中心",
                            "مرکز راهنما",
                            "Yardım Merkezi",
                            composer,
                        ),
                        null, AppColors.accent, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 131066,
                    )
                }
                return Unit
            }

            // This is the Terms link. It combines AppColors.textLink with linkStyle from the theme
            // typography, and the Privacy branch below follows the same pattern.
            14 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The label is computed before the typography is consumed. Both are then
                    // passed together to AppText.text.
                    val label = LocalizedStrings.localizedText("Terms", "الشروط", "条款", "شرایط", "Şartlar", composer)
                    val linkStyle = (composer.consume(ThemeTokenKeys.typography) as AppTypography).linkStyle
                    AppText.text(
                        label, null, AppColors.textLink, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        linkStyle, composer, 0, 0, 65530,
                    )
                }
                return Unit
            }

            // This is the Privacy link, styled exactly like the Terms link: textLink color and
            // linkStyle.
            15 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val label =
                        LocalizedStrings.localizedText(
                            "Privacy",
                            "الخصوصية",
                            "隐私",
                            "حریم خصوصی",
                            "Gizlilik",
                            composer,
                        )
                    val linkStyle = (composer.consume(ThemeTokenKeys.typography) as AppTypography).linkStyle
                    AppText.text(
                        label, null, AppColors.textLink, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        linkStyle, composer, 0, 0, 65530,
                    )
                }
                return Unit
            }

            // This is the third Retry label. Its variants are identical to index 10.
            16 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Retry",
                            "إعادة المحاولة",
                            "重试",
                            "تلاش دوباره",
                            "Yeniden Dene",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is a Cancel label with 0L as the color, unlike index 2 which passes
            // textSecondary.
            17 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal", composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Disconnect and install label.
            18 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Disconnect and install",
                            "قطع الاتصال والتثبيت",
                            "断开并安装",
                            "قطع اتصال و نصب",
                            "Bağlantıyı kes ve yükle",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is a second Cancel label with output identical to index 17, held by a separate
            // instance.
            19 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal", composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Try again label. Its Chinese and Persian variants are the same as the
            // Retry labels, while the English, Arabic and Turkish variants differ.
            20 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Try again",
                            "حاول مرة أخرى",
                            "重试",
                            "تلاش دوباره",
                            "Tekrar dene",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Download from website label. It is the only label branch that wraps its
            // text lookup in a replace group.
            21 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the localizedText call sits inside this replace group; AppText.text
                    // runs after endReplaceGroup, outside it. The start and end calls pair on
                    // every path because nothing between them returns.
                    composer.startReplaceGroup(-811202894)
                    val label =
                        LocalizedStrings.localizedText(
                            "Download from website",
                            "التنزيل من الموقع",
                            "去官网下载",
                            "دانلود از وب‌سایت",
                            "Web sitesinden indir",
                            composer,
                        )
                    // The group must be closed before the text is emitted, so that AppText.text
                    // belongs to the enclosing group.
                    composer.endReplaceGroup()
                    AppText.text(
                        label, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Network settings label.
            22 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Network settings",
                            "إعدادات الشبكة",
                            "网络设置",
                            "تنظیمات شبکه",
                            "Ağ ayarları",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Open Date and Time Settings label, with its variants listed in the usual
            // language order.
            23 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Open Date & Time Settings",
                            "فتح إعدادات التاريخ والوقت",
                            "打开日期与时间设置",
                            "باز کردن تنظیمات تاریخ و ساعت",
                            "Tarih ve Saat Ayarlarını Aç",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Sign in through browser label.
            24 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Sign in through browser",
                            "تسجيل الدخول عبر المتصفح",
                            "打开浏览器认证",
                            "ورود در مرورگر",
                            "Tarayıcıdan giriş yap",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Close label, with no color or style.
            25 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText("Close", "إغلاق", "关闭", "بستن", "Kapat", composer),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This is the Send logs label.
            26 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Send logs",
                            "إرسال السجلات",
                            "发送日志",
                            "ارسال لاگ‌ها",
                            "Günlükleri gönder",
                            composer,
                        ),
                        null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
                    )
                }
                return Unit
            }

            // This branch builds the empty notifications card. It has the same title and body
            // pattern as the features card but no row between them, so no layout node is emitted
            // directly.
            27 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title =
                        LocalizedStrings.localizedText(
                            "No notifications yet",
                            "لا توجد إشعارات بعد",
                            "暂无通知",
                            "هنوز اعلانی نیست",
                            "Henüz bildirim yok",
                            composer,
                        )
                    // The typography key is consumed twice again here: once for titleStyle and
                    // once for bodyStyle.
                    val typographyKey = ThemeTokenKeys.typography
                    val titleStyle = (composer.consume(typographyKey) as AppTypography).titleStyle
                    AppText.text(
                        title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        titleStyle, composer, 0, 0, 65530,
                    )
                    val body =
                        LocalizedStrings.localizedText(
                            "Connection status changes and account events will appear here as you use the Android client.",
                            "ستظهر هنا تغييرات حالة الاتصال وأحداث الحساب أثناء استخدام عميل Android.",
                            "你在使用 Android 客户端时，连接状态变化和账户事件会显示在这里。",
                            "تغییرات وضعیت اتصال و رویدادهای حساب هنگام استفاده از کلاینت Android اینجا ظاهر می‌شوند.",
                            "Android istemcisini kullandıkça bağlantı durum değişiklikleri ve hesap olayları burada görünür.",
                            composer,
                        )
                    // The body uses bodyStyle and textSecondary, matching the body text of the
                    // features card.
                    val bodyStyle = (composer.consume(typographyKey) as AppTypography).bodyStyle
                    AppText.text(
                        body, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        bodyStyle, composer, 0, 0, 65530,
                    )
                }
                return Unit
            }

            // This branch wraps ItemContents.surfaceContent in UiComponents.ContentSurface instead
            // of emitting text itself.
            28 -> {
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // fillMaxWidth with a fraction of 1.0f asks for the whole incoming maximum
                    // width. The content lambda and the flags 54 are passed through unchanged.
                    UiComponents.ContentSurface(
                        Modifier.fillMaxWidth(1.0f),
                        ItemContents.surfaceContent,
                        composer,
                        54,
                    )
                }
                return Unit
            }

            else -> {
                // This is the fallback branch, reached by hideLabel and by any index without its
                // own case. It shows Hide in AppColors.textMuted with no explicit style.
                val composer = composerValue as Composer
                val changed = (compositionValue as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.text(
                        LocalizedStrings.localizedText(
                            "Hide",
                            "إخفاء",
                            "隐藏",
                            "پنهان کردن",
                            "Gizle",
                            composer,
                        ),
                        null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 131066,
                    )
                }
                return Unit
            }
        }
    }

    /**
     * These are thirty shared instances, one for each index from 0 to 29. Each field's index
     * selects its branch in invoke, and the field names follow the content each branch emits.
     */
    companion object {
        /**
         * Index 0 composes the How it works card.
         */
        @JvmField val howItWorksCard = HelpScreenLambdas(0)
        /**
         * Index 1 composes the features card, which is the branch that builds a row node directly.
         */
        @JvmField val featuresCard = HelpScreenLambdas(1)
        @JvmField val cancelLabel = HelpScreenLambdas(2)
        @JvmField val viewHelpLabel = HelpScreenLambdas(3)
        @JvmField val retryLabel = HelpScreenLambdas(4)
        @JvmField val chooseAnotherServerLabel = HelpScreenLambdas(5)
        /**
         * Indices 6 through 9 take their text from ConnectScreen.formatConfigCopy rather than from
         * localizedText.
         */
        @JvmField val enableAutoSelectionLabel = HelpScreenLambdas(6)
        @JvmField val upgradeToVipLabel = HelpScreenLambdas(7)
        @JvmField val useFreeServersLabel = HelpScreenLambdas(8)
        @JvmField val vipConnectedHintLabel = HelpScreenLambdas(9)
        /**
         * Index 10 shows Retry with the "Yeniden Dene" Turkish variant, unlike retryLabel.
         */
        @JvmField val secondRetryLabel = HelpScreenLambdas(10)
        /**
         * Index 11 emits the same text as upgradeToVipLabel.
         */
        @JvmField val secondUpgradeToVipLabel = HelpScreenLambdas(11)
        @JvmField val chooseServerLabel = HelpScreenLambdas(12)
        @JvmField val helpCenterLabel = HelpScreenLambdas(13)
        /**
         * Indices 14 and 15 are the only fields whose branches use linkStyle and textLink.
         */
        @JvmField val termsLabel = HelpScreenLambdas(14)
        @JvmField val privacyLabel = HelpScreenLambdas(15)
        @JvmField val thirdRetryLabel = HelpScreenLambdas(16)
        /**
         * Index 17 is a Cancel label with no explicit color. Its output matches
         * secondOutlinedCancelLabel.
         */
        @JvmField val outlinedCancelLabel = HelpScreenLambdas(17)
        @JvmField val disconnectAndInstallLabel = HelpScreenLambdas(18)
        @JvmField val secondOutlinedCancelLabel = HelpScreenLambdas(19)
        @JvmField val tryAgainLabel = HelpScreenLambdas(20)
        /**
         * Index 21 is the only branch that opens a replace group around its text lookup.
         */
        @JvmField val downloadFromWebsiteLabel = HelpScreenLambdas(21)
        @JvmField val networkSettingsLabel = HelpScreenLambdas(22)
        @JvmField val dateTimeSettingsLabel = HelpScreenLambdas(23)
        @JvmField val browserSignInLabel = HelpScreenLambdas(24)
        @JvmField val closeLabel = HelpScreenLambdas(25)
        @JvmField val sendLogsLabel = HelpScreenLambdas(26)
        /**
         * Index 27 composes the empty notifications card, with a title and body in theme
         * typography.
         */
        @JvmField val emptyNotificationsCard = HelpScreenLambdas(27)
        /**
         * Index 28 wraps the shared surface content in a full-width ContentSurface.
         */
        @JvmField val itemSurface = HelpScreenLambdas(28)
        /**
         * Index 29 has no branch of its own, so it reaches else and shows the Hide label.
         */
        @JvmField val hideLabel = HelpScreenLambdas(29)
    }
}
