/*
 * Draws three Jetpack Compose layouts from one function object: a direct Premium checkout panel, a
 * summary row with an icon and three lines of text, and a user ID card the user can tap to copy.
 * Each public constructor fixes kind to 0, 1 or 2 and stores its arguments in the shared payload,
 * flag, primaryText, title and secondaryText fields. What each field holds depends on kind. invoke
 * switches on kind and hands kind 1 to renderSummaryRow. The checkout panel reads a
 * CheckoutUiState to decide which hints, option buttons, status text, link-copy button and
 * card-management button appear, and sends clicks to the lambdas given at construction.
 */
package app.session2

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.main.UiComponents
import app.model.DirectCheckoutOption
import app.model.DirectCheckoutPlan
import app.model.PlanTexts
import app.theme.AppColors

/**
 * The primary constructor is private, so only the three typed secondary constructors below can
 * create instances, and kind is therefore 0, 1 or 2. The fields are untyped and are cast back
 * inside invoke and renderSummaryRow. If a delegation changes the argument order, those casts fail
 * with ClassCastException at composition time, not at construction. Because the class implements
 * (Any?, Any?) -> Any?, an instance can be passed wherever a two-argument function is expected;
 * the arguments are the composer and the changed bits.
 */
class PaymentCheckoutContent private constructor(
    val kind: Int,
    val payload: Any?,
    val flag: Boolean,
    val primaryText: Any?,
    val title: Any?,
    val secondaryText: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Kind 0, the checkout panel. payload holds state, primaryText holds onManageSubscription,
     * title holds onRetry and secondaryText holds onSelectOption. flag is read only as one of the
     * alternative conditions that show the manage-card button.
     */
    constructor(
        onSelectOption: Function2<*, *, *>,
        state: CheckoutUiState,
        onManageSubscription: Function0<*>,
        onRetry: Function0<*>,
        flag: Boolean,
    ) : this(0, state, flag, onManageSubscription, onRetry, onSelectOption)

    /**
     * Kind 1, the summary row drawn by renderSummaryRow. payload is the icon, primaryText is the
     * detail line, title is the header text and secondaryText is the subtitle. flag picks which of
     * two icons follows the subtitle.
     */
    constructor(
        icon: T0.f_2,
        detail: String,
        title: String,
        subtitle: String,
        flag: Boolean,
    ) : this(1, icon, flag, detail, title, subtitle)

    /**
     * Kind 2, the user ID card. payload is the Context, and flag is isGuest, which picks the guest
     * or the regular hint. primaryText is copyText, title is copiedMessage and secondaryText is
     * displayText. The tappable chip shows displayText, while copyText is what the copy action
     * receives and what the box at the bottom shows.
     */
    constructor(
        isGuest: Boolean,
        context: Context,
        copyText: String,
        copiedMessage: String,
        displayText: String,
    ) : this(2, context, isGuest, copyText, copiedMessage, displayText)

    /**
     * Draws the kind 1 layout and always returns Unit. The outer row holds the icon badge and a
     * text column. The column holds a header row and then the detail text. The header row has the
     * title on the left and a trailing row with the subtitle and a flag-dependent accent icon. The
     * casts of payload, title, secondaryText and primaryText only match instances made by the kind
     * 1 constructor.
     */
    private fun renderSummaryRow(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as u0.o_2
        // Bitmask example: changedArg 2 gives 2 and 3 == 2, so if composer.C() also returns true,
        // only composer.Q() runs and nothing is emitted. changedArg 3 or 0 fails the first test,
        // and the whole row is built.
        if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            val modifier = G0.l_2.a
            val fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
            // The same 12f value goes both to the outer row modifier and to the spacing between
            // the badge and the text column, so changing it moves both.
            val spacing = 12f
            val rowModifier = androidx.compose.foundation.layout.b_2.i(fullWidth, 0.0f, spacing, 1)
            val rowSpacing = c0.f_2(spacing)
            val centerVertically = G0.b_2.E
            val rowPolicy = c0.d0_2.b(rowSpacing, centerVertically, composer, 54)
            // composer.P is captured before composer.Z(). The later composer.L() != rowHash test
            // compares against this captured value, so the read must stay ahead of the node
            // set-up.
            val rowHash = composer.P
            val rowLocals = composer.m()
            val rowMaterialized = G0.a_2.c(rowModifier, composer)
            val nodeFactory = f1.j_2.b
            // Each composer.Z() in this function is paired with one of the four composer.p(true)
            // calls at the end. The four nodes are the outer row, the column, the header row and
            // the trailing row, and they are closed innermost first. A new nested layout needs its
            // own Z and p(true) pair in the same nesting order. When composer.O is true, the node
            // comes from nodeFactory; otherwise composer.i0() runs.
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            val setMeasurePolicy = f1.j_2.f
            // Every node here applies its values in one fixed order: measure policy, locals, the
            // hash, then the materialized modifier. The hash is set only when composer.O is true
            // or the stored value differs. The column, header and trailing nodes repeat this order
            // with their own values.
            u0.d_2.W(setMeasurePolicy, rowPolicy, composer)
            val setLocals = f1.j_2.e
            u0.d_2.W(setLocals, rowLocals, composer)
            val setHash = f1.j_2.g
            if (composer.O || composer.L() != rowHash) {
                X.L_2.p(rowHash, composer, rowHash, setHash)
            }
            val setModifier = f1.j_2.d
            u0.d_2.W(setModifier, rowMaterialized, composer)
            // The badge is taken directly from payload, which the kind 1 constructor types as
            // T0.f_2. It is the first child of the outer row, ahead of the text column.
            IconBadges.iconBadge(payload as T0.f_2, 0L, 0L, composer, 0, 6)
            val weighted = c0.f0_2.a()
            val columnPolicy = c0.s_2.a(c0.f_2(3f), G0.b_2.G, composer, 6)
            val columnHash = composer.P
            val columnLocals = composer.m()
            val columnMaterialized = G0.a_2.c(weighted, composer)
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
            u0.d_2.W(setLocals, columnLocals, composer)
            if (composer.O || composer.L() != columnHash) {
                X.L_2.p(columnHash, composer, columnHash, setHash)
            }
            u0.d_2.W(setModifier, columnMaterialized, composer)
            // The header row is full width and arranged with c0.i_2.e. Its two children are the
            // title text and the trailing row, in that order.
            val headerModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
            val headerPolicy = c0.d0_2.b(c0.i_2.e, centerVertically, composer, 54)
            val headerHash = composer.P
            val headerLocals = composer.m()
            val headerMaterialized = G0.a_2.c(headerModifier, composer)
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            u0.d_2.W(setMeasurePolicy, headerPolicy, composer)
            u0.d_2.W(setLocals, headerLocals, composer)
            if (composer.O || composer.L() != headerHash) {
                X.L_2.p(headerHash, composer, headerHash, setHash)
            }
            u0.d_2.W(setModifier, headerMaterialized, composer)
            val typography = r0.B1_2.a
            // titleStyle starts from the typography's k entry, and t1.k.x is its only non-default
            // override. The checkout branch builds its emphasized lines the same way with t1.k.y.
            val titleStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).k, 0L, 0L, t1.k.x, null, 0L, 0L, null, 16777211)
            val textPrimary = AppColors.textPrimary
            // title holds a String only for kinds 1 and 2. In kind 0 it holds onRetry, so this
            // cast would fail if this path ran for a checkout instance.
            r0.v1_2.b(title as String, null, textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
            val trailingPolicy = c0.d0_2.b(c0.f_2(8f), centerVertically, composer, 54)
            val trailingHash = composer.P
            val trailingLocals = composer.m()
            val trailingMaterialized = G0.a_2.c(modifier, composer)
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            u0.d_2.W(setMeasurePolicy, trailingPolicy, composer)
            u0.d_2.W(setLocals, trailingLocals, composer)
            if (composer.O || composer.L() != trailingHash) {
                X.L_2.p(trailingHash, composer, trailingHash, setHash)
            }
            u0.d_2.W(setModifier, trailingMaterialized, composer)
            val subtitleStyle = (composer.k(typography) as r0.A1_2).o
            val textSecondary = AppColors.textSecondary
            // secondaryText is the subtitle here. It is drawn in textSecondary with the same
            // argument pattern as the detail line further down.
            r0.v1_2.b(secondaryText as String, null, textSecondary, 0L, null, 0L, null, null, 0L, 2, false, 1, 0, subtitleStyle, composer, 0, 3120, 55290)
            // flag true selects app.update.W_2.b() and false selects app.update.T_2.a(). Either
            // icon is drawn at size 18f in the accent color, right after the subtitle inside the
            // trailing row.
            val icon = if (flag) app.update.W_2.b() else app.update.T_2.a()
            val accent = AppColors.accent
            r0.S_2.a(icon, null, androidx.compose.foundation.layout.c_2.k(modifier, 18f), accent, composer, 432, 0)
            // These two p(true) calls close the trailing row and then the header row, so the
            // detail text that follows sits directly in the column, under the header.
            composer.p(true)
            composer.p(true)
            val detailStyle = (composer.k(typography) as r0.A1_2).o
            // primaryText is the detail line. It uses the same accent color as the trailing icon,
            // so both change together when AppColors.accent does.
            r0.v1_2.b(primaryText as String, null, accent, 0L, null, 0L, null, null, 0L, 2, false, 1, 0, detailStyle, composer, 0, 3120, 55290)
            // These close the column and then the outer row, matching the first two composer.Z()
            // calls of this function.
            composer.p(true)
            composer.p(true)
        }
        return Unit
    }

    /**
     * Entry point for every kind; it always returns Unit. empty is compared by identity with
     * values read through composer.L() to decide whether a click action or effect must be built
     * anew and handed to composer.f0. modifier is the base every layout here starts from. Kinds 0
     * and 2 build their layouts inline, kind 1 goes to renderSummaryRow, and any other kind value
     * falls into the user ID branch.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val empty = u0.l_2.a
        val modifier = G0.l_2.a
        when (kind) {
            0 -> {
                val composer = composerArg as u0.o_2
                // This is the same test as in renderSummaryRow, inverted. Building runs unless
                // changedArg and 3 equals 2 and composer.C() is true. In that case control falls
                // through to composer.Q() at the end of this branch.
                if (((changedArg as Number).toInt() and 3) != 2 || !composer.C()) {
                    // Panel padding is 14f and 12f, and children are spaced 10f apart. Every
                    // heading, hint, option button, status line and action button in this branch
                    // is a child of this one column, so conditional items shift everything below
                    // them.
                    val paddedModifier = androidx.compose.foundation.layout.b_2.h(modifier, 14f, 12f)
                    val columnPolicy = c0.s_2.a(c0.f_2(10f), G0.b_2.G, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = G0.a_2.c(paddedModifier, composer)
                    val nodeFactory = f1.j_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(f1.j_2.f, columnPolicy, composer)
                    u0.d_2.W(f1.j_2.e, columnLocals, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != columnHash) {
                        X.L_2.p(columnHash, composer, columnHash, setHash)
                    }
                    u0.d_2.W(f1.j_2.d, columnMaterialized, composer)
                    // Localization.text takes the English string, four more variants and the
                    // composer. Every fixed message in this file uses that same five-variant
                    // shape.
                    val heading = Localization.text(
                        "Secure Premium checkout",
                        "\u062f\u0641\u0639 Premium \u0627\u0644\u0622\u0645\u0646",
                        "\u5b89\u5168\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                        "\u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0645\u0646 Premium",
                        "G\u00fcvenli Premium \u00f6demesi",
                        composer,
                    )
                    val typography = r0.B1_2.a
                    val headingStyle = (composer.k(typography) as r0.A1_2).i
                    val textPrimary = AppColors.textPrimary
                    r0.v1_2.b(heading, null, textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, headingStyle, composer, 0, 0, 65530)
                    // Each composer.V call is closed by a composer.p(false) on every path that
                    // opens it, innermost first. The past-due block opens a second pair and closes
                    // it as soon as the message string exists, before the text is drawn. Adding a
                    // branch means keeping those pairs balanced.
                    composer.V(-2062653471)
                    val state = payload as CheckoutUiState
                    // isPastDue is captured once because it is read again much later, as one of
                    // the alternative conditions for showing the manage-card button.
                    val isPastDue = state.isCardPastDue
                    if (isPastDue) {
                        composer.V(2030330676)
                        val message = Localization.text(
                            "Card renewal failed. Please update your payment method.",
                            "\u0641\u0634\u0644 \u062a\u062c\u062f\u064a\u062f \u0627\u0644\u0628\u0637\u0627\u0642\u0629. \u064a\u0631\u062c\u0649 \u062a\u062d\u062f\u064a\u062b \u0637\u0631\u064a\u0642\u0629 \u0627\u0644\u062f\u0641\u0639.",
                            "\u7eed\u8d39\u5931\u8d25\uff0c\u8bf7\u66f4\u65b0\u4ed8\u6b3e\u65b9\u5f0f\u3002",
                            "\u062a\u0645\u062f\u06cc\u062f \u06a9\u0627\u0631\u062a \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f. \u0644\u0637\u0641\u0627\u064b \u0631\u0648\u0634 \u067e\u0631\u062f\u0627\u062e\u062a \u0631\u0627 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u0646\u06cc\u062f.",
                            "Kart yenilemesi ba\u015far\u0131s\u0131z oldu. L\u00fctfen \u00f6deme y\u00f6nteminizi g\u00fcncelleyin.",
                            composer,
                        )
                        composer.p(false)
                        val messageStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).l, 0L, 0L, t1.k.y, null, 0L, 0L, null, 16777211)
                        // The past-due text is drawn in textPrimary with a style from typography.l
                        // plus t1.k.y, so it stands out from the textSecondary hints. Its modifier
                        // carries a fixed tag string.
                        r0.v1_2.b(message, androidx.compose.ui.platform.a_2.a(modifier, "elteto.direct.card.past_due"), textPrimary, 0L,
                            null, 0L, null, null, 0L, 0, false, 0, 0, messageStyle, composer, 48, 0, 65528)
                    }
                    composer.p(false)
                    composer.V(-2062640781)
                    // The VPN hint depends only on state.showVpnHint. It does not depend on status
                    // or on any decline.
                    if (state.showVpnHint) {
                        composer.V(-2119910542)
                        val hint = Localization.text(
                            "If your payment is declined, disconnect the VPN and try again.",
                            "\u0625\u0630\u0627 \u0631\u064f\u0641\u0636 \u0627\u0644\u062f\u0641\u0639\u060c \u0641\u0627\u0641\u0635\u0644 VPN \u062b\u0645 \u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                            "\u5982\u4ed8\u6b3e\u88ab\u62d2\uff0c\u53ef\u5148\u65ad\u5f00 VPN \u518d\u8bd5\u3002",
                            "\u0627\u06af\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u0631\u062f \u0634\u062f\u060c \u0627\u0628\u062a\u062f\u0627 VPN \u0631\u0627 \u0642\u0637\u0639 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                            "\u00d6deme reddedilirse VPN ba\u011flant\u0131s\u0131n\u0131 kesip tekrar deneyin.",
                            composer,
                        )
                        composer.p(false)
                        val hintStyle = (composer.k(typography) as r0.A1_2).l
                        r0.v1_2.b(hint, androidx.compose.ui.platform.a_2.a(modifier, "elteto.direct.pay.vpn_hint"), AppColors.textSecondary, 0L,
                            null, 0L, null, null, 0L, 0, false, 0, 0, hintStyle, composer, 48, 0, 65528)
                    }
                    composer.p(false)
                    composer.V(-2062629487)
                    // isLoadingPlans also disables every option button below. Options are still
                    // drawn from state.plans while loading, so stale prices remain visible but
                    // cannot be chosen.
                    val isLoadingPlans = state.isLoadingPlans
                    if (isLoadingPlans) {
                        val loading = Localization.text(
                            "Loading current prices\u2026",
                            "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0623\u0633\u0639\u0627\u0631\u2026",
                            "\u6b63\u5728\u52a0\u8f7d\u6700\u65b0\u4ef7\u683c\u2026",
                            "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0642\u06cc\u0645\u062a\u200c\u0647\u0627\u2026",
                            "G\u00fcncel fiyatlar y\u00fckleniyor\u2026",
                            composer,
                        )
                        val loadingStyle = (composer.k(typography) as r0.A1_2).l
                        r0.v1_2.b(loading, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, loadingStyle, composer, 0, 0,
                            65530)
                    }
                    composer.p(false)
                    // language picks the option label patterns through Localization.select. Plan
                    // titles, subtitles and features use a separate language tag computed further
                    // down from the same LocalLanguage value.
                    val language = composer.k(Localization.LocalLanguage) as AppLanguage
                    val plans = state.plans
                    // Flattens plans into (plan, option) pairs, in plan order and then option
                    // order. For example, plans A[a1, a2] and B[b1] give A-a1, A-a2, B-b1. A plan
                    // with no options adds nothing.
                    val planOptions = ArrayList<Pair<DirectCheckoutPlan, DirectCheckoutOption>>()
                    for (plan in plans) {
                        planOptions.addAll(plan.options.map { Pair(plan, it) })
                    }
                    // The same hasCardSubscription value goes to every
                    // DirectCheckoutRules.isOptionAvailable call. One rule therefore drives both
                    // preselection and the enabled state of each button.
                    val hasCardSubscription = state.hasCardSubscription
                    // Preselect the first available option, preferring featured plans.
                    val selected = planOptions.firstOrNull { (plan, option) ->
                        plan.isFeatured && DirectCheckoutRules.isOptionAvailable(hasCardSubscription, option)
                    } ?: planOptions.firstOrNull { (_, option) ->
                        DirectCheckoutRules.isOptionAvailable(hasCardSubscription, option)
                    }
                    // Selection example from the pairs above: if only B is featured and b1 is
                    // available, b1 is selected even though a1 comes first. If no featured option
                    // is available, the first available pair wins. If none is available, selected
                    // is null and no item is marked.
                    val items = ArrayList<CheckoutOptionItem>(planOptions.size)
                    for ((plan, option) in planOptions) {
                        val planId = plan.id
                        val optionId = option.id
                        val price = option.price
                        val label: String
                        // The label depends on the option id first. alipay_30_day and
                        // card_subscription have fixed patterns with one price slot. Any other id
                        // uses the generic card pattern, with a period built from interval and
                        // intervalCount.
                        if (optionId == "alipay_30_day") {
                            // String.format here takes no Locale, so numbers are formatted with
                            // the JVM default locale, not with language. price fills the single
                            // %s.
                            label = String.format(
                                Localization.select(
                                    language,
                                    "Alipay \u00b7 %s/30 days \u00b7 no auto-renewal",
                                    "Alipay \u00b7 %s/30 \u064a\u0648\u0645\u064b\u0627 \u00b7 \u062f\u0648\u0646 \u062a\u062c\u062f\u064a\u062f \u062a\u0644\u0642\u0627\u0626\u064a",
                                    "\u652f\u4ed8\u5b9d \u00b7 %s/30 \u5929 \u00b7 \u4e0d\u81ea\u52a8\u7eed\u8d39",
                                    "Alipay \u00b7 %s/\u06f3\u06f0 \u0631\u0648\u0632 \u00b7 \u0628\u062f\u0648\u0646 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631",
                                    "Alipay \u00b7 %s/30 g\u00fcn \u00b7 otomatik yenileme yok",
                                ),
                                price,
                            )
                        } else if (optionId == "card_subscription") {
                            label = String.format(
                                Localization.select(
                                    language,
                                    "Card \u00b7 %s/month \u00b7 auto-renews",
                                    "\u0628\u0637\u0627\u0642\u0629 \u00b7 %s/\u0634\u0647\u0631\u064a\u064b\u0627 \u00b7 \u062a\u062c\u062f\u064a\u062f \u062a\u0644\u0642\u0627\u0626\u064a",
                                    "\u94f6\u884c\u5361 \u00b7 %s/\u6708 \u00b7 \u81ea\u52a8\u7eed\u8d39",
                                    "\u06a9\u0627\u0631\u062a \u00b7 %s/\u0645\u0627\u0647 \u00b7 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631",
                                    "Kart \u00b7 %s/ay \u00b7 otomatik yenilenir",
                                ),
                                price,
                            )
                        } else {
                            // This pattern has two %s slots: price first, then the period text
                            // chosen below.
                            val pattern = Localization.select(
                                language,
                                "Card \u00b7 %s \u00b7 %s \u00b7 auto-renews",
                                "\u0628\u0637\u0627\u0642\u0629 \u00b7 %s \u00b7 %s \u00b7 \u062a\u062c\u062f\u064a\u062f \u062a\u0644\u0642\u0627\u0626\u064a",
                                "\u94f6\u884c\u5361 \u00b7 %s \u00b7 %s \u00b7 \u81ea\u52a8\u7eed\u8ba2",
                                "\u06a9\u0627\u0631\u062a \u00b7 %s \u00b7 %s \u00b7 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631",
                                "Kart \u00b7 %s \u00b7 %s \u00b7 otomatik yenilenir",
                            )
                            val interval = option.interval
                            // Only the exact string year counts as yearly. Any other interval
                            // value gets the month wording.
                            val isYearly = interval == "year"
                            val intervalCount = option.intervalCount
                            val period: String
                            // Worked example: interval year, intervalCount 2 and price 20 give the
                            // English period every 2 years and the label Card · 20 · every 2 years
                            // · auto-renews. Interval month with count 1 gives every month, and
                            // count 3 gives every 3 months.
                            if (isYearly && intervalCount == 1) {
                                period = Localization.select(language, "every year", "\u0633\u0646\u0648\u064a\u064b\u0627", "\u6bcf\u5e74",
                                    "\u0633\u0627\u0644\u0627\u0646\u0647", "her y\u0131l")
                            } else if (interval == "year") {
                                // intervalCount fills a %d slot, so it has to be an integer type
                                // for String.format to accept it.
                                period = String.format(
                                    Localization.select(language, "every %d years",
                                        "\u0643\u0644 %d \u0633\u0646\u0648\u0627\u062a", "\u6bcf %d \u5e74",
                                        "\u0647\u0631 %d \u0633\u0627\u0644", "%d y\u0131lda bir"),
                                    intervalCount,
                                )
                            } else if (intervalCount == 1) {
                                period = Localization.select(language, "every month", "\u0634\u0647\u0631\u064a\u064b\u0627",
                                    "\u6bcf\u6708", "\u0645\u0627\u0647\u0627\u0646\u0647", "her ay")
                            } else {
                                period = String.format(
                                    Localization.select(language, "every %d months",
                                        "\u0643\u0644 %d \u0623\u0634\u0647\u0631", "\u6bcf %d \u4e2a\u6708",
                                        "\u0647\u0631 %d \u0645\u0627\u0647", "%d ayda bir"),
                                    intervalCount,
                                )
                            }
                            label = String.format(pattern, price, period)
                        }
                        // A match needs the same plan id and an equal option. Only one item is
                        // marked, unless two plans share an id and hold equal options.
                        val isSelected = selected != null && selected.first.id == plan.id && selected.second == option
                        // Unavailable options are still added as items, so they still get a
                        // button. isAvailable only feeds that button's enabled flag.
                        val isAvailable = DirectCheckoutRules.isOptionAvailable(hasCardSubscription, option)
                        items.add(CheckoutOptionItem(planId, option, label, isSelected, isAvailable))
                    }
                    // Only a featured plan with at least one option counts. When none exists,
                    // every option, selected or not, is drawn as a secondary button.
                    val hasFeaturedPlan = plans.any { it.isFeatured && it.options.isNotEmpty() }
                    val appLanguage = composer.k(Localization.LocalLanguage) as AppLanguage
                    val languageTag: String
                    // For SYSTEM, the tag comes from the first locale of the Configuration read
                    // through composer.k. Any other language goes through Localization.locale. The
                    // tag is what PlanTexts.localize receives for titles, subtitles and features.
                    if (appLanguage == AppLanguage.SYSTEM) {
                        languageTag = (composer.k(AndroidCompositionLocals_androidKt.a) as Configuration).locales.get(0)
                            .toLanguageTag()
                    } else {
                        languageTag = Localization.locale(appLanguage).toLanguageTag()
                    }
                    composer.V(-2062598123)
                    // A plan is shown only if some item carries its id, which drops plans without
                    // options. Display order follows state.plans.
                    val visiblePlans = plans.filter { plan -> items.any { it.planId == plan.id } }
                    // isBusy and isCheckingStatus are read once here and gate the option buttons,
                    // the Retry and status-check buttons, and the manage-card button.
                    val isBusy = state.isBusy
                    val isCheckingStatus = state.isCheckingStatus
                    for (plan in visiblePlans) {
                        // Each plan begins with its localized title in a style from typography.k
                        // with t1.k.y. The subtitle follows only when it is not blank after
                        // localization.
                        val planTitle = PlanTexts.localize(plan.title, languageTag, plan.titleTranslations)
                        val planTitleStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).k, 0L, 0L, t1.k.y, null, 0L, 0L, null, 16777211)
                        r0.v1_2.b(planTitle, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, planTitleStyle, composer, 0, 0,
                            65530)
                        val planSubtitle = PlanTexts.localize(plan.subtitle, languageTag, plan.subtitleTranslations)
                        composer.V(-2062586803)
                        if (!planSubtitle.isBlank()) {
                            val subtitleStyle = (composer.k(typography) as r0.A1_2).l
                            r0.v1_2.b(planSubtitle, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, subtitleStyle, composer, 0,
                                0, 65530)
                        }
                        composer.p(false)
                        composer.V(-2062577562)
                        // Only the feature key unlimited_traffic maps to text, and unknown keys
                        // are skipped without output. distinct() below keeps a key listed twice
                        // from appearing twice.
                        val features = ArrayList<String>()
                        for (key in plan.features) {
                            val feature: String?
                            if (key == "unlimited_traffic") {
                                // The translation map is keyed by language tag, and the English
                                // text is also passed as the first argument to localize.
                                feature = PlanTexts.localize(
                                    "Unlimited traffic",
                                    languageTag,
                                    mapOf(
                                        "en" to "Unlimited traffic",
                                        "zh-Hans" to "\u65e0\u9650\u6d41\u91cf",
                                        "zh-Hant" to "\u7121\u9650\u6d41\u91cf",
                                        "ar" to "\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f\u0629",
                                        "tr" to "S\u0131n\u0131rs\u0131z trafik",
                                        "fa" to "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f",
                                        "ja" to "\u7121\u5236\u9650\u306e\u901a\u4fe1\u91cf",
                                        "ko" to "\ubb34\uc81c\ud55c \ud2b8\ub798\ud53d",
                                        "es" to "Tr\u00e1fico ilimitado",
                                    ),
                                )
                            } else {
                                feature = null
                            }
                            if (feature != null) {
                                features.add(feature)
                            }
                        }
                        for (feature in features.distinct()) {
                            val featureStyle = (composer.k(typography) as r0.A1_2).l
                            r0.v1_2.b(feature, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, featureStyle, composer, 0,
                                0, 65530)
                        }
                        composer.p(false)
                        composer.V(-2062569183)
                        // Items are filtered again per plan, which keeps the order of plan.options
                        // within each plan.
                        val planItems = items.filter { it.planId == plan.id }
                        for (item in planItems) {
                            // A button is enabled only when the option is available and none of
                            // loading, busy, checking status or starting checkout is set. Any one
                            // of those flags disables every option button at once.
                            val enabled = item.isAvailable && !isLoadingPlans && !isBusy && !isCheckingStatus && !state.isStartingCheckout
                            val buttonModifier = androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.d(modifier,
                                1.0f), "elteto.direct.pay.option." + item.option.id)
                            val label = item.label
                            // In kind 0, secondaryText holds onSelectOption. The cast repeats for
                            // each item but yields the same lambda every time.
                            val onSelectOption = secondaryText as Function2<*, *, *>
                            // Unselected options become primary buttons when a featured plan
                            // exists. The selected option, and every option when no plan is
                            // featured, becomes a secondary button padded with
                            // DirectCheckoutRules.selectedOptionPadding. The two branches build
                            // SelectOptionAction with last argument 1 and 0 respectively.
                            if (!item.isSelected && hasFeaturedPlan) {
                                composer.V(-1190720259)
                                composer.V(-38406383)
                                // The action is rebuilt when composer.f flags onSelectOption, when
                                // composer.h flags item, or when composer.L() returns empty.
                                // Otherwise the stored instance is reused and passed as the
                                // button's click handler.
                                val changed = composer.f(onSelectOption) or composer.h(item)
                                var action = composer.L()
                                if (changed || action === empty) {
                                    action = SelectOptionAction(onSelectOption, item, 1)
                                    composer.f0(action)
                                }
                                val onClick = action as Function0<*>
                                composer.p(false)
                                UiComponents.primaryButton(0, 0, buttonModifier, label, onClick, composer, enabled)
                                composer.p(false)
                            } else {
                                composer.V(-1191125553)
                                val selectedPadding = DirectCheckoutRules.selectedOptionPadding
                                composer.V(-38419599)
                                val changed = composer.f(onSelectOption) or composer.h(item)
                                var action = composer.L()
                                if (changed || action === empty) {
                                    action = SelectOptionAction(onSelectOption, item, 0)
                                    composer.f0(action)
                                }
                                val onClick = action as Function0<*>
                                composer.p(false)
                                UiComponents.secondaryButton(label, onClick, buttonModifier, enabled, selectedPadding, composer, 24576, 0)
                                composer.p(false)
                            }
                        }
                        composer.p(false)
                    }
                    composer.p(false)
                    composer.V(-2062524160)
                    // status is optional. When it is null, no status message and no Retry or
                    // status-check button appear.
                    val status = state.status
                    if (status != null) {
                        composer.V(-592605548)
                        val message: String
                        // Messages are picked by status.ordinal, not by name, so this table
                        // follows the declaration order of CheckoutStatus. Inserting or moving a
                        // constant shifts every message after it. Ordinals above 15 reach the
                        // throw at the end.
                        when (status.ordinal) {
                            0 -> {
                                composer.V(-1753072478)
                                message = Localization.text("Sign in to continue checkout.",
                                    "\u0633\u062c\u0651\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0627\u0644\u062f\u0641\u0639.",
                                    "\u767b\u5f55\u540e\u7ee7\u7eed\u652f\u4ed8\u3002",
                                    "\u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.",
                                    "\u00d6demeye devam etmek i\u00e7in giri\u015f yap\u0131n.", composer)
                                composer.p(false)
                            }
                            1 -> {
                                composer.V(-1753065804)
                                message = Localization.text("Preparing secure checkout\u2026",
                                    "\u062c\u0627\u0631\u064d \u062a\u062c\u0647\u064a\u0632 \u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0622\u0645\u0646\u2026",
                                    "\u6b63\u5728\u51c6\u5907\u5b89\u5168\u652f\u4ed8\u2026",
                                    "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0645\u0646\u2026",
                                    "G\u00fcvenli \u00f6deme haz\u0131rlan\u0131yor\u2026", composer)
                                composer.p(false)
                            }
                            2 -> {
                                composer.V(-1753059550)
                                message = Localization.text("Sign in with a verified email before purchasing.",
                                    "\u0633\u062c\u0651\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0628\u0628\u0631\u064a\u062f \u0645\u0648\u062b\u0651\u0642 \u0642\u0628\u0644 \u0627\u0644\u0634\u0631\u0627\u0621.",
                                    "\u8d2d\u4e70\u524d\u8bf7\u767b\u5f55\u5e76\u5b8c\u6210\u90ae\u7bb1\u9a8c\u8bc1\u3002",
                                    "\u067e\u06cc\u0634 \u0627\u0632 \u062e\u0631\u06cc\u062f \u0628\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0623\u06cc\u06cc\u062f\u0634\u062f\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.",
                                    "Sat\u0131n almadan \u00f6nce do\u011frulanm\u0131\u015f e-posta ile giri\u015f yap\u0131n.",
                                    composer)
                                composer.p(false)
                            }
                            3 -> {
                                composer.V(-1753050664)
                                message = Localization.text("Another paid access period is active. Wait for expiry or manage the existing card subscription.",
                                    "\u062a\u0648\u062c\u062f \u0641\u062a\u0631\u0629 \u0645\u062f\u0641\u0648\u0639\u0629 \u0623\u062e\u0631\u0649 \u0646\u0634\u0637\u0629. \u0627\u0646\u062a\u0638\u0631 \u0627\u0646\u062a\u0647\u0627\u0621\u0647\u0627 \u0623\u0648 \u0623\u062f\u0631 \u0627\u0634\u062a\u0631\u0627\u0643 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u0627\u0644\u062d\u0627\u0644\u064a.",
                                    "\u5df2\u6709\u53e6\u4e00\u79cd\u4ed8\u8d39\u6743\u76ca\u751f\u6548\uff0c\u8bf7\u7b49\u5f85\u5230\u671f\u6216\u7ba1\u7406\u73b0\u6709\u94f6\u884c\u5361\u8ba2\u9605\u3002",
                                    "\u06cc\u06a9 \u062f\u0648\u0631\u0647 \u067e\u0631\u062f\u0627\u062e\u062a\u06cc \u062f\u06cc\u06af\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a\u061b \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0622\u0646 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f \u06cc\u0627 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a \u0631\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u06a9\u0646\u06cc\u062f.",
                                    "Ba\u015fka bir \u00fccretli d\u00f6nem aktif; s\u00fcresinin dolmas\u0131n\u0131 bekleyin veya mevcut kart aboneli\u011fini y\u00f6netin.",
                                    composer)
                                composer.p(false)
                            }
                            4 -> {
                                composer.V(-1753036029)
                                message = Localization.text("Checkout is temporarily unavailable. Please try again.",
                                    "\u0627\u0644\u062f\u0641\u0639 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d \u0645\u0624\u0642\u062a\u064b\u0627. \u064a\u064f\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                                    "\u7ed3\u8d26\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002",
                                    "\u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                    "\u00d6deme ge\u00e7ici olarak kullan\u0131lam\u0131yor. L\u00fctfen tekrar deneyin.",
                                    composer)
                                composer.p(false)
                            }
                            5 -> {
                                composer.V(-1753026365)
                                message = Localization.text("Payment is processing. Premium appears only after backend confirmation.",
                                    "\u0627\u0644\u062f\u0641\u0639 \u0642\u064a\u062f \u0627\u0644\u0645\u0639\u0627\u0644\u062c\u0629 \u0648\u0644\u0646 \u064a\u0638\u0647\u0631 Premium \u0625\u0644\u0627 \u0628\u0639\u062f \u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062e\u0627\u062f\u0645.",
                                    "\u652f\u4ed8\u5904\u7406\u4e2d\uff1b\u53ea\u6709\u540e\u7aef\u786e\u8ba4\u540e\u624d\u4f1a\u663e\u793a\u9ad8\u7ea7\u6743\u76ca\u3002",
                                    "\u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0627\u0633\u062a \u0648 Premium \u0641\u0642\u0637 \u067e\u0633 \u0627\u0632 \u062a\u0623\u06cc\u06cc\u062f \u0633\u0631\u0648\u0631 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                                    "\u00d6deme i\u015fleniyor; Premium yaln\u0131zca sunucu onay\u0131ndan sonra g\u00f6r\u00fcn\u00fcr.",
                                    composer)
                                composer.p(false)
                            }
                            6 -> {
                                composer.V(-1753014771)
                                message = Localization.text("Premium payment confirmed.",
                                    "\u062a\u0645 \u062a\u0623\u0643\u064a\u062f \u062f\u0641\u0639 Premium.",
                                    "\u9ad8\u7ea7\u5957\u9910\u4ed8\u6b3e\u5df2\u786e\u8ba4\u3002",
                                    "\u067e\u0631\u062f\u0627\u062e\u062a Premium \u062a\u0623\u06cc\u06cc\u062f \u0634\u062f.",
                                    "Premium \u00f6demesi onayland\u0131.", composer)
                                composer.p(false)
                            }
                            7 -> {
                                composer.V(-1753008631)
                                message = Localization.text("No manageable card subscription was found.",
                                    "\u0644\u0645 \u064a\u064f\u0639\u062b\u0631 \u0639\u0644\u0649 \u0627\u0634\u062a\u0631\u0627\u0643 \u0628\u0637\u0627\u0642\u0629 \u064a\u0645\u0643\u0646 \u0625\u062f\u0627\u0631\u062a\u0647.",
                                    "\u672a\u627e\u5230\u53ef\u7ba1\u7406\u7684\u94f6\u884c\u5361\u8ba2\u9605\u3002",
                                    "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a \u0642\u0627\u0628\u0644 \u0645\u062f\u06cc\u0631\u06cc\u062a\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.",
                                    "Y\u00f6netilebilir kart aboneli\u011fi bulunamad\u0131.", composer)
                                composer.p(false)
                            }
                            8 -> {
                                composer.V(-1753000669)
                                message = Localization.text("The checkout link was rejected. Refresh and try again.",
                                    "\u062a\u0645 \u0631\u0641\u0636 \u0631\u0627\u0628\u0637 \u0627\u0644\u062f\u0641\u0639. \u062d\u062f\u0651\u062b \u0627\u0644\u0635\u0641\u062d\u0629 \u0648\u062d\u0627\u0648\u0644 \u0645\u062c\u062f\u062f\u064b\u0627.",
                                    "\u7ed3\u8d26\u94fe\u63a5\u672a\u901a\u8fc7\u5b89\u5168\u6821\u9a8c\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5\u3002",
                                    "\u067e\u06cc\u0648\u0646\u062f \u067e\u0631\u062f\u0627\u062e\u062a \u0631\u062f \u0634\u062f\u061b \u062a\u0627\u0632\u0647\u200c\u0633\u0627\u0632\u06cc \u06a9\u0631\u062f\u0647 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                    "\u00d6deme ba\u011flant\u0131s\u0131 reddedildi; yenileyip tekrar deneyin.",
                                    composer)
                                composer.p(false)
                            }
                            9 -> {
                                composer.V(-1752990915)
                                message = Localization.text("This option is no longer available. Plans were refreshed; choose another option.",
                                    "\u0644\u0645 \u064a\u0639\u062f \u0647\u0630\u0627 \u0627\u0644\u062e\u064a\u0627\u0631 \u0645\u062a\u0627\u062d\u064b\u0627. \u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0627\u0644\u0628\u0627\u0642\u0627\u062a\u061b \u0627\u062e\u062a\u0631 \u062e\u064a\u0627\u0631\u064b\u0627 \u0622\u062e\u0631.",
                                    "\u8be5\u8d2d\u4e70\u9009\u9879\u5df2\u4e0d\u53ef\u7528\uff0c\u5957\u9910\u5df2\u5237\u65b0\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u9009\u9879\u3002",
                                    "\u0627\u06cc\u0646 \u06af\u0632\u06cc\u0646\u0647 \u062f\u06cc\u06af\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0637\u0631\u062d\u200c\u0647\u0627 \u062a\u0627\u0632\u0647\u200c\u0633\u0627\u0632\u06cc \u0634\u062f\u0646\u062f\u061b \u06af\u0632\u06cc\u0646\u0647 \u062f\u06cc\u06af\u0631\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.",
                                    "Bu se\u00e7enek art\u0131k mevcut de\u011fil. Planlar yenilendi; ba\u015fka bir se\u00e7enek se\u00e7in.",
                                    composer)
                                composer.p(false)
                            }
                            10 -> {
                                composer.V(-1752978109)
                                message = Localization.text("You already have an active or pending card subscription, so a second one cannot be created.",
                                    "\u0644\u062f\u064a\u0643 \u0628\u0627\u0644\u0641\u0639\u0644 \u0627\u0634\u062a\u0631\u0627\u0643 \u0628\u0637\u0627\u0642\u0629 \u0646\u0634\u0637 \u0623\u0648 \u0642\u064a\u062f \u0627\u0644\u0645\u0639\u0627\u0644\u062c\u0629\u060c \u0644\u0630\u0627 \u0644\u0627 \u064a\u0645\u0643\u0646 \u0625\u0646\u0634\u0627\u0621 \u0627\u0634\u062a\u0631\u0627\u0643 \u062b\u0627\u0646\u064d.",
                                    "\u4f60\u5df2\u6709\u751f\u6548\u4e2d\u6216\u5904\u7406\u4e2d\u7684\u94f6\u884c\u5361\u8ba2\u9605\uff0c\u4e0d\u80fd\u518d\u521b\u5efa\u7b2c\u4e8c\u4efd\u8ba2\u9605\u3002",
                                    "\u0634\u0645\u0627 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a \u0641\u0639\u0627\u0644 \u06cc\u0627 \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u062f\u0627\u0631\u06cc\u062f \u0648 \u0627\u0634\u062a\u0631\u0627\u06a9 \u062f\u0648\u0645 \u0633\u0627\u062e\u062a\u0647 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.",
                                    "Zaten etkin veya bekleyen bir kart aboneli\u011finiz var; ikinci bir abonelik olu\u015fturulamaz.",
                                    composer)
                                composer.p(false)
                            }
                            11 -> {
                                composer.V(-1752921216)
                                message = Localization.text("Couldn't load plans right now. Please try again.",
                                    "\u062a\u0639\u0630\u0651\u0631 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u0627\u0642\u0627\u062a \u0627\u0644\u0622\u0646. \u064a\u064f\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                                    "\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\u5957\u9910\uff0c\u8bf7\u91cd\u8bd5\u3002",
                                    "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0628\u0627\u0631\u06af\u06cc\u0631\u06cc \u0637\u0631\u062d\u200c\u0647\u0627 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                    "Planlar \u015fu anda y\u00fcklenemedi. L\u00fctfen tekrar deneyin.", composer)
                                composer.p(false)
                            }
                            12 -> {
                                composer.V(-1752964166)
                                message = Localization.text("Payment was not completed. You can choose a plan again.",
                                    "\u0644\u0645 \u064a\u0643\u062a\u0645\u0644 \u0627\u0644\u062f\u0641\u0639. \u064a\u0645\u0643\u0646\u0643 \u0627\u062e\u062a\u064a\u0627\u0631 \u0628\u0627\u0642\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                                    "\u672a\u5b8c\u6210\u4ed8\u6b3e\uff0c\u53ef\u91cd\u65b0\u9009\u62e9\u5957\u9910\u3002",
                                    "\u067e\u0631\u062f\u0627\u062e\u062a \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f. \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0637\u0631\u062d\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.",
                                    "\u00d6deme tamamlanmad\u0131. Yeniden bir plan se\u00e7ebilirsiniz.", composer)
                                composer.p(false)
                            }
                            13 -> {
                                composer.V(-1752954433)
                                message = Localization.text("Couldn't open a browser. Copy the payment link and open it in another browser.",
                                    "\u062a\u0639\u0630\u0651\u0631 \u0641\u062a\u062d \u0627\u0644\u0645\u062a\u0635\u0641\u062d. \u0627\u0646\u0633\u062e \u0631\u0627\u0628\u0637 \u0627\u0644\u062f\u0641\u0639 \u0648\u0627\u0641\u062a\u062d\u0647 \u0641\u064a \u0645\u062a\u0635\u0641\u062d \u0622\u062e\u0631.",
                                    "\u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668\u3002\u53ef\u590d\u5236\u4ed8\u6b3e\u94fe\u63a5\uff0c\u5230\u5176\u4ed6\u6d4f\u89c8\u5668\u4e2d\u6253\u5f00\u3002",
                                    "\u0645\u0631\u0648\u0631\u06af\u0631 \u0628\u0627\u0632 \u0646\u0634\u062f. \u067e\u06cc\u0648\u0646\u062f \u067e\u0631\u062f\u0627\u062e\u062a \u0631\u0627 \u06a9\u067e\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0631 \u0645\u0631\u0648\u0631\u06af\u0631 \u062f\u06cc\u06af\u0631\u06cc \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f.",
                                    "Taray\u0131c\u0131 a\u00e7\u0131lamad\u0131. \u00d6deme ba\u011flant\u0131s\u0131n\u0131 kopyalay\u0131p ba\u015fka bir taray\u0131c\u0131da a\u00e7\u0131n.",
                                    composer)
                                composer.p(false)
                            }
                            14 -> {
                                composer.V(-1752940685)
                                message = Localization.text("Network unavailable. Check your connection and try again.",
                                    "\u0627\u0644\u0634\u0628\u0643\u0629 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d\u0629. \u062a\u062d\u0642\u0651\u0642 \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0648\u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                                    "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002",
                                    "\u0634\u0628\u06a9\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0627\u062a\u0635\u0627\u0644 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                    "A\u011f kullan\u0131lam\u0131yor. Ba\u011flant\u0131n\u0131z\u0131 kontrol edip tekrar deneyin.",
                                    composer)
                                composer.p(false)
                            }
                            15 -> {
                                composer.V(-1752930541)
                                message = Localization.text("Too many attempts. Please try again later.",
                                    "\u0645\u062d\u0627\u0648\u0644\u0627\u062a \u0643\u062b\u064a\u0631\u0629 \u062c\u062f\u064b\u0627. \u064a\u064f\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0644\u0627\u062d\u0642\u064b\u0627.",
                                    "\u64cd\u4f5c\u592a\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
                                    "\u062a\u0644\u0627\u0634\u200c\u0647\u0627\u06cc \u0632\u06cc\u0627\u062f\u06cc \u0627\u0646\u062c\u0627\u0645 \u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                    "\u00c7ok fazla deneme yap\u0131ld\u0131. L\u00fctfen daha sonra tekrar deneyin.",
                                    composer)
                                composer.p(false)
                            }
                            else -> throw com.google.android.gms.internal.measurement.A2_2.s(-1753069642, composer, false)
                        }
                        composer.p(false)
                        val messageStyle = (composer.k(typography) as r0.A1_2).l
                        r0.v1_2.b(message, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, messageStyle, composer, 0, 0,
                            65530)
                        // In kind 0, title holds onRetry. It backs both the Retry button and the
                        // Check payment status button.
                        val onRetry = title as Function0<*>
                        // The five transient statuses get a Retry button, enabled when not busy.
                        // PROCESSING gets Check payment status, enabled when no status check is
                        // running. Every other status shows only its message.
                        if (status != CheckoutStatus.TEMPORARILY_UNAVAILABLE && status != CheckoutStatus.BROWSER_UNAVAILABLE
                            && status != CheckoutStatus.PLANS_UNAVAILABLE && status != CheckoutStatus.NETWORK_UNAVAILABLE
                            && status != CheckoutStatus.RATE_LIMITED) {
                            if (status == CheckoutStatus.PROCESSING) {
                                composer.V(710066144)
                                val checkLabel = Localization.text("Check payment status",
                                    "\u062a\u062d\u0642\u0642 \u0645\u0646 \u062d\u0627\u0644\u0629 \u0627\u0644\u062f\u0641\u0639",
                                    "\u68c0\u67e5\u652f\u4ed8\u72b6\u6001",
                                    "\u0628\u0631\u0631\u0633\u06cc \u0648\u0636\u0639\u06cc\u062a \u067e\u0631\u062f\u0627\u062e\u062a",
                                    "\u00d6deme durumunu kontrol et", composer)
                                UiComponents.primaryButton(384, 0, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), checkLabel, onRetry,
                                    composer, !isCheckingStatus)
                                composer.p(false)
                            } else {
                                // This is an empty V and p pair for statuses without a button, so
                                // each path of this if opens exactly one pair.
                                composer.V(710622563)
                                composer.p(false)
                            }
                        } else {
                            composer.V(709639088)
                            val retryLabel = Localization.text("Retry",
                                "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629",
                                "\u91cd\u8bd5", "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647",
                                "Tekrar deneyin", composer)
                            UiComponents.primaryButton(384, 0, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), retryLabel, onRetry, composer,
                                !isBusy)
                            composer.p(false)
                        }
                    }
                    composer.p(false)
                    composer.V(-2062468165)
                    // The copy-link section appears only while state.paymentLink is non-null.
                    val paymentLink = state.paymentLink
                    if (paymentLink != null) {
                        // This Context is read through composer.k rather than passed to the
                        // constructor. It is one of the inputs that cause the copy action to be
                        // rebuilt.
                        val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
                        composer.V(1448627943)
                        val copiedMessage = Localization.text("Payment link copied. Open it in a browser.",
                            "\u062a\u0645 \u0646\u0633\u062e \u0631\u0627\u0628\u0637 \u0627\u0644\u062f\u0641\u0639. \u0627\u0641\u062a\u062d\u0647 \u0641\u064a \u0645\u062a\u0635\u0641\u062d.",
                            "\u5df2\u590d\u5236\u4ed8\u6b3e\u94fe\u63a5\uff0c\u8bf7\u5728\u6d4f\u89c8\u5668\u4e2d\u6253\u5f00\u3002",
                            "\u067e\u06cc\u0648\u0646\u062f \u067e\u0631\u062f\u0627\u062e\u062a \u06a9\u067e\u06cc \u0634\u062f. \u0622\u0646 \u0631\u0627 \u062f\u0631 \u0645\u0631\u0648\u0631\u06af\u0631 \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f.",
                            "\u00d6deme ba\u011flant\u0131s\u0131 kopyaland\u0131. Bir taray\u0131c\u0131da a\u00e7\u0131n.",
                            composer)
                        composer.p(false)
                        composer.V(-1501087964)
                        // A new f0.c_2 is made only when composer.L() returns empty. Nothing else
                        // is checked, so later passes reuse the stored requester.
                        var rememberedRequester = composer.L()
                        if (rememberedRequester === empty) {
                            rememberedRequester = f0.c_2()
                            composer.f0(rememberedRequester)
                        }
                        val requester = rememberedRequester as f0.c_2
                        composer.p(false)
                        composer.V(-1501085596)
                        val requesterChanged = composer.h(requester)
                        var rememberedEffect = composer.L()
                        // The effect is rebuilt only when the requester changes or nothing is
                        // stored. It receives the same requester that the copy button's modifier
                        // carries.
                        if (requesterChanged || rememberedEffect === empty) {
                            rememberedEffect = BringIntoViewEffect(requester, null)
                            composer.f0(rememberedEffect)
                        }
                        val scrollEffect = rememberedEffect as Function2<*, *, *>
                        composer.p(false)
                        // Scrolls the copy button into view whenever a new link appears.
                        u0.d_2.g(scrollEffect, paymentLink, composer)
                        composer.V(-344842617)
                        val copyLabel = Localization.text("Copy payment link",
                            "\u0646\u0633\u062e \u0631\u0627\u0628\u0637 \u0627\u0644\u062f\u0641\u0639",
                            "\u590d\u5236\u4ed8\u6b3e\u94fe\u63a5",
                            "\u06a9\u067e\u06cc \u067e\u06cc\u0648\u0646\u062f \u067e\u0631\u062f\u0627\u062e\u062a",
                            "\u00d6deme ba\u011flant\u0131s\u0131n\u0131 kopyala", composer)
                        composer.p(false)
                        composer.V(-1501080211)
                        // The copy action is rebuilt when the context, the link or the copied
                        // message changes, so a new link is never copied from an old action.
                        // CopyTextAction gets last argument 0 here and 1 in the user ID card.
                        val copyChanged = composer.h(context) or composer.f(paymentLink) or composer.f(copiedMessage)
                        var copyAction = composer.L()
                        if (copyChanged || copyAction === empty) {
                            copyAction = CopyTextAction(context, paymentLink, copiedMessage, 0)
                            composer.f0(copyAction)
                        }
                        val onCopy = copyAction as Function0<*>
                        composer.p(false)
                        // The modifier chain applies full width, then the requester, then a fixed
                        // tag string. That same requester instance is the one passed to the effect
                        // above.
                        UiComponents.primaryButton(0, 8,
                            androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.relocation.a_2.a(androidx.compose.foundation.layout.c_2.d(modifier,
                                1.0f), requester), "elteto.direct.pay.copy_link"), copyLabel, onCopy, composer, false)
                    }
                    composer.p(false)
                    composer.V(-2062440634)
                    // Manage card shows when canManageCard holds and status is not
                    // PORTAL_UNAVAILABLE, plus at least one of these: the constructor's flag, an
                    // existing card subscription, a past-due card, or status PAYMENT_OVERLAP. A
                    // null status passes the first status test and fails the second.
                    if (state.canManageCard && status != CheckoutStatus.PORTAL_UNAVAILABLE
                        && (flag || hasCardSubscription || isPastDue || status == CheckoutStatus.PAYMENT_OVERLAP)) {
                        val manageLabel = Localization.text("Manage card subscription",
                            "\u0625\u062f\u0627\u0631\u0629 \u0627\u0634\u062a\u0631\u0627\u0643 \u0627\u0644\u0628\u0637\u0627\u0642\u0629",
                            "\u7ba1\u7406\u94f6\u884c\u5361\u8ba2\u9605",
                            "\u0645\u062f\u06cc\u0631\u06cc\u062a \u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a",
                            "Kart aboneli\u011fini y\u00f6net", composer)
                        val manageModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        val enabled = !isBusy && !isCheckingStatus
                        // In kind 0, primaryText holds onManageSubscription. The button is enabled
                        // only when the panel is neither busy nor checking status.
                        UiComponents.primaryButton(384, 0, manageModifier, manageLabel, primaryText as Function0<*>, composer, enabled)
                    }
                    composer.p(false)
                    // Closes the column opened by the single composer.Z() of this branch. The
                    // return that follows skips the composer.Q() call below.
                    composer.p(true)
                    return Unit
                }
                composer.Q()
                return Unit
            }
            // Kind 1 is delegated whole, including its own changedArg test.
            1 -> return renderSummaryRow(composerArg, changedArg)
            else -> {
                // Kind 2, and any kind value other than 0 or 1, draws the user ID card.
                val composer = composerArg as u0.o_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Card padding is 18f and 16f, and children are 14f apart. spacing is reused
                    // below as the corner value for both the chip shape and the bottom box.
                    val paddedModifier = androidx.compose.foundation.layout.b_2.h(modifier, 18f, 16f)
                    val spacing = 14f
                    val columnPolicy = c0.s_2.a(c0.f_2(spacing), G0.b_2.G, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = G0.a_2.c(paddedModifier, composer)
                    val nodeFactory = f1.j_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    val setMeasurePolicy = f1.j_2.f
                    u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
                    val setLocals = f1.j_2.e
                    u0.d_2.W(setLocals, columnLocals, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != columnHash) {
                        X.L_2.p(columnHash, composer, columnHash, setHash)
                    }
                    val setModifier = f1.j_2.d
                    u0.d_2.W(setModifier, columnMaterialized, composer)
                    val headerModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    // The header row is full width, arranged with c0.i_2.e and aligned with
                    // G0.b_2.D. Its children are the label row and, after that row closes, the
                    // copy chip.
                    val headerPolicy = c0.d0_2.b(c0.i_2.e, G0.b_2.D, composer, 54)
                    val headerHash = composer.P
                    val headerLocals = composer.m()
                    val headerMaterialized = G0.a_2.c(headerModifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, headerPolicy, composer)
                    u0.d_2.W(setLocals, headerLocals, composer)
                    if (composer.O || composer.L() != headerHash) {
                        X.L_2.p(headerHash, composer, headerHash, setHash)
                    }
                    u0.d_2.W(setModifier, headerMaterialized, composer)
                    // The label row takes c0.f0_2.a() as its modifier and holds the icon badge and
                    // the User ID label 12f apart.
                    val labelRowModifier = c0.f0_2.a()
                    val labelRowPolicy = c0.d0_2.b(c0.f_2(12f), G0.b_2.E, composer, 54)
                    val labelRowHash = composer.P
                    val labelRowLocals = composer.m()
                    val labelRowMaterialized = G0.a_2.c(labelRowModifier, composer)
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    u0.d_2.W(setMeasurePolicy, labelRowPolicy, composer)
                    u0.d_2.W(setLocals, labelRowLocals, composer)
                    if (composer.O || composer.L() != labelRowHash) {
                        X.L_2.p(labelRowHash, composer, labelRowHash, setHash)
                    }
                    u0.d_2.W(setModifier, labelRowMaterialized, composer)
                    val icon = io.sentry.config.a_2.b()
                    val brand = AppColors.brand
                    // The badge uses brand and brand with 0.12f through N0.u_2.b. The chip
                    // background and border below pass brand with 0.14f and 0.24f the same way.
                    IconBadges.iconBadge(icon, brand, N0.u_2.b(0.12f, brand), composer, 0, 0)
                    val label = Localization.text("User ID",
                        "\u0645\u0639\u0631\u0651\u0641 \u0627\u0644\u0645\u0633\u062a\u062e\u062f\u0645",
                        "\u7528\u6237 ID", "\u0634\u0646\u0627\u0633\u0647 \u06a9\u0627\u0631\u0628\u0631",
                        "Kullan\u0131c\u0131 Kimli\u011fi", composer)
                    val typography = r0.B1_2.a
                    val labelStyle = (composer.k(typography) as r0.A1_2).g
                    r0.v1_2.b(label, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, labelStyle, composer, 0, 0, 65530)
                    // Closes the label row. The header row stays open, so the chip below becomes
                    // its second child.
                    composer.p(true)
                    composer.V(-1645171704)
                    val context = payload as Context
                    // Rebuild test for the copy action: context, copyText and copiedMessage are
                    // each checked and combined with or, so a change in any one of them rebuilds
                    // the action.
                    val contextChanged = composer.h(context)
                    val copyText = primaryText as String
                    val copyTextChanged = contextChanged or composer.f(copyText)
                    val copiedMessage = title as String
                    val changed = copyTextChanged or composer.f(copiedMessage)
                    var copyAction = composer.L()
                    if (changed || copyAction === empty) {
                        copyAction = CopyTextAction(context, copyText, copiedMessage, 1)
                        composer.f0(copyAction)
                    }
                    val onCopy = copyAction as Function0<*>
                    composer.p(false)
                    val shape = h0.e_2.a(spacing)
                    val chipBackground = N0.u_2.b(0.14f, brand)
                    val chipBorder = app.update.H5_2.a(1f, N0.u_2.b(0.24f, brand))
                    val displayText = secondaryText as String
                    // The chip calls onCopy when tapped and shows displayText through
                    // UserIdContent variant 0. Its content goes through C0.k.b with a fixed key
                    // and the composer.
                    r0.n1_2.b(onCopy, null, false, shape, chipBackground, 0L, 0.0f, chipBorder, null,
                        C0.k.b(-1834642835, UserIdContent(displayText, 0), composer), composer, 0, 742)
                    // Closes the header row. The hint and the bottom box are direct children of
                    // the card column.
                    composer.p(true)
                    val hint: String
                    // flag is isGuest here. It chooses between the guest-account hint and the
                    // regular hint; only the text differs.
                    if (flag) {
                        composer.V(-1323508916)
                        hint = Localization.text("Share this ID with support so they can locate your guest account.",
                            "\u0634\u0627\u0631\u0643 \u0647\u0630\u0627 \u0627\u0644\u0645\u0639\u0631\u0651\u0641 \u0645\u0639 \u0627\u0644\u062f\u0639\u0645 \u0644\u064a\u062a\u0645\u0643\u0646\u0648\u0627 \u0645\u0646 \u0627\u0644\u0639\u062b\u0648\u0631 \u0639\u0644\u0649 \u062d\u0633\u0627\u0628 \u0627\u0644\u0636\u064a\u0641 \u0627\u0644\u062e\u0627\u0635 \u0628\u0643.",
                            "\u8054\u7cfb\u5ba2\u670d\u65f6\u53ef\u63d0\u4f9b\u6b64 ID\uff0c\u7528\u4e8e\u5b9a\u4f4d\u4f60\u7684\u8bbf\u5ba2\u8d26\u6237\u3002",
                            "\u0627\u06cc\u0646 \u0634\u0646\u0627\u0633\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0628\u0641\u0631\u0633\u062a\u06cc\u062f \u062a\u0627 \u0628\u062a\u0648\u0627\u0646\u0646\u062f \u062d\u0633\u0627\u0628 \u0645\u0647\u0645\u0627\u0646 \u0634\u0645\u0627 \u0631\u0627 \u067e\u06cc\u062f\u0627 \u06a9\u0646\u0646\u062f.",
                            "Destek ekibinin misafir hesab\u0131n\u0131z\u0131 bulabilmesi i\u00e7in bu kimli\u011fi payla\u015f\u0131n.",
                            composer)
                        composer.p(false)
                    } else {
                        composer.V(-1322987248)
                        hint = Localization.text("Share this ID with support so they can locate your account.",
                            "\u0634\u0627\u0631\u0643 \u0647\u0630\u0627 \u0627\u0644\u0645\u0639\u0631\u0651\u0641 \u0645\u0639 \u0627\u0644\u062f\u0639\u0645 \u0644\u064a\u062a\u0645\u0643\u0646\u0648\u0627 \u0645\u0646 \u0627\u0644\u0639\u062b\u0648\u0631 \u0639\u0644\u0649 \u062d\u0633\u0627\u0628\u0643.",
                            "\u8054\u7cfb\u5ba2\u670d\u65f6\u53ef\u63d0\u4f9b\u6b64 ID\uff0c\u7528\u4e8e\u5b9a\u4f4d\u4f60\u7684\u8d26\u6237\u3002",
                            "\u0627\u06cc\u0646 \u0634\u0646\u0627\u0633\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0628\u0641\u0631\u0633\u062a\u06cc\u062f \u062a\u0627 \u0628\u062a\u0648\u0627\u0646\u0646\u062f \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0631\u0627 \u067e\u06cc\u062f\u0627 \u06a9\u0646\u0646\u062f.",
                            "Destek ekibinin hesab\u0131n\u0131z\u0131 bulabilmesi i\u00e7in bu kimli\u011fi payla\u015f\u0131n.",
                            composer)
                        composer.p(false)
                    }
                    val hintStyle = (composer.k(typography) as r0.A1_2).k
                    r0.v1_2.b(hint, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, hintStyle, composer, 0, 0, 65530)
                    // The bottom box is full width, uses the surface color with 0.28f, and shows
                    // copyText through UserIdContent variant 1. The copied value is therefore
                    // visible even when displayText differs from it.
                    r0.n1_2.a(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), h0.e_2.a(spacing),
                        N0.u_2.b(0.28f, AppColors.surface), 0L, 0.0f, 0.0f, null,
                        C0.k.b(1254888129, UserIdContent(copyText, 1), composer), composer, 12582918, 120)
                    // Closes the card column, which was opened by the first of the three
                    // composer.Z() calls in this branch.
                    composer.p(true)
                }
                // Both the path that only calls composer.Q() and the full build path return Unit.
                return Unit
            }
        }
    }
}
