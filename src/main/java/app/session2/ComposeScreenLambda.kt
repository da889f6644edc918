/*
 * Renders one of six Compose bodies, chosen by kind, from five untyped slots (state and first
 * through fourth) that each branch casts to its own types: a confirm button, a diagnostic-logs
 * section, a route-retry panel, a network notice, a four-way account-state switch and a
 * full-screen welcome-gift page. Every body starts with the same guard on the changed flags and
 * composer.C(); if the guard does not skip, it emits its layout nodes through a fixed sequence of
 * composer calls. Values that must survive between passes (the click handler, the window effect
 * and the semantics blocks) are read with composer.L(). They are built and stored with
 * composer.f0() only when L() returns the empty sentinel or composer.h() reports that their key
 * changed. The slots mean different things for each kind, so a caller that pairs a kind with the
 * wrong argument types gets a ClassCastException from the first failing cast.
 */
package app.session2

import android.content.Context
import android.view.View
import android.view.ViewParent
import android.view.Window
import androidx.compose.foundation.layout.FillElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import components.ModifierButton
import components.SizeFormatter
import effects.WindowAction
import java.util.Locale
import app.model.WelcomeGift
import theme.AppColors

/**
 * A two-argument function object that holds five untyped values and a kind selector. Every field
 * is a val and is read only inside invoke, and what state and first through fourth mean depends
 * entirely on kind.
 */
class ComposeScreenLambda(
    val state: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * Both arguments arrive as Any? and are cast at once, so a wrong composer or flags type throws
     * before anything is emitted. The method returns Unit and acts only through composer calls and
     * the callbacks it passes to buttons.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerRaw: Any?, changedRaw: Any?): Unit {
        // Sentinel compared by identity with values from composer.L(): when a stored value is this
        // object, nothing has been stored yet, so the cached object is created and stored with f0.
        val empty = u0.l_2.a
        val modifierCompanion = G0.l_2.a
        val composer = composerRaw as u0.o_2
        // changedRaw may be any Number, and only its Int value is used. Each branch tests the low
        // two bits: bits = 6 gives 6 and 3 = 2, so the branch can skip, while bits = 5 gives 1 and
        // the branch always renders.
        val bits = (changedRaw as Number).toInt()
        when (kind) {
            0 -> {
                // When the low two bits equal 2 and composer.C() returns true, the branch only
                // calls composer.Q() and emits nothing. Because && short-circuits, composer.C() is
                // not called at all when the bits differ.
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Every V key in this method is a distinct integer, and each V call is closed
                    // by a later p(false) in the same branch; here the pair brackets the
                    // cached-handler lookup.
                    composer.V(125523842)
                    val owner = state as AccountOwner
                    // A true result from composer.h(owner), or a first pass where L() returns the
                    // sentinel, builds a new BoostActivationServerDto. Otherwise the stored one is
                    // reused, so it keeps the four state objects it captured when owner last
                    // changed, even if the slots now hold others.
                    val ownerChanged = composer.h(owner)
                    var handler = composer.L()
                    if (ownerChanged || handler === empty) {
                        val fourthState = fourth as u0.V_2<*>
                        val firstState = first as u0.V_2<*>
                        val secondState = second as u0.V_2<*>
                        val thirdState = third as u0.V_2<*>
                        // Arguments go in as owner, first, second, third, fourth. The casts above
                        // run in a different order, which does not affect the result. Storing the
                        // object with f0 lets the next pass find it through L().
                        handler = BoostActivationServerDto(owner, firstState, secondState, thirdState, fourthState)
                        composer.f0(handler)
                    }
                    // The cached object is used as a no-argument click callback, so at runtime it
                    // has to be a () -> Unit or this cast throws.
                    val onClick = handler as () -> Unit
                    composer.p(false)
                    // Enable flag: second's value is cast to String and passed through R6.m_2.a0,
                    // and the button is enabled only when the text of that result is longer than
                    // zero. An empty result gives length 0 and a disabled button, and a non-String
                    // value throws here.
                    r0.W_2.g(
                        onClick,
                        null,
                        R6.m_2.a0((second as u0.V_2<*>).value as String).toString().length > 0,
                        null,
                        null,
                        null,
                        ComposeLambdas.confirmButtonContent,
                        composer,
                        805306368,
                        506,
                    )
                }
            }
            // Kind 1: state is DebugLogsState, first is DiagnosticIdentity, second is a
            // one-argument toggle callback, and third and fourth are the two action callbacks.
            1 -> {
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // The outer column's modifier comes from AppColorsHolder.sectionModifier and
                    // then gets a fixed tag string. This column is the first of five nodes opened
                    // in this branch.
                    val modifier = androidx.compose.ui.platform.a_2.a(AppColorsHolder.sectionModifier(modifierCompanion), "elteto.account.debug_logs.dialog")
                    val start = G0.b_2.G
                    val column = c0.s_2.a(c0.f_2(12f), start, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = G0.a_2.c(modifier, composer)
                    val constructor = f1.j_2.b
                    // Node pattern repeated for every layout in this branch. Call composer.Z(),
                    // then l(constructor) if composer.O is true, otherwise i0(). Then set the
                    // measure policy, the locals and the modifier through u0.d_2.W. The hash read
                    // from composer.P is applied through X.L_2.p only when composer.O is true or
                    // L() differs from it. Each node opened this way is closed later by one
                    // composer.p(true), innermost first.
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    val setMeasurePolicy = f1.j_2.f
                    u0.d_2.W(setMeasurePolicy, column, composer)
                    val setLocals = f1.j_2.e
                    u0.d_2.W(setLocals, columnLocals, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != columnHash) X.L_2.p(columnHash, composer, columnHash, setHash)
                    val setModifier = f1.j_2.d
                    u0.d_2.W(setModifier, columnModifier, composer)

                    // The identity block is a nested column built from c_2.d(modifierCompanion,
                    // 1.0f) plus its own tag. It holds the two ID lines and is closed by the first
                    // p(true).
                    val identityModifier = androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), "elteto.account.diagnostic_identity")
                    val identityColumn = c0.s_2.a(c0.f_2(6f), start, composer, 6)
                    val identityHash = composer.P
                    val identityLocals = composer.m()
                    val identityNodeModifier = G0.a_2.c(identityModifier, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, identityColumn, composer)
                    u0.d_2.W(setLocals, identityLocals, composer)
                    if (composer.O || composer.L() != identityHash) X.L_2.p(identityHash, composer, identityHash, setHash)
                    u0.d_2.W(setModifier, identityNodeModifier, composer)
                    val identity = first as DiagnosticIdentity
                    val userId = identity.userId
                    // A null userId is shown as a fixed placeholder character after the prefix, so
                    // the line always appears. deviceId below follows the same rule.
                    val userText = "user_id: " + (userId ?: "\u2014")
                    val mutedColor = AppColors.textMuted
                    // Both identity lines use AppColors.textMuted and pass no style. The title and
                    // description further down read their styles from the typography local
                    // instead.
                    r0.v1_2.b(userText, null, mutedColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066)
                    val deviceId = identity.deviceId
                    r0.v1_2.b("device_id: " + (deviceId ?: "\u2014"), null, mutedColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066)
                    // Closes the identity column, so the row built next is its sibling inside the
                    // outer column.
                    composer.p(true)

                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    val spaceBetween = c0.i_2.e
                    val centerVertically = G0.b_2.E
                    // Row built from the spaceBetween and centerVertically values. Its first child
                    // is the text column and its second is the toggle control, which is added
                    // after the text column closes.
                    val row = c0.d0_2.b(spaceBetween, centerVertically, composer, 54)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowNodeModifier = G0.a_2.c(rowModifier, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, row, composer)
                    u0.d_2.W(setLocals, rowLocals, composer)
                    if (composer.O || composer.L() != rowHash) X.L_2.p(rowHash, composer, rowHash, setHash)
                    u0.d_2.W(setModifier, rowNodeModifier, composer)

                    // The text column takes its modifier from c0.f0_2.a() and holds the title and
                    // the description.
                    val textModifier = c0.f0_2.a()
                    val textColumn = c0.s_2.a(c0.f_2(4f), start, composer, 6)
                    val textHash = composer.P
                    val textLocals = composer.m()
                    val textNodeModifier = G0.a_2.c(textModifier, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, textColumn, composer)
                    u0.d_2.W(setLocals, textLocals, composer)
                    if (composer.O || composer.L() != textHash) X.L_2.p(textHash, composer, textHash, setHash)
                    u0.d_2.W(setModifier, textNodeModifier, composer)
                    // LocalizedStrings.text receives five variants and the composer, and the first
                    // variant is the English text. Which variant is returned is decided inside
                    // LocalizedStrings.
                    val text = LocalizedStrings.text(
                        "Write diagnostic logs",
                        "\u0643\u062a\u0627\u0628\u0629 \u0633\u062c\u0644\u0627\u062a \u0627\u0644\u062a\u0634\u062e\u064a\u0635",
                        "\u5199\u5165\u8bca\u65ad\u65e5\u5fd7",
                        "\u0646\u0648\u0634\u062a\u0646 \u0644\u0627\u06af \u062a\u0634\u062e\u06cc\u0635\u06cc",
                        "Tan\u0131 g\u00fcnl\u00fc\u011f\u00fc yaz",
                        composer,
                    )
                    val typography = r0.B1_2.a
                    // The title style is derived from the typography's k field, passed to o1.H_2.a
                    // together with t1.k.x. The description below uses field l unchanged.
                    val titleStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).k, 0L, 0L, t1.k.x, null, 0L, 0L, null, 16777211)
                    r0.v1_2.b(text, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
                    val description = LocalizedStrings.text(
                        "Off by default. When enabled, app and VPN runtime events are written locally.",
                        "\u0645\u062a\u0648\u0642\u0641 \u0627\u0641\u062a\u0631\u0627\u0636\u064a\u064b\u0627. \u0639\u0646\u062f \u0627\u0644\u062a\u0641\u0639\u064a\u0644 \u062a\u064f\u0643\u062a\u0628 \u0623\u062d\u062f\u0627\u062b \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0648VPN \u0645\u062d\u0644\u064a\u064b\u0627.",
                        "\u9ed8\u8ba4\u5173\u95ed\u3002\u5f00\u542f\u540e\u4f1a\u5728\u672c\u673a\u5199\u5165 App \u4e0e VPN \u8fd0\u884c\u4e8b\u4ef6\u3002",
                        "\u0628\u0647 \u0635\u0648\u0631\u062a \u067e\u06cc\u0634\u200c\u0641\u0631\u0636 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a. \u0628\u0627 \u0641\u0639\u0627\u0644 \u0634\u062f\u0646\u060c \u0631\u0648\u06cc\u062f\u0627\u062f\u0647\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0648 VPN \u0645\u062d\u0644\u06cc \u0646\u0648\u0634\u062a\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                        "Varsay\u0131lan olarak kapal\u0131d\u0131r. A\u00e7\u0131l\u0131nca app ve VPN \u00e7al\u0131\u015fma olaylar\u0131 yerel yaz\u0131l\u0131r.",
                        composer,
                    )
                    val descriptionStyle = (composer.k(typography) as r0.A1_2).l
                    r0.v1_2.b(description, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, descriptionStyle, composer, 0, 0, 65530)
                    // Closes the text column so the control added next becomes the row's second
                    // child.
                    composer.p(true)
                    val logs = state as DebugLogsState
                    // The control shows logs.enabled and reports changes through second, cast to
                    // (Any?) -> Unit. Nothing in this method writes logs.enabled, so the shown
                    // value changes only when a later pass receives a different DebugLogsState.
                    androidx.compose.material3.a_2.a(logs.enabled, second as (Any?) -> Unit, null, false, null, composer, 0, 124)
                    // Closes the row.
                    composer.p(true)

                    val totalSizeLabel = LocalizedStrings.text("Total size", "\u0627\u0644\u062d\u062c\u0645 \u0627\u0644\u0643\u0644\u064a", "\u65e5\u5fd7\u603b\u5927\u5c0f", "\u0627\u0646\u062f\u0627\u0632\u0647 \u06a9\u0644", "Toplam boyut", composer)
                    val locale: Locale = LocalizedStrings.locale(composer)
                    // The size text comes from SizeFormatter.format, called with the locale that
                    // LocalizedStrings.locale returns for this composer, not with the device
                    // default.
                    AppColorsHolder.TextLabel(totalSizeLabel, SizeFormatter.format(logs.totalSize, locale), composer, 0)
                    val filesLabel = LocalizedStrings.text("Files", "\u0627\u0644\u0645\u0644\u0641\u0627\u062a", "\u65e5\u5fd7\u6587\u4ef6\u6570", "\u0641\u0627\u06cc\u0644\u200c\u0647\u0627", "Dosyalar", composer)
                    // fileCount is read once and drives the count label and the enable state of
                    // both buttons below.
                    val fileCount = logs.fileCount
                    AppColorsHolder.TextLabel(filesLabel, fileCount.toString(), composer, 0)

                    val buttonsModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    // The button row uses c0.i_2.b for its horizontal arrangement rather than the
                    // spaceBetween value used by the row above.
                    val buttons = c0.d0_2.b(c0.i_2.b, centerVertically, composer, 54)
                    val buttonsHash = composer.P
                    val buttonsLocals = composer.m()
                    val buttonsNodeModifier = G0.a_2.c(buttonsModifier, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, buttons, composer)
                    u0.d_2.W(setLocals, buttonsLocals, composer)
                    if (composer.O || composer.L() != buttonsHash) X.L_2.p(buttonsHash, composer, buttonsHash, setHash)
                    u0.d_2.W(setModifier, buttonsNodeModifier, composer)
                    // Both buttons are enabled only when fileCount is above zero: 0 disables both
                    // and 3 enables both. hasLogs and hasFiles always hold the same value.
                    val hasLogs = fileCount > 0
                    val primaryContent = ComposeLambdas.logsPrimaryActionContent
                    // third is the first button's callback and fourth the second's. Both are cast
                    // to () -> Unit on every pass, whether the buttons are enabled or not.
                    r0.W_2.g(third as () -> Unit, null, hasLogs, null, null, null, primaryContent, composer, 805306368, 506)
                    val hasFiles = fileCount > 0
                    val secondaryContent = ComposeLambdas.logsSecondaryActionContent
                    r0.W_2.g(fourth as () -> Unit, null, hasFiles, null, null, null, secondaryContent, composer, 805306368, 506)
                    // These two p(true) calls close the button row and then the outer column,
                    // matching the first Z() calls in reverse order.
                    composer.p(true)
                    composer.p(true)
                }
            }
            // Kind 2: state is LadderRetryUi. first is the retry/switch callback, second
            // choose-server, third disconnect and fourth auto-select.
            2 -> {
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // The column's modifier is 16f passed to b_2.g. The node is opened with the
                    // same pattern as in kind 1, with the setters used inline.
                    val layout = androidx.compose.foundation.layout.b_2.g(modifierCompanion, 16f)
                    val policy = c0.s_2.a(c0.i_2.c, G0.b_2.G, composer, 0)
                    val hash = composer.P
                    val density = composer.m()
                    val info = G0.a_2.c(layout, composer)
                    val constructor = f1.j_2.b
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(f1.j_2.f, policy, composer)
                    u0.d_2.W(f1.j_2.e, density, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != hash) X.L_2.p(hash, composer, hash, setHash)
                    u0.d_2.W(f1.j_2.d, info, composer)
                    val retryUi = state as LadderRetryUi
                    // isRetrying picks both the headline and, further down, the label of the
                    // ordinal-1 action, so the two always agree.
                    val showRetry = retryUi.isRetrying
                    val message: String
                    if (showRetry) {
                        composer.V(182227689)
                        // secondsUntilRetry is turned into text before formatting and fills the %s
                        // slot. If the English variant is used, a value of 5 reads Looking for an
                        // available route for you (next retry in 5 s).
                        message = LocalizedStrings.format(
                            "Looking for an available route for you (next retry in %s s)",
                            "\u062c\u0627\u0631\u064d \u0627\u0644\u0628\u062d\u062b \u0639\u0646 \u062e\u0637 \u0645\u062a\u0627\u062d \u0644\u0643 (\u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0627\u0644\u062a\u0627\u0644\u064a\u0629 \u0628\u0639\u062f %s \u062b)",
                            "\u6b63\u5728\u4e3a\u4f60\u5bfb\u627e\u53ef\u7528\u7ebf\u8def\uff08\u4e0b\u6b21\u91cd\u8bd5 %s \u79d2\u540e\uff09",
                            "\u062f\u0631 \u062d\u0627\u0644 \u06cc\u0627\u0641\u062a\u0646 \u0645\u0633\u06cc\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 (\u062a\u0644\u0627\u0634 \u0628\u0639\u062f\u06cc \u062a\u0627 %s \u062b\u0627\u0646\u06cc\u0647 \u062f\u06cc\u06af\u0631)",
                            "Sizin i\u00e7in kullan\u0131labilir bir hat aran\u0131yor (sonraki deneme %s sn sonra)",
                            arrayOf<Any?>(retryUi.secondsUntilRetry.toString()),
                            composer,
                            28086,
                        )
                        composer.p(false)
                    } else {
                        composer.V(182243009)
                        // Without a pending retry, the headline is a fixed message that contains
                        // no number.
                        message = LocalizedStrings.text("This route is unavailable", "\u0627\u0644\u062e\u0637 \u0627\u0644\u062d\u0627\u0644\u064a \u063a\u064a\u0631 \u0645\u062a\u0627\u062d", "\u5f53\u524d\u7ebf\u8def\u4e0d\u53ef\u7528", "\u0627\u06cc\u0646 \u0645\u0633\u06cc\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a", "Bu hat kullan\u0131lam\u0131yor", composer)
                        composer.p(false)
                    }
                    val titleStyle = (composer.k(r0.B1_2.a) as r0.A1_2).h
                    // The headline uses typography field h and its own tag, and it is drawn before
                    // any action button.
                    r0.v1_2.b(message, androidx.compose.ui.platform.a_2.a(modifierCompanion, "elteto.ladder.retry.title"), 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 48, 0, 65532)
                    // This group wraps the whole action loop and is closed by the p(false) after
                    // it. retryUi.actions is cast to ArrayList<RetryAction>, and buttons render in
                    // list order, so a duplicate entry draws a second identical button.
                    composer.V(182258202)
                    // Each offered action becomes a full-width button
                    for (action in retryUi.actions as ArrayList<RetryAction>) {
                        // The choice uses ordinal, so reordering RetryAction's constants changes
                        // which button each action draws. Ordinal 0 uses third, 1 uses first, 2
                        // uses second and 3 uses fourth. Ordinal 4 draws nothing, and any other
                        // ordinal throws the value built by A2_2.s.
                        when (action.ordinal) {
                            0 -> {
                                composer.V(1662128493)
                                val text = LocalizedStrings.text("Disconnect", "\u0642\u0637\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", "\u65ad\u5f00", "\u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644", "Ba\u011flant\u0131y\u0131 kes", composer)
                                // Every action button gets c_2.d(1.0f), an 8f value through b_2.j
                                // and a tag specific to its action. The remaining arguments are
                                // the same for all four buttons.
                                ModifierButton.ActionButton(384, 8, androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 0.0f, 8f, 0.0f, 0.0f, 13), "elteto.ladder.retry.disconnect"), text, third as () -> Unit, composer, false)
                                composer.p(false)
                            }
                            1 -> {
                                composer.V(1662098795)
                                val text: String
                                // The same action reads "Retry now" while a retry is pending and
                                // "Switch route" otherwise. Its test string stays
                                // `elteto.ladder.retry.now` in both cases.
                                if (showRetry) {
                                    // Each label branch has its own V key and closes it before the
                                    // shared button call.
                                    composer.V(1662100947)
                                    text = LocalizedStrings.text("Retry now", "\u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0627\u0644\u0622\u0646", "\u7acb\u5373\u91cd\u8bd5", "\u0627\u06a9\u0646\u0648\u0646 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f", "\u015eimdi yeniden dene", composer)
                                    composer.p(false)
                                } else {
                                    composer.V(1662105309)
                                    text = LocalizedStrings.text("Switch route", "\u062a\u0628\u062f\u064a\u0644 \u0627\u0644\u062e\u0637", "\u5207\u6362\u7ebf\u8def", "\u062a\u063a\u06cc\u06cc\u0631 \u0645\u0633\u06cc\u0631", "Hatt\u0131 de\u011fi\u015ftir", composer)
                                    composer.p(false)
                                }
                                ModifierButton.ActionButton(384, 8, androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 0.0f, 8f, 0.0f, 0.0f, 13), "elteto.ladder.retry.now"), text, first as () -> Unit, composer, false)
                                composer.p(false)
                            }
                            2 -> {
                                composer.V(1662115751)
                                val text = LocalizedStrings.text("Choose another server", "\u0627\u062e\u062a\u0631 \u062e\u0627\u062f\u0645\u064b\u0627 \u0622\u062e\u0631", "\u9009\u62e9\u5176\u4ed6\u8282\u70b9", "\u0627\u0646\u062a\u062e\u0627\u0628 \u0633\u0631\u0648\u0631 \u062f\u06cc\u06af\u0631", "Ba\u015fka sunucu se\u00e7", composer)
                                ModifierButton.ActionButton(384, 8, androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 0.0f, 8f, 0.0f, 0.0f, 13), "elteto.ladder.retry.choose"), text, second as () -> Unit, composer, false)
                                composer.p(false)
                            }
                            3 -> {
                                composer.V(1662140735)
                                val text = LocalizedStrings.text("Turn on Auto Select", "\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u062a\u0644\u0642\u0627\u0626\u064a", "\u5f00\u542f\u81ea\u52a8\u9009\u62e9", "\u0631\u0648\u0634\u0646 \u06a9\u0631\u062f\u0646 \u0627\u0646\u062a\u062e\u0627\u0628 \u062e\u0648\u062f\u06a9\u0627\u0631", "Otomatik se\u00e7imi a\u00e7", composer)
                                ModifierButton.ActionButton(384, 8, androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 0.0f, 8f, 0.0f, 0.0f, 13), "elteto.ladder.retry.auto_select"), text, fourth as () -> Unit, composer, false)
                                composer.p(false)
                            }
                            // Ordinal 4 opens and closes an empty group, so such an entry draws
                            // nothing and does not throw.
                            4 -> {
                                composer.V(1662153964)
                                composer.p(false)
                            }
                            else -> throw com.google.android.gms.internal.measurement.A2_2.s(1662098151, composer, false)
                        }
                    }
                    composer.p(false)
                    // Closes the column opened at the top of this branch.
                    composer.p(true)
                }
            }
            // Kind 3: state is NetworkNotice, first a Context, second and fourth callbacks and
            // third a String label. All four are handed to AcceptanceSectionContent.
            3 -> {
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val layout = androidx.compose.foundation.layout.b_2.g(modifierCompanion, 16f)
                    val policy = c0.s_2.a(c0.i_2.c, G0.b_2.G, composer, 0)
                    val hash = composer.P
                    val density = composer.m()
                    val info = G0.a_2.c(layout, composer)
                    val constructor = f1.j_2.b
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(f1.j_2.f, policy, composer)
                    u0.d_2.W(f1.j_2.e, density, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != hash) X.L_2.p(hash, composer, hash, setHash)
                    u0.d_2.W(f1.j_2.d, info, composer)
                    val notice = state as NetworkNotice
                    val title = notice.title
                    val titleStyle = (composer.k(r0.B1_2.a) as r0.A1_2).h
                    // The title and the message each get their own tag. The message passes a null
                    // style, so only the title reads from typography.
                    r0.v1_2.b(title, androidx.compose.ui.platform.a_2.a(modifierCompanion, "elteto.network.title"), 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 48, 0, 65532)
                    val messageModifier = androidx.compose.ui.platform.a_2.a(modifierCompanion, "elteto.network.message")
                    r0.v1_2.b(notice.message, messageModifier, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068)
                    val context = first as Context
                    val onPrimary = second as () -> Unit
                    val label = third as String
                    val onSecondary = fourth as () -> Unit
                    // The content block is made by C0.k.b with a fixed key from a new
                    // AcceptanceSectionContent on each pass, capturing the notice, the context,
                    // both callbacks and the label. c0.G_2.a gets null or 0 for all its other
                    // parameters.
                    c0.G_2.a(
                        null,
                        null,
                        null,
                        0,
                        0,
                        null,
                        C0.k.b(-1866563278, AcceptanceSectionContent(notice, context, onPrimary, label, onSecondary), composer),
                        composer,
                        1572864,
                        63,
                    )
                    // Closes the column opened at the top of this branch.
                    composer.p(true)
                }
            }
            // Kind 4 runs one of four composable blocks chosen by AccountState2's ordinal: 0 runs
            // first, 1 second, 2 third and 3 fourth. Each block is cast to C0.e_2 and invoked with
            // the composer and 0. A constant with ordinal 4 or more reaches the throw.
            4 -> {
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    when ((state as AccountState2).ordinal) {
                        0 -> {
                            composer.V(-644506264)
                            (first as C0.e_2).invoke(composer, 0)
                            composer.p(false)
                        }
                        1 -> {
                            composer.V(-644504693)
                            (second as C0.e_2).invoke(composer, 0)
                            composer.p(false)
                        }
                        2 -> {
                            composer.V(-644503095)
                            (third as C0.e_2).invoke(composer, 0)
                            composer.p(false)
                        }
                        3 -> {
                            composer.V(-644501493)
                            (fourth as C0.e_2).invoke(composer, 0)
                            composer.p(false)
                        }
                        else -> throw com.google.android.gms.internal.measurement.A2_2.s(-644507741, composer, false)
                    }
                }
            }
            else -> {
                // The default branch handles any kind other than 0 to 4, negatives included. state
                // is an E0.y, first a WelcomeGift, second an optional expiry String, and third and
                // fourth the primary and secondary callbacks.
                if ((bits and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // The view comes from the composition local
                    // AndroidCompositionLocals_androidKt.f and is cast to View. When its parent is
                    // an E1.A_2, that parent's a() supplies the window; otherwise window is null.
                    val parent: ViewParent? = (composer.k(AndroidCompositionLocals_androidKt.f) as View).parent
                    val windowProvider = if (parent is E1.A_2) parent else null
                    val window: Window? = if (windowProvider != null) windowProvider.a() else null
                    composer.V(-1292637182)
                    val windowChanged = composer.h(window)
                    var windowEffect = composer.L()
                    // WindowAction(14, window) is rebuilt only when composer.h(window) reports a
                    // change or nothing is stored yet. A null window is passed in as it is.
                    if (windowChanged || windowEffect === empty) {
                        windowEffect = WindowAction(14, window)
                        composer.f0(windowEffect)
                    }
                    val effect = windowEffect as () -> Unit
                    composer.p(false)
                    // The cached effect is handed to u0.d_2.k together with the composer on every
                    // pass.
                    u0.d_2.k(effect, composer)
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
                    val gradientStart = AppColors.gradientStart
                    val gradientMiddle = AppColors.gradientMiddle
                    val gradientEnd = AppColors.gradientEnd
                    // The three gradient colors are wrapped with N0.u_2 in the order start,
                    // middle, end. The two points below run from (0, 0) to (0, positive infinity),
                    // so both lie at x = 0 and the colors change only along y.
                    val colors = w6.m_2.n(N0.u_2(gradientStart), N0.u_2(gradientMiddle), N0.u_2(gradientEnd))
                    val gradientFrom = app.update.A0_2.a(0.0f, 0.0f)
                    val gradientTo = app.update.A0_2.a(0.0f, Float.POSITIVE_INFINITY)
                    // The gradient is applied on top of fillMaxSize through foundation.a_2.a, and
                    // the result is the base of the root box's modifier.
                    val backgroundModifier = androidx.compose.foundation.a_2.a(fillMaxSize, N0.D_2(colors, gradientFrom, gradientTo), null, 6)
                    composer.V(-1292608115)
                    var rootSemantics = composer.L()
                    // Unlike the window effect, SemanticsBlock(6) has no key check: it is built on
                    // the first pass and reused on every later pass.
                    if (rootSemantics === empty) {
                        rootSemantics = SemanticsBlock(6)
                        composer.f0(rootSemantics)
                    }
                    val rootSemanticsBlock = rootSemantics as (Any?) -> Unit
                    composer.p(false)
                    // Root modifier chain: the gradient background, then m1.j_2.a with false and
                    // the semantics block, then the root tag.
                    val content = androidx.compose.ui.platform.a_2.a(m1.j_2.a(backgroundModifier, false, rootSemanticsBlock), "elteto.welcomegift")
                    // Root box: the entrance effect and the column that holds the page content are
                    // both children of this one node.
                    val boxPolicy = c0.n_2.e(G0.b_2.u, false)
                    val boxHash = composer.P
                    val boxLocals = composer.m()
                    val boxModifier = G0.a_2.c(content, composer)
                    val constructor = f1.j_2.b
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    val setMeasurePolicy = f1.j_2.f
                    u0.d_2.W(setMeasurePolicy, boxPolicy, composer)
                    val setLocals = f1.j_2.e
                    u0.d_2.W(setLocals, boxLocals, composer)
                    val setHash = f1.j_2.g
                    if (composer.O || composer.L() != boxHash) X.L_2.p(boxHash, composer, boxHash, setHash)
                    val setModifier = f1.j_2.d
                    u0.d_2.W(setModifier, boxModifier, composer)
                    val animationScope = state as E0.y
                    // EntranceEffect receives the same animation scope that every
                    // GiftUi.entranceModifier call below receives, so all animated pieces share
                    // one scope.
                    GiftUi.EntranceEffect(animationScope, composer, 6)
                    val scrollModifier = app.update.P5_2.b(c0.o0.a(fillMaxSize, c0.M_2.e(composer).k), app.update.P5_2.a(composer))
                    val edgePadding = 24f
                    // edgePadding 24f is passed twice to b_2.h and reused for the first c0.b_2.b
                    // call, so changing it changes both the padding and the first gap.
                    val paddedModifier = androidx.compose.foundation.layout.b_2.h(scrollModifier, edgePadding, edgePadding)
                    val centerHorizontally = G0.b_2.H
                    // The column's children, in order: c0.b_2.b with 24f, k4.e7_2.a with 132f,
                    // c0.b_2.b with 20f, the title, the optional expiry, 28f, the benefits card,
                    // 28f, two buttons, 4f, and the note.
                    val column = c0.s_2.a(c0.i_2.c, centerHorizontally, composer, 48)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = G0.a_2.c(paddedModifier, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, column, composer)
                    u0.d_2.W(setLocals, columnLocals, composer)
                    if (composer.O || composer.L() != columnHash) X.L_2.p(columnHash, composer, columnHash, setHash)
                    u0.d_2.W(setModifier, columnModifier, composer)
                    c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, edgePadding), composer)
                    k4.e7_2.a(androidx.compose.foundation.layout.c_2.k(modifierCompanion, 132f), null, composer, 54, 0)
                    val giftSpacing = 20f
                    c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, giftSpacing), composer)
                    // days feeds both the choice of the Arabic form and the count passed to
                    // formatCount.
                    val days = (first as WelcomeGift).days
                    composer.V(1462406573)
                    val language = composer.k(LocalizedStrings.LocalLanguage) as AppContext
                    // Worked cases for the when below. days 1 and 2 take their own fixed forms. 5
                    // gives lastTwoDigits 5, the 3..10 branch, and 30 gives 30, the 11..99 branch.
                    // 100 and 102 give 0 and 2 and both fall to else, because the first two tests
                    // look at days itself. 111 gives 11, the 11..99 branch. A negative days gives
                    // a negative remainder in Kotlin and also lands in else.
                    val lastTwoDigits = days % 100
                    // Arabic needs the plural form that matches the day count
                    val arabicDays = when {
                        days == 1 -> "\u064a\u0648\u0645 \u0648\u0627\u062d\u062f"
                        days == 2 -> "\u064a\u0648\u0645\u064a\u0646"
                        3 <= lastTwoDigits && lastTwoDigits < 11 -> "%d \u0623\u064a\u0627\u0645"
                        11 <= lastTwoDigits && lastTwoDigits < 100 -> "%d \u064a\u0648\u0645\u064b\u0627"
                        else -> "%d \u064a\u0648\u0645"
                    }
                    // formatCount receives the language read from LocalizedStrings.LocalLanguage,
                    // five templates and days. A.s_2.u builds the Arabic template from a prefix,
                    // the chosen day form and a suffix, so that template contains %d only when the
                    // chosen form does; the forms for 1 and 2 do not.
                    val title = LocalizedStrings.formatCount(
                        language,
                        "We've activated %d days of VIP for you",
                        A.s_2.u("\u062a\u0645 \u062a\u0641\u0639\u064a\u0644 VIP \u0644\u0645\u062f\u0629 ", arabicDays, " \u0644\u0643"),
                        "\u5df2\u4e3a\u4f60\u5f00\u901a %d \u5929 VIP \u4f1a\u5458",
                        "%d \u0631\u0648\u0632 \u0639\u0636\u0648\u06cc\u062a VIP \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0634\u062f",
                        "%d g\u00fcnl\u00fck VIP \u00fcyeli\u011finiz etkinle\u015ftirildi",
                        days,
                    )
                    // Closes the group opened before the language was read.
                    composer.p(false)
                    composer.V(1700532569)
                    var titleSemantics = composer.L()
                    if (titleSemantics === empty) {
                        // SemanticsBlock(7) is created only once, like the root block, under its
                        // own V key.
                        titleSemantics = SemanticsBlock(7)
                        composer.f0(titleSemantics)
                    }
                    val titleSemanticsBlock = titleSemantics as (Any?) -> Unit
                    composer.p(false)
                    // The title modifier applies the semantics block, then the tag, then
                    // GiftUi.entranceModifier with key title. The expiry, benefits, both buttons
                    // and the note use the keys expiry, benefits, primary, secondary and note.
                    val titleModifier = GiftUi.entranceModifier(androidx.compose.ui.platform.a_2.a(m1.j_2.a(modifierCompanion, false, titleSemanticsBlock), "elteto.welcomegift.title"), "title", animationScope)
                    val typography = r0.B1_2.a
                    val titleStyle = (composer.k(typography) as r0.A1_2).e
                    val bold = t1.k.z
                    val white = N0.u_2.c
                    // The title uses white, t1.k.z, typography field e and z1.i_2(3). The expiry
                    // and note texts pass the same z1.i_2(3).
                    r0.v1_2.b(title, titleModifier, white, 0L, bold, 0L, null, z1.i_2(3), 0L, 0, false, 0, 0, titleStyle, composer, 196992, 0, 64984)
                    composer.V(1700545657)
                    // A null expiry skips both the c0.b_2.b call with 8f and the text, so only the
                    // 28f call follows the title.
                    val expiry = second as String?
                    if (expiry != null) {
                        c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, 8f), composer)
                        // expiry is inserted into the %s slot as it is, with no date formatting
                        // here, so the caller supplies text ready for display.
                        val expiryText = LocalizedStrings.format(
                            "Valid until %s",
                            "\u0635\u0627\u0644\u062d \u062d\u062a\u0649 %s",
                            "\u6709\u6548\u671f\u81f3 %s",
                            "\u0627\u0639\u062a\u0628\u0627\u0631 \u062a\u0627 %s",
                            "%s tarihine kadar ge\u00e7erli",
                            arrayOf<Any?>(expiry),
                            composer,
                            28086,
                        )
                        val expiryModifier = GiftUi.entranceModifier(androidx.compose.ui.platform.a_2.a(modifierCompanion, "elteto.welcomegift.expiry"), "expiry", animationScope)
                        val expiryStyle = (composer.k(typography) as r0.A1_2).j
                        // The expiry color is white passed through N0.u_2.b with 0.88f; the note
                        // further down uses 0.7f.
                        r0.v1_2.b(expiryText, expiryModifier, N0.u_2.b(0.88f, white), 0L, null, 0L, null, z1.i_2(3), 0L, 0, false, 0, 0, expiryStyle, composer, 384, 0, 65016)
                    }
                    composer.p(false)
                    val sectionSpacing = 28f
                    c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, sectionSpacing), composer)
                    // Benefits card: full width and entrance key benefits, then k4.v0_2.d with
                    // h0.e_2.a(giftSpacing), then foundation.a_2.b with AppColors.surface at 0.82f
                    // and N0.L_2.a. giftSpacing is also used for the 20f call above, so editing it
                    // changes both.
                    val benefitsModifier = androidx.compose.foundation.a_2.b(
                        k4.v0_2.d(GiftUi.entranceModifier(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), "benefits", animationScope), h0.e_2.a(giftSpacing)),
                        N0.u_2.b(0.82f, AppColors.surface),
                        N0.L_2.a,
                    )
                    val benefitsSpacing = 14f
                    // 18f and benefitsSpacing go to b_2.h, and benefitsSpacing is also the
                    // column's c0.f_2 value, so that one value controls both.
                    val benefitsPadding = androidx.compose.foundation.layout.b_2.h(benefitsModifier, 18f, benefitsSpacing)
                    val benefitsColumn = c0.s_2.a(c0.f_2(benefitsSpacing), G0.b_2.G, composer, 6)
                    val benefitsHash = composer.P
                    val benefitsLocals = composer.m()
                    val benefitsNodeModifier = G0.a_2.c(benefitsPadding, composer)
                    composer.Z()
                    if (composer.O) composer.l(constructor) else composer.i0()
                    u0.d_2.W(setMeasurePolicy, benefitsColumn, composer)
                    u0.d_2.W(setLocals, benefitsLocals, composer)
                    if (composer.O || composer.L() != benefitsHash) X.L_2.p(benefitsHash, composer, benefitsHash, setHash)
                    u0.d_2.W(setModifier, benefitsNodeModifier, composer)
                    // Each of the three BenefitRow calls takes an icon and a localized label. The
                    // first two icons come from a4.a_2.b() and k4.e0_2.a().
                    GiftUi.BenefitRow(
                        a4.a_2.b(),
                        LocalizedStrings.text("VIP high-speed servers", "\u062e\u0648\u0627\u062f\u0645 VIP \u0639\u0627\u0644\u064a\u0629 \u0627\u0644\u0633\u0631\u0639\u0629", "VIP \u9ad8\u901f\u7ebf\u8def", "\u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u067e\u0631\u0633\u0631\u0639\u062a VIP", "VIP y\u00fcksek h\u0131zl\u0131 sunucular", composer),
                        composer,
                        0,
                    )
                    GiftUi.BenefitRow(
                        k4.e0_2.a(),
                        LocalizedStrings.text("Choose from all regions", "\u0627\u062e\u062a\u0631 \u0645\u0646 \u062c\u0645\u064a\u0639 \u0627\u0644\u0645\u0646\u0627\u0637\u0642", "\u5168\u90e8\u5730\u533a\u53ef\u9009", "\u0627\u0646\u062a\u062e\u0627\u0628 \u0627\u0632 \u0647\u0645\u0647 \u0645\u0646\u0627\u0637\u0642", "T\u00fcm b\u00f6lgeler aras\u0131ndan se\u00e7in", composer),
                        composer,
                        0,
                    )
                    // The vector icon is built on first use and cached
                    var adFreeIcon = a.a_2.a
                    // a.a_2.a is a static field: the first pass that finds it null builds the icon
                    // and stores it there, and later passes reuse that instance.
                    if (adFreeIcon == null) {
                        // The builder is named Outlined.Block with four 24f sizes, and the path
                        // built below is filled with N0.T_2 of N0.u_2.b.
                        val builder = T0.e_2("Outlined.Block", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val black = N0.u_2.b
                        val fill = N0.T_2(black)
                        val path = T0.g(0)
                        path.l(12.0f, 2.0f)
                        path.f(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                        path.n(4.48f, 10.0f, 10.0f, 10.0f)
                        path.n(10.0f, -4.48f, 10.0f, -10.0f)
                        path.m(17.52f, 2.0f, 12.0f, 2.0f)
                        path.e()
                        path.l(4.0f, 12.0f)
                        path.g(0.0f, -4.42f, 3.58f, -8.0f, 8.0f, -8.0f)
                        path.g(1.85f, 0.0f, 3.55f, 0.63f, 4.9f, 1.69f)
                        path.j(5.69f, 16.9f)
                        path.f(4.63f, 15.55f, 4.0f, 13.85f, 4.0f, 12.0f)
                        path.e()
                        path.l(12.0f, 20.0f)
                        path.g(-1.85f, 0.0f, -3.55f, -0.63f, -4.9f, -1.69f)
                        path.j(18.31f, 7.1f)
                        path.f(19.37f, 8.45f, 20.0f, 10.15f, 20.0f, 12.0f)
                        path.g(0.0f, 4.42f, -3.58f, 8.0f, -8.0f, 8.0f)
                        path.e()
                        // The finished path is added to the builder with that fill, and
                        // builder.b() produces the icon that is stored in the static field.
                        T0.e_2.a(builder, path.u, fill)
                        adFreeIcon = builder.b()
                        a.a_2.a = adFreeIcon
                    }
                    GiftUi.BenefitRow(
                        adFreeIcon,
                        LocalizedStrings.text("No ads", "\u0628\u062f\u0648\u0646 \u0625\u0639\u0644\u0627\u0646\u0627\u062a", "\u65e0\u5e7f\u544a", "\u0628\u062f\u0648\u0646 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a", "Reklams\u0131z", composer),
                        composer,
                        0,
                    )
                    // Closes the benefits column.
                    composer.p(true)
                    c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, sectionSpacing), composer)
                    // The primary button modifier applies full width, 52f through c_2.f, the tag,
                    // then entrance key primary.
                    val primaryButton = GiftUi.entranceModifier(androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), 52f), "elteto.welcomegift.primary"), "primary", animationScope)
                    // The primary colors come from r0.m_2.a with white and gradientStart, the same
                    // value as the first gradient stop.
                    val primaryColors = r0.m_2.a(white, gradientStart, 0L, 0L, composer, 12)
                    val primaryContent = WelcomeGiftButtons.primaryContent
                    // This is the only button in the method drawn with r0.W_2.b; every other
                    // button uses r0.W_2.g. third is its click callback.
                    r0.W_2.b(third as () -> Unit, primaryButton, false, null, primaryColors, null, null, null, primaryContent, composer, 805306368, 492)
                    val secondaryButton = GiftUi.entranceModifier(androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f), "elteto.welcomegift.secondary"), "secondary", animationScope)
                    val secondaryContent = WelcomeGiftButtons.secondaryContent
                    // fourth is the secondary button's click callback. This button gets full
                    // width, a tag and entrance key secondary, but no height value.
                    r0.W_2.g(fourth as () -> Unit, secondaryButton, false, null, null, null, secondaryContent, composer, 805306368, 508)
                    c0.b_2.b(androidx.compose.foundation.layout.c_2.f(modifierCompanion, 4f), composer)
                    val note = LocalizedStrings.text(
                        "This is a free gift. You won't be charged when it ends.",
                        "\u0647\u0630\u0647 \u0647\u062f\u064a\u0629 \u0645\u062c\u0627\u0646\u064a\u0629. \u0644\u0646 \u064a\u062a\u0645 \u062e\u0635\u0645 \u0623\u064a \u0645\u0628\u0644\u063a \u0639\u0646\u062f \u0627\u0646\u062a\u0647\u0627\u0626\u0647\u0627.",
                        "\u8fd9\u662f\u8d60\u9001\u7684\u514d\u8d39\u4f53\u9a8c\uff0c\u5230\u671f\u540e\u4e0d\u4f1a\u81ea\u52a8\u6263\u8d39\u3002",
                        "\u0627\u06cc\u0646 \u06cc\u06a9 \u0647\u062f\u06cc\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0627\u0633\u062a \u0648 \u067e\u0633 \u0627\u0632 \u067e\u0627\u06cc\u0627\u0646\u060c \u0645\u0628\u0644\u063a\u06cc \u0627\u0632 \u0634\u0645\u0627 \u06a9\u0633\u0631 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.",
                        "Bu \u00fccretsiz bir hediyedir; sona erdi\u011finde \u00fccret al\u0131nmaz.",
                        composer,
                    )
                    // The note gets no tag, only the entrance key note.
                    val noteModifier = GiftUi.entranceModifier(modifierCompanion, "note", animationScope)
                    val noteStyle = (composer.k(typography) as r0.A1_2).l
                    // The note color is white through N0.u_2.b with 0.7f, and its style is
                    // typography field l.
                    r0.v1_2.b(note, noteModifier, N0.u_2.b(0.7f, white), 0L, null, 0L, null, z1.i_2(3), 0L, 0, false, 0, 0, noteStyle, composer, 384, 0, 65016)
                    // These two p(true) calls close the content column and then the root box.
                    composer.p(true)
                    composer.p(true)
                }
            }
        }
    }
}
