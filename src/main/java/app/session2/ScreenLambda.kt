/*
 * Renders several different composable bodies from one invokable class. The integer `branch` picks
 * which body `invoke` runs, and the three untyped fields hold that body's inputs, which are cast
 * back to concrete types inside the chosen arm. The caller passes three values: a per-branch scope
 * object, the composer, and a change bitmask. Each arm runs the same guard against that mask and
 * may return early, then emits its UI through shared helpers such as LocalizedStrings,
 * AccountComposables, CommonComponents, StatTiles, SpeedTestScreen and ServerListUi. Click
 * handlers follow one pattern: read back a kept object, build a new one only when an input is
 * flagged or the read returns the `empty` marker, then release it with `p(false)`. The two
 * secondary constructors fix the field order and branch number for bodies 1 and 8, so the casts in
 * those arms line up with the values supplied.
 */
package app.session2

import app.account.AccountActions
import app.components.CommonComponents
import app.main.SpeedTestScreen
import app.layout.LayoutHelpers
import app.model.CommunicationPreferences
import app.model.ConnectionDetails
import app.model.PrivacyCheckResult
import app.model.ProfileInfo
import app.servers.ListViewModel
import app.servers.ServerListAction
import app.servers.ServerListState
import app.servers.ServerListUi
import app.servers.ServerListUiState
import app.theme.Palette
import app.theme.Spacing
import app.ui.Borders
import app.ui.ProfileCards
import app.ui.StatTiles

/** Composable content for several screens; [branch] selects which body this instance renders. */
@Suppress("UNCHECKED_CAST")
class ScreenLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val branch: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * Builds the auto-select server card, which is branch 8 and is handled by the `else` arm of
     * `invoke`. `first` gets the view model, `second` the value whose ServerListState drives the
     * border, and `third` the click callback. The parameters are declared in the order first,
     * third, second, so the last two are swapped when forwarded to the primary constructor; keep
     * that in mind before reordering them.
     */
    constructor(
        first: ListViewModel,
        third: () -> Unit,
        second: u0.V_2,
    ) : this(first, second, third, 8)

    /**
     * Builds the communication-preferences body, which is branch 1. The owner lands in `first`,
     * the value holding AccountUiState in `second`, and the preferences in `third`. Preferences is
     * the first parameter but becomes `third`, which matches the casts in branch 1: swapping the
     * forwarded order would fail with ClassCastException at the first cast.
     */
    constructor(preferences: CommunicationPreferences, owner: AccountOwner, state: u0.V_2) : this(
        owner,
        state,
        preferences,
        1,
    )

    /**
     * Each arm casts p1 to its own scope type, p2 to the composer and p3 to a Number read as an
     * Int mask, and every arm returns Unit. Because the fields are typed Any?, a `branch` that
     * does not match the field contents compiles but throws ClassCastException at the first cast
     * in that arm.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Identity marker. When the value read back by `composer.L()` is this same object, no
        // handler has been kept yet, so the arm builds one regardless of the change checks.
        val empty = u0.l_2.a
        // Base modifier that every tagged, full-width or clickable modifier in the arms starts
        // from.
        val modifier = G0.l_2.a
        when (branch) {
            // Branch 0 is a language picker. It emits one option per Language entry and marks the
            // option equal to the state's current language as selected.
            0 -> {
                val scope = p1 as c0.N_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                // The mask keeps bits 0 and 4, and only a masked value of exactly 16 lets
                // `composer.C()` decide the early return. For example, 0x10 masks to 16 and is
                // checked, while 0x11 masks to 17 and 0x01 masks to 1, so both of those always
                // render. Every arm opens with this same guard.
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                // Options follow the declaration order of Language.entries, and each pass repeats
                // the same call sequence. A new enum entry therefore gets an option, a label and a
                // tag with no change here.
                for (language in Language.entries) {
                    val label = LocalizedStrings.languageName(language, composer)
                    val pattern = AccountComposables.pattern
                    // The value in `second` is re-read and compared by equality on every pass, so
                    // at most one option is selected. If the state's language is not among the
                    // entries, no option is selected.
                    val selected = ((second as u0.V_2).value as AccountUiState).language == language
                    composer.V(1892502412)
                    val owner = first as AccountOwner
                    // `or` evaluates both `composer.h(owner)` and `composer.f(language)` on every
                    // pass, unlike `||`, which would skip the second call whenever the first
                    // returned true.
                    val invalid = composer.h(owner) or composer.f(language)
                    var remembered = composer.L()
                    if (invalid || remembered === empty) {
                        // Each action captures the owner, this pass's language and the value from
                        // `third`. The trailing 7 is passed through to AccountActions unchanged.
                        remembered = AccountActions(owner, language, third as u0.V_2, 7)
                        composer.f0(remembered)
                    }
                    // The cast holds because the kept object is always the AccountActions stored
                    // just above, on this pass or an earlier one.
                    val onClick = remembered as () -> Unit
                    composer.p(false)
                    // The tag suffix is the enum constant's name lowercased, so each option
                    // carries a distinct tag. Renaming a constant changes its tag.
                    val name = language.name.lowercase()
                    AccountComposables.LanguageOption(
                        0,
                        0,
                        androidx.compose.ui.platform.a_2.a(modifier, "elteto.account.language.option.$name"),
                        label,
                        onClick,
                        composer,
                        selected,
                    )
                }
                return Unit
            }

            // Branch 1 shows three preference toggles (in-app offers, growth push and growth
            // email) separated by dividers. A retry banner is added while
            // AccountUiState.preferencesError is set.
            1 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val inAppModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.growth.preference.in_app")
                val inAppIcon = app.update.X_2.b()
                val inAppTitle = LocalizedStrings.text(
                    "In-app offers",
                    "العروض داخل التطبيق",
                    "应用内赠送",
                    "پیشنهادهای درون‌برنامه",
                    "Uygulama içi teklifler",
                    composer
                )
                // Every label in this class goes through LocalizedStrings.text with five language
                // variants followed by the composer. A new string must supply all five variants in
                // the same order.
                val inAppDescription = LocalizedStrings.text(
                    "Show eligible traffic and reactivation offers.",
                    "إظهار عروض البيانات وإعادة التنشيط المؤهلة.",
                    "显示符合资格的流量与召回赠送。",
                    "پیشنهادهای واجد شرایط ترافیک و بازگشت را نشان بده.",
                    "Uygun trafik ve geri dönüş tekliflerini göster.",
                    composer
                )
                // Toggle positions come from the fixed `third` preferences, while the enabled
                // flags come from the value in `second`. The two are read from different sources
                // on each call.
                val preferences = third as CommunicationPreferences
                val uiState: u0.M0_2 = second as u0.V_2
                // This is passed as the toggle's enabled argument. It is false whenever
                // preferencesSaving is true, and the push and email toggles re-read the same flag
                // below.
                val inAppEnabled = !(uiState.value as AccountUiState).preferencesSaving
                // Each handler block uses its own distinct constant here, and each block ends with
                // one `p(false)`.
                composer.V(-1576729418)
                val owner = first as AccountOwner
                // Only the owner is checked, because the handler captures nothing else. A
                // different owner is therefore the only trigger, besides the `empty` marker, for
                // building a new handler.
                val inAppInvalid = composer.h(owner)
                var inAppHandler = composer.L()
                if (inAppInvalid || inAppHandler === empty) {
                    // The integer argument is the only difference between the three handlers: 0
                    // for in-app here, 1 for push and 2 for email. Duplicating one value would
                    // wire two toggles to the same handler kind.
                    inAppHandler = PreferenceToggleHandler(owner, 0)
                    composer.f0(inAppHandler)
                }
                val onInAppChange = inAppHandler as (Boolean) -> Unit
                composer.p(false)
                AccountComposables.PreferenceToggle(
                    inAppModifier,
                    inAppIcon,
                    inAppTitle,
                    inAppDescription,
                    preferences.inAppOffers,
                    inAppEnabled,
                    onInAppChange,
                    composer,
                    6,
                    0,
                )
                AccountComposables.SectionDivider(0, composer)
                // Push and email repeat the in-app block step by step; only the tag, icon, texts,
                // preference flag and handler index differ.
                val pushModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.growth.preference.push")
                val pushIcon = k4.a0_2.c()
                val pushTitle = LocalizedStrings.text(
                    "Growth notifications",
                    "إشعارات النمو",
                    "增长通知",
                    "اعلان‌های رشد",
                    "Büyüme bildirimleri",
                    composer
                )
                val pushDescription = LocalizedStrings.text(
                    "Allow eligible growth and reactivation Push messages.",
                    "السماح برسائل النمو وإعادة التنشيط المؤهلة.",
                    "允许符合资格的增长与召回推送。",
                    "پیام‌های واجد شرایط رشد و بازگشت را مجاز کن.",
                    "Uygun büyüme ve geri dönüş bildirimlerine izin ver.",
                    composer
                )
                val pushEnabled = !(uiState.value as AccountUiState).preferencesSaving
                composer.V(-1576690891)
                val pushInvalid = composer.h(owner)
                var pushHandler = composer.L()
                if (pushInvalid || pushHandler === empty) {
                    // Index 1 is the push handler; see the in-app block for how the index is used.
                    pushHandler = PreferenceToggleHandler(owner, 1)
                    composer.f0(pushHandler)
                }
                val onPushChange = pushHandler as (Boolean) -> Unit
                composer.p(false)
                AccountComposables.PreferenceToggle(
                    pushModifier,
                    pushIcon,
                    pushTitle,
                    pushDescription,
                    preferences.growthPush,
                    pushEnabled,
                    onPushChange,
                    composer,
                    6,
                    0,
                )
                AccountComposables.SectionDivider(0, composer)
                val emailModifier = androidx.compose.ui.platform.a_2.a(modifier, "elteto.growth.preference.email")
                val emailIcon = app.update.O_2.b()
                val emailTitle = LocalizedStrings.text(
                    "Growth email",
                    "بريد النمو",
                    "增长邮件",
                    "ایمیل رشد",
                    "Büyüme e-postası",
                    composer
                )
                val emailDescription = LocalizedStrings.text(
                    "Off by default. Security and service email is unaffected.",
                    "متوقف افتراضيًا. رسائل الأمان والخدمة لا تتأثر.",
                    "默认关闭；安全与服务邮件不受影响。",
                    "به‌طور پیش‌فرض خاموش است؛ ایمیل امنیتی و خدماتی تغییر نمی‌کند.",
                    "Varsayılan kapalıdır; güvenlik ve hizmet e-postaları etkilenmez.",
                    composer
                )
                val emailEnabled = !(uiState.value as AccountUiState).preferencesSaving
                composer.V(-1576651978)
                val emailInvalid = composer.h(owner)
                var emailHandler = composer.L()
                if (emailInvalid || emailHandler === empty) {
                    // Index 2 is the email handler.
                    emailHandler = PreferenceToggleHandler(owner, 2)
                    composer.f0(emailHandler)
                }
                val onEmailChange = emailHandler as (Boolean) -> Unit
                composer.p(false)
                AccountComposables.PreferenceToggle(
                    emailModifier,
                    emailIcon,
                    emailTitle,
                    emailDescription,
                    preferences.growthEmail,
                    emailEnabled,
                    onEmailChange,
                    composer,
                    6,
                    0,
                )
                // The banner text is fixed and does not show the error value itself; only the null
                // check on preferencesError decides whether the banner appears.
                if ((uiState.value as AccountUiState).preferencesError != null) {
                    val noticeIcon = k4.k0_2.b()
                    val noticeTitle = LocalizedStrings.text(
                        "Preferences changed elsewhere",
                        "تم تغيير التفضيلات في مكان آخر",
                        "偏好已在其他设备更新",
                        "تنظیمات در جای دیگری تغییر کرد",
                        "Tercihler başka yerde değişti",
                        composer
                    )
                    val retryLabel = LocalizedStrings.text(
                        "Retry",
                        "إعادة المحاولة",
                        "重试",
                        "تلاش دوباره",
                        "Yeniden Dene",
                        composer
                    )
                    val noticeBody = LocalizedStrings.text(
                        "Your change was not saved yet. Tap to try again.",
                        "لم يتم حفظ تغييرك بعد. اضغط للمحاولة مرة أخرى.",
                        "你的修改尚未保存，点击重试。",
                        "تغییر شما هنوز ذخیره نشده است. برای تلاش دوباره ضربه بزنید.",
                        "Değişikliğiniz henüz kaydedilmedi. Tekrar denemek için dokunun.",
                        composer
                    )
                    // The retry block has its own constant and closing `p(false)`, just like each
                    // toggle block.
                    composer.V(-1576608077)
                    val retryInvalid = composer.h(owner)
                    var retry = composer.L()
                    if (retryInvalid || retry === empty) {
                        // A bound reference to the owner's retryCommunicationPreferencesChange.
                        // Like the toggles, it is rebuilt only when the owner is flagged or
                        // nothing has been kept yet.
                        retry = owner::retryCommunicationPreferencesChange
                        composer.f0(retry)
                    }
                    val onRetry = retry as () -> Unit
                    composer.p(false)
                    AccountComposables.NoticeBanner(
                        null,
                        noticeIcon,
                        noticeTitle,
                        noticeBody,
                        retryLabel,
                        0,
                        onRetry,
                        composer,
                        0,
                        33,
                    )
                }
                return Unit
            }

            // Branch 2 renders one profile row built from the ProfileInfo in `first`. `second` and
            // `third` are forwarded to ProfileRow as callbacks.
            2 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val profile = first as ProfileInfo
                // The avatar is derived from the whole profile, while the row's text uses only
                // `profile.name`.
                val avatar = ProfileCards.avatarFor(profile)
                val onDismiss = third as () -> Unit
                ProfileCards.ProfileRow(
                    avatar,
                    profile.name,
                    second as (Any?) -> Unit,
                    onDismiss,
                    null,
                    composer,
                    0,
                    16
                )
                return Unit
            }

            // Branch 3 is a conversion prompt. It shows a title taken from `first`, a fixed
            // upgrade message, and a row with a primary button calling `second` and a secondary
            // button calling `third`.
            3 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val typography = r0.B1_2.a
                // The title and the upgrade message use different fields of the same typography
                // object read through `composer.k`; the status-text arms in this class use the
                // same lookup.
                val titleStyle = (composer.k(typography) as r0.A1_2).h
                val titleColor = Palette.highlight
                r0.v1_2.b(
                    first as String, null, titleColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                    titleStyle, composer, 0, 0, 65530
                )
                val upgradeText = LocalizedStrings.text(
                    "Upgrade now for unlimited traffic, or keep using the free plan.",
                    "قم بالترقية الآن للحصول على بيانات غير محدودة أو تابع استخدام الخطة المجانية.",
                    "现在升级可获得不限流量，也可以继续使用免费方案。",
                    "اکنون برای ترافیک نامحدود ارتقا بده یا از طرح رایگان ادامه بده.",
                    "Sınırsız trafik için şimdi yükseltin veya ücretsiz planı kullanmaya devam edin.",
                    composer
                )
                val bodyStyle = (composer.k(typography) as r0.A1_2).k
                r0.v1_2.b(
                    upgradeText, null, Palette.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                    bodyStyle, composer, 0, 0, 65530
                )
                val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                val startArrangement = c0.i_2.a
                // The children are spaced a fixed 10.0f apart here, whereas branch 4 uses
                // Spacing.medium for its row.
                val measurePolicy = c0.d0_2.b(c0.f_2(10.0f), G0.b_2.D, composer, 6)
                // Row node: create or reuse it, then apply measure policy, locals and modifier
                val keyHash = composer.P
                val localMap = composer.m()
                val materialized = G0.a_2.c(rowModifier, composer)
                val factory = f1.j_2.b
                composer.Z()
                // `composer.O` chooses the path: when it is true the factory goes to `composer.l`,
                // otherwise `composer.i0()` runs. The same flag also forces the key-hash write
                // below.
                if (composer.O) {
                    composer.l(factory)
                } else {
                    composer.i0()
                }
                u0.d_2.W(f1.j_2.f, measurePolicy, composer)
                u0.d_2.W(f1.j_2.e, localMap, composer)
                val setKeyHash = f1.j_2.g
                // The key hash is written when the flag is set or when the value read back differs
                // from `keyHash`. A matching value therefore skips the write.
                if (composer.O || composer.L() != keyHash) {
                    LayoutHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                u0.d_2.W(f1.j_2.d, materialized, composer)
                val viewLabel = LocalizedStrings.text(
                    "View Premium",
                    "عرض Premium",
                    "查看高级套餐",
                    "مشاهده Premium",
                    "Premium'u Gör",
                    composer
                )
                // Both buttons start from `c0.f0_2.a()` instead of the base modifier, and only the
                // primary button gets a tag.
                val openModifier = androidx.compose.ui.platform.a_2.a(c0.f0_2.a(), "elteto.direct.conversion.open")
                CommonComponents.PrimaryButton(viewLabel, second as () -> Unit, openModifier, false, null, composer, 0, 24)
                val laterLabel = LocalizedStrings.text(
                    "Later",
                    "لاحقًا",
                    "稍后",
                    "بعداً",
                    "Daha Sonra",
                    composer
                )
                CommonComponents.SecondaryButton(0, 8, c0.f0_2.a(), laterLabel, third as () -> Unit, composer, false)
                // Called with `true`, unlike the `false` used after each handler block. It pairs
                // with the row setup above, so both buttons must be emitted before this call to
                // stay in the row.
                composer.p(true)
                return Unit
            }

            // Branch 4 is the onboarding body. It shows two stat tiles in a row, then two feature
            // cards, then a guest button calling `first` and an email-account button calling
            // `second`.
            4 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                // This row setup repeats branch 3's exactly, except for the spacing and the final
                // argument to `c0.d0_2.b`.
                val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                val startArrangement = c0.i_2.a
                val spacing = Spacing.medium
                val measurePolicy = c0.d0_2.b(c0.f_2(spacing), G0.b_2.D, composer, 0)
                // Row node: create or reuse it, then apply measure policy, locals and modifier
                val keyHash = composer.P
                val localMap = composer.m()
                val materialized = G0.a_2.c(rowModifier, composer)
                val factory = f1.j_2.b
                composer.Z()
                if (composer.O) {
                    composer.l(factory)
                } else {
                    composer.i0()
                }
                u0.d_2.W(f1.j_2.f, measurePolicy, composer)
                u0.d_2.W(f1.j_2.e, localMap, composer)
                val setKeyHash = f1.j_2.g
                if (composer.O || composer.L() != keyHash) {
                    LayoutHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                u0.d_2.W(f1.j_2.d, materialized, composer)
                val readyLabel = LocalizedStrings.text(
                    "Locations Ready",
                    "المواقع الجاهزة",
                    "已就绪地区",
                    "موقعیت\u200cهای آماده",
                    "Hazır Konumlar",
                    composer
                )
                // `third` may be null. The ready tile then shows "0", and the session tile shows
                // the guest text because `session` is also null.
                val summary = third as ServerListUiState?
                StatTiles.StatTile(
                    readyLabel,
                    (if (summary != null) summary.readyLocations else 0).toString(),
                    c0.f0_2.a(),
                    composer,
                    0
                )
                val sessionLabel = LocalizedStrings.text(
                    "Session",
                    "الجلسة",
                    "会话",
                    "نشست",
                    "Oturum",
                    composer
                )
                val session = summary?.session
                // Two `V` calls open here, and every path below issues two matching `p(false)`
                // calls. The non-null path also adds one inner `V`/`p(false)` pair, so any new
                // session case must keep that balance.
                composer.V(1686484777)
                composer.V(694617144)
                val sessionValue: String
                if (session == null) {
                    sessionValue = LocalizedStrings.text("Guest", "ضيف", "访客", "مهمان", "Misafir", composer)
                    composer.p(false)
                    composer.p(false)
                } else {
                    composer.p(false)
                    // Prefix checks run in order. `user:42` shows Linked; `guestabc` shows Guest;
                    // `logged_out` and `not-initialized` show Guest; anything else, such as
                    // `device:x`, goes to `R6.m_2.W` with the ':' delimiter.
                    if (session.startsWith("user:")) {
                        composer.V(694621600)
                        sessionValue = LocalizedStrings.text("Linked", "مرتبط", "已绑定", "متصل", "Bağlı", composer)
                        composer.p(false)
                    } else if (session.startsWith("guest")) {
                        composer.V(694624735)
                        sessionValue = LocalizedStrings.text("Guest", "ضيف", "访客", "مهمان", "Misafir", composer)
                        composer.p(false)
                    } else if (session != "logged_out" && session != "not-initialized") {
                        composer.V(694631322)
                        composer.p(false)
                        // Unlike the other cases, `p(false)` is issued before the value is
                        // computed, because this case does no localized lookup.
                        sessionValue = R6.m_2.W(session, ":")
                    } else {
                        composer.V(694628735)
                        sessionValue = LocalizedStrings.text("Guest", "ضيف", "访客", "مهمان", "Misafir", composer)
                        composer.p(false)
                    }
                    composer.p(false)
                }
                // The session tile is emitted inside the row before `p(true)`, so both tiles share
                // the row and its Spacing.medium gap.
                StatTiles.StatTile(sessionLabel, sessionValue, c0.f0_2.a(), composer, 0)
                composer.p(true)
                // The feature cards and buttons come after the row closes, so each spans the full
                // width on its own.
                CommonComponents.FeatureCard(
                    androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                    OnboardingCards.firstCard,
                    composer,
                    54
                )
                CommonComponents.FeatureCard(
                    androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                    OnboardingCards.secondCard,
                    composer,
                    54
                )
                val guestLabel = LocalizedStrings.text(
                    "Continue as Guest",
                    "المتابعة كضيف",
                    "以访客继续",
                    "ادامه به\u200cعنوان مهمان",
                    "Misafir Olarak Devam Et",
                    composer
                )
                val guestModifier = androidx.compose.ui.platform.a_2.a(
                    androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                    "elteto.onboarding.guest"
                )
                // The guest button gets a tagged full-width modifier, while the email button below
                // gets full width with no tag.
                CommonComponents.PrimaryButton(guestLabel, first as () -> Unit, guestModifier, false, null, composer, 384, 24)
                val emailLabel = LocalizedStrings.text(
                    "I Already Have an Email Account",
                    "لدي حساب بريد إلكتروني بالفعل",
                    "我已有邮箱账户",
                    "من از قبل حساب ایمیل دارم",
                    "Zaten Bir E-posta Hesabım Var",
                    composer
                )
                CommonComponents.SecondaryButton(
                    384,
                    8,
                    androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                    emailLabel,
                    second as () -> Unit,
                    composer,
                    false
                )
                return Unit
            }

            // Branch 5 maps the error code in `first` to a localized message. A redeem button
            // calling `third` is added while there is no result and no load running.
            5 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val message = first as String
                // This constant is balanced by the `p(false)` after the `when`, and each case
                // balances its own inner `V`.
                composer.V(712727402)
                // Matching ignores case and surrounding whitespace. For example, " Invalid_Code\n"
                // becomes `invalid_code` and shows the invalid-code text, while an unknown code
                // such as `timeout` falls to the generic redeem failure.
                val errorText = when (
                    message.trim().lowercase()
                ) {
                    "empty" -> {
                        composer.V(-111110596)
                        val localized = LocalizedStrings.text(
                            "Please enter a promo code.",
                            "يرجى إدخال رمز ترويجي.",
                            "请输入兑换码。",
                            "لطفاً کد پرومو را وارد کنید.",
                            "Lütfen promo kodu girin.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "invalid_code" -> {
                        composer.V(-111102946)
                        val localized = LocalizedStrings.text(
                            "This promo code is invalid.",
                            "هذا الرمز الترويجي غير صالح.",
                            "兑换码无效。",
                            "این کد پرومو نامعتبر است.",
                            "Bu promo kodu geçersiz.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "already_redeemed" -> {
                        composer.V(-111086832)
                        val localized = LocalizedStrings.text(
                            "You have already used this promo code.",
                            "لقد استخدمت هذا الرمز الترويجي بالفعل.",
                            "您已使用过此兑换码。",
                            "این کد پرومو را قبلاً استفاده کرده‌اید.",
                            "Bu promo kodunu zaten kullandınız.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "quota_exhausted" -> {
                        composer.V(-111066908)
                        val localized = LocalizedStrings.text(
                            "This promo code is no longer available.",
                            "هذا الرمز الترويجي لم يعد متاحًا.",
                            "兑换码已被领完。",
                            "این کد پرومو دیگر در دسترس نیست.",
                            "Bu promo kodu artık kullanılamıyor.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "code_expired" -> {
                        composer.V(-111095218)
                        val localized = LocalizedStrings.text(
                            "This promo code has expired.",
                            "انتهت صلاحية هذا الرمز الترويجي.",
                            "兑换码已过期。",
                            "این کد پرومو منقضی شده است.",
                            "Bu promo kodunun süresi dolmuş.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "promo_status_load_failed" -> {
                        composer.V(-111057580)
                        val localized = LocalizedStrings.text(
                            "Unable to load promo status right now.",
                            "تعذر تحميل حالة الرمز الترويجي الآن.",
                            "当前无法加载促销状态。",
                            "در حال حاضر امکان بارگذاری وضعیت پرومو نیست.",
                            "Promo durumu şu anda yüklenemiyor.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    "rate_limited" -> {
                        composer.V(-111077482)
                        val localized = LocalizedStrings.text(
                            "Too many attempts. Please wait and try again.",
                            "محاولات كثيرة جدًا. انتظر ثم حاول مرة أخرى.",
                            "请求过于频繁，请稍后再试。",
                            "تلاش‌های زیاد. کمی صبر کنید و دوباره تلاش کنید.",
                            "Çok fazla deneme. Lütfen bekleyip tekrar deneyin.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }

                    else -> {
                        composer.V(-111048397)
                        val localized = LocalizedStrings.text(
                            "Unable to redeem this code right now. Please try again.",
                            "تعذر استرداد هذا الرمز الآن. يرجى المحاولة لاحقًا.",
                            "当前无法完成兑换，请稍后重试。",
                            "در حال حاضر امکان ردیم این کد نیست. دوباره تلاش کنید.",
                            "Bu kod şu anda kullanılamıyor. Lütfen tekrar deneyin.",
                            composer
                        )
                        composer.p(false)
                        localized
                    }
                }
                composer.p(false)
                // The error text uses the same typography field as the upgrade message in branch 3
                // but is drawn in Palette.danger.
                val errorStyle = (composer.k(r0.B1_2.a) as r0.A1_2).k
                r0.v1_2.b(
                    errorText, null, Palette.danger, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                    errorStyle, composer, 0, 0, 65530
                )
                val redeemState = second as RedeemState
                // The button is emitted only while the result is null and loading is false. Once
                // either changes, only the error line stays.
                if (redeemState.result == null && !redeemState.loading) {
                    val buttonContent = ScreenLambdaEmpty.buttonContent
                    // The button's content is the shared ScreenLambdaEmpty.buttonContent, and
                    // `third` is its callback.
                    r0.W_2.g(
                        third as () -> Unit,
                        null,
                        false,
                        null,
                        null,
                        null,
                        buttonContent,
                        composer,
                        805306368,
                        510
                    )
                }
                return Unit
            }

            // Branch 6 is a privacy check. It shows rows for IP, DNS leak, encryption and overall
            // status, and each value and color is chosen from a flag in the PrivacyCheckResult
            // held in `second`.
            6 -> {
                val scope = p1 as c0.v_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val title = LocalizedStrings.text(
                    "Privacy Check",
                    "فحص الخصوصية",
                    "隐私检查",
                    "بررسی حریم خصوصی",
                    "Gizlilik Kontrolü",
                    composer
                )
                val typography = r0.B1_2.a
                val titleStyle = (composer.k(typography) as r0.A1_2).g
                r0.v1_2.b(
                    title, null, Palette.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                    titleStyle, composer, 0, 0, 65530
                )
                val ipLabel = LocalizedStrings.text(
                    "IP Address",
                    "عنوان IP",
                    "IP 地址",
                    "آدرس IP",
                    "IP",
                    composer
                )
                val speedState = first as SpeedTestUiState
                // This is null when either ipInfo or its address is null, and both cases lead to
                // the fallback text below.
                val address = speedState.ipInfo?.address
                composer.V(-1823885064)
                val privacy = second as PrivacyCheckResult
                // A known address always wins; only without one does ipProtected choose between
                // Protected and Direct. The row's color still follows ipProtected, so an address
                // can appear in warning color.
                val ipValue = address ?: if (privacy.ipProtected) {
                    composer.V(-705815262)
                    val localized = LocalizedStrings.text(
                        "Protected",
                        "محمي",
                        "已保护",
                        "محافظت‌شده",
                        "Korunuyor",
                        composer
                    )
                    composer.p(false)
                    localized
                } else {
                    composer.V(-705708374)
                    val localized = LocalizedStrings.text(
                        "Direct",
                        "مباشر",
                        "直连",
                        "مستقیم",
                        "Doğrudan",
                        composer
                    )
                    composer.p(false)
                    localized
                }
                composer.p(false)
                SpeedTestScreen.PrivacyRow(
                    ipLabel,
                    ipValue,
                    app.update.P_2.b(),
                    if (privacy.ipProtected) Palette.success else Palette.warning,
                    composer,
                    0
                )
                // The details line is optional. When ipDetails returns null nothing is drawn, but
                // the surrounding `V`/`p(false)` pair is still issued.
                val ipDetails = SpeedTestScreen.ipDetails(
                    speedState.ipInfo,
                    composer
                )
                composer.V(-1823870078)
                if (ipDetails != null) {
                    val detailStyle = (composer.k(typography) as r0.A1_2).l
                    r0.v1_2.b(
                        ipDetails, null, Palette.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        detailStyle, composer, 0, 0, 65530
                    )
                }
                composer.p(false)
                val dnsLabel = LocalizedStrings.text(
                    "DNS Leak",
                    "تسرّب DNS",
                    "DNS 泄漏",
                    "نشت DNS",
                    "DNS Sızıntısı",
                    composer
                )
                // When DNS is unprotected the row uses Palette.textSecondary, not the warning
                // color the IP row uses.
                val dnsProtected = privacy.dnsProtected
                val dnsValue = if (dnsProtected) {
                    composer.V(-705034434)
                    val localized = LocalizedStrings.text(
                        "No leak",
                        "بدون تسرّب",
                        "无泄漏",
                        "بدون نشت",
                        "Sızıntı yok",
                        composer
                    )
                    composer.p(false)
                    localized
                } else {
                    composer.V(-704923144)
                    val localized = LocalizedStrings.text(
                        "System DNS",
                        "DNS النظام",
                        "系统 DNS",
                        "DNS سیستم",
                        "Sistem DNS",
                        composer
                    )
                    composer.p(false)
                    localized
                }
                // The icon vector is built on first use and cached
                var networkCheck = app.update.Z_2.a
                // Only the first use builds the vector; later uses take the object kept in
                // `app.update.Z_2.a`, which is shared by every instance of this class.
                if (networkCheck == null) {
                    // The path commands below are replayed in order into `pathBuilder` and fall
                    // into five runs, each ending in an `e()` call. Reordering or dropping a call
                    // changes the drawn shape.
                    val builder = T0.e_2("Outlined.NetworkCheck", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = T0.I_2.a
                    val fill = N0.T_2(N0.u_2.b)
                    val pathBuilder = T0.g(0)
                    pathBuilder.l(15.9f, 5.0f)
                    pathBuilder.g(
                        -0.17f,
                        0.0f,
                        -0.32f,
                        0.09f,
                        -0.41f,
                        0.23f
                    )
                    pathBuilder.k(
                        -0.07f,
                        0.15f
                    )
                    pathBuilder.k(
                        -5.18f,
                        11.65f
                    )
                    pathBuilder.g(
                        -0.16f,
                        0.29f,
                        -0.26f,
                        0.61f,
                        -0.26f,
                        0.96f
                    )
                    pathBuilder.g(
                        0.0f,
                        1.11f,
                        0.9f,
                        2.01f,
                        2.01f,
                        2.01f
                    )
                    pathBuilder.g(
                        0.96f,
                        0.0f,
                        1.77f,
                        -0.68f,
                        1.96f,
                        -1.59f
                    )
                    pathBuilder.k(
                        0.01f,
                        -0.03f
                    )
                    pathBuilder.j(
                        16.4f,
                        5.5f
                    )
                    pathBuilder.g(
                        0.0f,
                        -0.28f,
                        -0.22f,
                        -0.5f,
                        -0.5f,
                        -0.5f
                    )
                    pathBuilder.e()
                    pathBuilder.l(
                        1.0f,
                        9.0f
                    )
                    pathBuilder.k(
                        2.0f,
                        2.0f
                    )
                    pathBuilder.g(
                        2.88f,
                        -2.88f,
                        6.79f,
                        -4.08f,
                        10.53f,
                        -3.62f
                    )
                    pathBuilder.k(
                        1.19f,
                        -2.68f
                    )
                    pathBuilder.f(
                        9.89f,
                        3.84f,
                        4.74f,
                        5.27f,
                        1.0f,
                        9.0f
                    )
                    pathBuilder.e()
                    pathBuilder.l(
                        21.0f,
                        11.0f
                    )
                    pathBuilder.k(
                        2.0f,
                        -2.0f
                    )
                    pathBuilder.g(
                        -1.64f,
                        -1.64f,
                        -3.55f,
                        -2.82f,
                        -5.59f,
                        -3.57f
                    )
                    pathBuilder.k(
                        -0.53f,
                        2.82f
                    )
                    pathBuilder.g(
                        1.5f,
                        0.62f,
                        2.9f,
                        1.53f,
                        4.12f,
                        2.75f
                    )
                    pathBuilder.e()
                    pathBuilder.l(
                        17.0f,
                        15.0f
                    )
                    pathBuilder.k(
                        2.0f,
                        -2.0f
                    )
                    pathBuilder.g(
                        -0.8f,
                        -0.8f,
                        -1.7f,
                        -1.42f,
                        -2.66f,
                        -1.89f
                    )
                    pathBuilder.k(
                        -0.55f,
                        2.92f
                    )
                    pathBuilder.g(
                        0.42f,
                        0.27f,
                        0.83f,
                        0.59f,
                        1.21f,
                        0.97f
                    )
                    pathBuilder.e()
                    pathBuilder.l(
                        5.0f,
                        13.0f
                    )
                    pathBuilder.k(
                        2.0f,
                        2.0f
                    )
                    pathBuilder.g(
                        1.13f,
                        -1.13f,
                        2.56f,
                        -1.79f,
                        4.03f,
                        -2.0f
                    )
                    pathBuilder.k(
                        1.28f,
                        -2.88f
                    )
                    pathBuilder.g(
                        -2.63f,
                        -0.08f,
                        -5.3f,
                        0.87f,
                        -7.31f,
                        2.88f
                    )
                    pathBuilder.e()
                    // All recorded commands are added with a single fill before the vector is
                    // built and stored for reuse.
                    T0.e_2.a(builder, pathBuilder.u, fill)
                    networkCheck = builder.b()
                    app.update.Z_2.a = networkCheck
                }
                SpeedTestScreen.PrivacyRow(
                    dnsLabel,
                    dnsValue,
                    networkCheck,
                    if (dnsProtected) Palette.success else Palette.textSecondary,
                    composer,
                    0
                )
                val encryptionLabel = LocalizedStrings.text(
                    "Encryption",
                    "التشفير",
                    "加密",
                    "رمزگذاری",
                    "Şifreleme",
                    composer
                )
                val encrypted = privacy.encrypted
                // When encrypted, the label is the cipher's localized name, or "Enabled" when the
                // cipher is null or encryptionName returns null. When not encrypted, it is "Off"
                // whatever the cipher is.
                val encryptionValue = if (encrypted) {
                    composer.V(-704476713)
                    // `third` is cast only on the encrypted path, so a wrong type in `third` fails
                    // only when `encrypted` is true.
                    val cipher = (third as ConnectionDetails).cipher
                    composer.V(-1823839044)
                    val cipherName = if (cipher != null) {
                        LocalizedStrings.encryptionName(
                            cipher,
                            composer
                        )
                    } else {
                        null
                    }
                    composer.p(false)
                    val localized = cipherName
                        ?: LocalizedStrings.text("Enabled", "مفعّل", "已启用", "فعال", "Etkin", composer)
                    composer.p(false)
                    localized
                } else {
                    composer.V(-704297657)
                    val localized = LocalizedStrings.text(
                        "Off",
                        "غير مفعّل",
                        "未启用",
                        "فعال نیست",
                        "Kapalı",
                        composer
                    )
                    composer.p(false)
                    localized
                }
                SpeedTestScreen.PrivacyRow(
                    encryptionLabel,
                    encryptionValue,
                    k4.m0_2.b(),
                    if (encrypted) Palette.success else Palette.textSecondary,
                    composer,
                    0
                )
                val statusLabel = LocalizedStrings.text(
                    "Status",
                    "الحالة",
                    "状态",
                    "وضعیت",
                    "Durum",
                    composer
                )
                // status() is called here for the text and again below for the color. Both `when`
                // blocks map ordinals 0, 1 and 2 the same way: protected, partial and exposed.
                val status = privacy.status()
                composer.V(1932751079)
                // Any ordinal above 2 throws in this mapping, and also in the color mapping below,
                // so a new status value needs a case in both.
                val statusValue = when (status.ordinal) {
                    0 -> {
                        composer.V(-858094285)
                        val localized = LocalizedStrings.text(
                            "Protected",
                            "محمي",
                            "已保护",
                            "محافظت‌شده",
                            "Korunuyor",
                            composer
                        )
                        composer.p(false)
                        localized
                    }
                    1 -> {
                        composer.V(-858090989)
                        val localized = LocalizedStrings.text(
                            "Partial",
                            "جزئي",
                            "部分保护",
                            "نیمه‌محافظت‌شده",
                            "Kısmi",
                            composer
                        )
                        composer.p(false)
                        localized
                    }
                    2 -> {
                        composer.V(-858087702)
                        val localized = LocalizedStrings.text(
                            "Exposed",
                            "مكشوف",
                            "暴露",
                            "افشا شده",
                            "Açık",
                            composer
                        )
                        composer.p(false)
                        localized
                    }
                    else -> throw com.google.android.gms.internal.measurement.A2_2.s(
                        -858095601,
                        composer,
                        false
                    )
                }
                composer.p(false)
                val statusIcon = app.update.P_2.b()
                // Ordinal 0 maps to success, 1 to warning and 2 to danger, in step with the text
                // chosen above.
                val statusColor = when (privacy.status().ordinal) {
                    0 -> Palette.success
                    1 -> Palette.warning
                    2 -> Palette.danger
                    else -> throw NoWhenBranchMatchedException()
                }
                SpeedTestScreen.PrivacyRow(
                    statusLabel,
                    statusValue,
                    statusIcon,
                    statusColor,
                    composer,
                    0
                )
                return Unit
            }

            // Branch 7 forwards to ServerListUi.CountryList: `first` is cast to the item list, and
            // `second` and `third` are passed as callbacks.
            7 -> {
                val scope = p1 as d0.b_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val onRefresh = third as (Any?) -> Unit
                ServerListUi.CountryList(
                    first as List<*>,
                    second as (Any?) -> Unit,
                    onRefresh,
                    composer,
                    0
                )
                return Unit
            }

            else -> {
                // The default arm handles branch 8, which the ListViewModel constructor sets, and
                // any other unmatched value. It draws an auto-select card whose border reflects
                // whether auto-selection is on.
                val scope = p1 as d0.b_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                    return Unit
                }
                val rowModifier = androidx.compose.ui.platform.a_2.a(
                    androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                    "elteto.servers.auto_select"
                )
                composer.V(-113433504)
                val viewModel = first as ListViewModel
                val viewModelChanged = composer.h(viewModel)
                val onClick = third as () -> Unit
                // Both the view model and the callback are checked, because the action captures
                // both. `or` runs both checks on every call.
                val invalid = viewModelChanged or composer.f(onClick)
                var remembered = composer.L()
                if (invalid || remembered === empty) {
                    // The action captures the view model and the callback; the 2 is passed through
                    // to ServerListAction unchanged.
                    remembered = ServerListAction(viewModel, onClick, 2)
                    composer.f0(remembered)
                }
                val onAutoSelect = remembered as () -> Unit
                composer.p(false)
                val clickableModifier = androidx.compose.foundation.a_2.f(null, onAutoSelect, rowModifier, false, 7)
                // The corner radius is fixed at 16 for this card.
                val shape = h0.e_2.a(16)
                val cardColor = ServerListUi.cardColor
                val state = second as u0.V_2
                // The border is chosen on each call from autoSelected in the current
                // ServerListState: selectedBorder when it is true, defaultBorder otherwise. The
                // inner content is a ServerRowContent built from the same value and 9.
                r0.n1_2.a(
                    clickableModifier,
                    shape,
                    cardColor,
                    0L,
                    0.0f,
                    0.0f,
                    Borders.stroke(
                        1,
                        if ((state.value as ServerListState).autoSelected) ServerListUi.selectedBorder else ServerListUi.defaultBorder
                    ),
                    C0.k.b(-265007766, ServerRowContent(state, 9), composer),
                    composer,
                    12583296,
                    56
                )
                return Unit
            }
        }
    }
}
