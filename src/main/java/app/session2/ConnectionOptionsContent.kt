/*
 * Renders one of twelve small composable pieces, picked by caseIndex, from one shared state
 * holder. The pieces are icon buttons whose click objects are ActionRef or ServerListAction
 * instances, a hint text chosen by rule kind, a text input, a result-count line and an auto-select
 * row for the server list. Each button or input branch asks composer.L() for its click object and
 * builds a new one only when the result is u0.l_2.a. It hands the new object to composer.f0, and
 * the whole step sits between a V call and p(false).
 */
package app.session2

import app.model.RuleKind
import app.servers.ServerListIcons
import app.servers.ServerListUi
import app.servers.ServerListUiState
import app.theme.AppColors

/**
 * Each branch reads stateValue as a different type: RuleKind, String, SpeedTestUiState or
 * ServerListUiState. Other branches pass it on to the click objects, so caseIndex must match what
 * the holder contains or a ClassCastException follows.
 */
class ConnectionOptionsContent(val stateValue: u0.V_2<*>, val caseIndex: Int) : (u0.o_2, Int) -> Unit {
    override fun invoke(composer: u0.o_2, changed: Int) {
        // modifier is used only by branches 8 and 9; empty is the value compared against
        // composer.L() in the button and input branches.
        val modifier = G0.l_2.a
        val empty = u0.l_2.a
        // Nothing changed since the last composition: skip the whole group.
        if ((changed and 3) == 2 && composer.C()) {
            composer.Q()
            return
        }
        when (caseIndex) {
            0 -> {
                composer.V(125551555)
                // A new ActionRef with index 16 is built only when L() returns empty. Any other
                // result is cast and used as it is, so an existing ActionRef keeps the stateValue
                // it captured when it was built.
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 16)
                    composer.f0(function)
                }
                composer.p(false)
                // The trailing integers are passed through unchanged. Branches 2, 3, 4, 5 and 7
                // repeat this call with another icon and with ActionRef indices 17 to 21.
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.firstButtonIcon, composer, 805306374, 510)
            }
            1 -> {
                val codeValidator = AccountComposables.slugPattern
                val s: String
                // DOMAIN rules get the domain/geosite hint and every other RuleKind gets the
                // IP/CIDR/geoip hint. Each side opens its own V key and closes it with p(false)
                // before the text is drawn.
                if ((stateValue.value as RuleKind) == RuleKind.DOMAIN) {
                    composer.V(2113263201)
                    // localized takes the English text, then four escaped alternatives, then the
                    // composer.
                    s = LocalizedStrings.localized("Domain or geosite", "\u0627\u0644\u0646\u0637\u0627\u0642 \u0623\u0648 geosite", "\u57df\u540d\u6216 geosite", "\u062f\u0627\u0645\u0646\u0647 \u06cc\u0627 geosite", "Alan ad\u0131 veya geosite", composer)
                    composer.p(false)
                } else {
                    composer.V(2113456827)
                    s = LocalizedStrings.localized("IP, CIDR, or geoip", "IP \u0623\u0648 CIDR \u0623\u0648 geoip", "IP\u3001CIDR \u6216 geoip", "IP\u060c CIDR \u06cc\u0627 geoip", "IP, CIDR veya geoip", composer)
                    composer.p(false)
                }
                // The hint chosen above is the only non-default argument.
                r0.v1_2.b(s, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
            }
            2 -> {
                composer.V(125611268)
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 17)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.secondButtonIcon, composer, 805306374, 510)
            }
            3 -> {
                composer.V(125683015)
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 18)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.thirdButtonIcon, composer, 805306374, 510)
            }
            4 -> {
                composer.V(125767940)
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 19)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.fourthButtonIcon, composer, 805306374, 510)
            }
            5 -> {
                composer.V(-1575079934)
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 20)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.fifthButtonIcon, composer, 805306374, 510)
            }
            6 -> {
                // Casting the holder to String throws on null or a non-String value, before any
                // group is opened.
                val value = stateValue.value as String
                composer.V(-1575108327)
                var callback = composer.L()
                if (callback === empty) {
                    // ActionCallback2 with index 3 takes the new String. It is created under the
                    // same L()/f0 check as the button actions.
                    callback = ActionCallback2(stateValue, 3)
                    composer.f0(callback)
                }
                composer.p(false)
                r0.J0_2.a(value, callback as (String) -> Unit, null, false, null, TokensA.inputLabel, null, null, null, null, null, null, true, 0, 0,
                    null, null, composer, 1572912, 12582912, 8257468)
            }
            7 -> {
                composer.V(-1575012702)
                var function = composer.L()
                if (function === empty) {
                    function = ActionRef(stateValue, 21)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, TokensA.sixthButtonIcon, composer, 805306374, 510)
            }
            8 -> {
                // The count is the size of the speed-test history: five entries turn %d into "5
                // results", and an empty history gives 0.
                val s = LocalizedStrings.localizedFormat("%d results", "%d \u0646\u062a\u064a\u062c\u0629", "%d\u6761\u7ed3\u679c", "%d \u0646\u062a\u06cc\u062c\u0647", "%d sonu\u00e7",
                    arrayOf<Any?>((stateValue.value as SpeedTestUiState).history.size), composer, 28086)
                val paddedModifier = androidx.compose.foundation.layout.b_2.h(modifier, 14f, 8f)
                val style = (composer.k(r0.B1_2.a) as r0.A1_2).n
                r0.v1_2.b(s, paddedModifier, AppColors.secondaryText, 0L, null, 0L, null, null, 0L, 0, false, 1, 0, style, composer, 48, 3456, 53240)
            }
            9 -> {
                // Branch 9 builds its row and column nodes by hand. Each node follows the same
                // sequence: Z, then either l(nodeFactory) or i0(), then the policy, locals, key
                // and modifier setters. The row policy is built from a spacing of 12f.
                val paddedModifier = androidx.compose.foundation.layout.b_2.g(modifier, 16f)
                val verticalAlignment = G0.b_2.E
                val arrangement = c0.i_2.a
                val rowPolicy = c0.d0_2.b(c0.f_2(12f), verticalAlignment, composer, 54)
                val rowKey = composer.P
                val rowLocals = composer.m()
                val rowModifier = G0.a_2.c(paddedModifier, composer)
                val nodeFactory = f1.j_2.b
                // Row node: create it on first composition, reuse it afterwards.
                composer.Z()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.i0()
                }
                val setPolicy = f1.j_2.f
                u0.d_2.W(setPolicy, rowPolicy, composer)
                val setLocals = f1.j_2.e
                u0.d_2.W(setLocals, rowLocals, composer)
                val setKey = f1.j_2.g
                // X.L_2.p runs only when composer.O is true or when L() differs from the key read
                // from composer.P.
                if (composer.O || composer.L() != rowKey) {
                    X.L_2.p(rowKey, composer, rowKey, setKey)
                }
                val setModifier = f1.j_2.d
                u0.d_2.W(setModifier, rowModifier, composer)
                // The leading icon comes first in the row, followed by the title and subtitle
                // column.
                r0.S_2.a(a4.a_2.b(), null, null, ServerListUi.iconTint, composer, 3120, 4)
                val columnModifier = c0.f0_2.a()
                val columnPolicy = c0.s_2.a(c0.i_2.c, G0.b_2.G, composer, 0)
                val columnKey = composer.P
                val columnLocals = composer.m()
                val columnNodeModifier = G0.a_2.c(columnModifier, composer)
                // Column node inside the row.
                composer.Z()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.i0()
                }
                u0.d_2.W(setPolicy, columnPolicy, composer)
                u0.d_2.W(setLocals, columnLocals, composer)
                if (composer.O || composer.L() != columnKey) {
                    X.L_2.p(columnKey, composer, columnKey, setKey)
                }
                u0.d_2.W(setModifier, columnNodeModifier, composer)
                r0.v1_2.b(ServerListUi.translate("Auto Select (Recommended)", "\u0627\u062e\u062a\u064a\u0627\u0631 \u062a\u0644\u0642\u0627\u0626\u064a (\u0645\u0648\u0635\u0649 \u0628\u0647)", "\u81ea\u52a8\u9009\u62e9\uff08\u63a8\u8350\uff09", "\u0627\u0646\u062a\u062e\u0627\u0628 \u062e\u0648\u062f\u06a9\u0627\u0631 (\u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc)", "Otomatik se\u00e7im (\u00f6nerilen)", composer),
                    null, ServerListUi.titleColor, 0L, t1.k.y, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 196992, 0, 131034)
                r0.v1_2.b(ServerListUi.translate("Automatically choose an available connection", "\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u062a\u0635\u0627\u0644 \u0645\u062a\u0627\u062d \u062a\u0644\u0642\u0627\u0626\u064a\u064b\u0627", "\u81ea\u52a8\u4e3a\u4f60\u9009\u62e9\u53ef\u7528\u7ebf\u8def", "\u0627\u0646\u062a\u062e\u0627\u0628 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0627\u062a\u0635\u0627\u0644 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633", "Kullan\u0131labilir ba\u011flant\u0131y\u0131 otomatik se\u00e7", composer),
                    null, ServerListUi.subtitleColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(r0.B1_2.a) as r0.A1_2).l, composer, 384, 0, 65530)
                // This p(true) closes the column, and the p(true) at the end closes the row, so
                // the selected icon sits in the row after the column.
                composer.p(true)
                composer.V(-706158665)
                // The check icon and its translated description appear only while the server list
                // state is selected. The V/p(false) pair around it runs in both cases.
                if ((stateValue.value as ServerListUiState).selected) {
                    r0.S_2.a(app.main.F4_2.a(),
                        ServerListUi.translate("Selected", "\u0645\u062d\u062f\u062f", "\u5df2\u9009\u4e2d", "\u0627\u0646\u062a\u062e\u0627\u0628\u200c\u0634\u062f\u0647", "Se\u00e7ili", composer),
                        null, ServerListUi.selectedTint, composer, 3072, 4)
                }
                composer.p(false)
                composer.p(true)
            }
            // Branch 10 and the else branch use ServerListAction indices 11 and 12 with the server
            // list icons. The else branch also catches any caseIndex above 10 or below 0.
            10 -> {
                composer.V(-151361370)
                var function = composer.L()
                if (function === empty) {
                    function = ServerListAction(stateValue, 11)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, ServerListIcons.firstButtonIcon, composer, 805306374, 510)
            }
            else -> {
                composer.V(-151313434)
                var function = composer.L()
                if (function === empty) {
                    function = ServerListAction(stateValue, 12)
                    composer.f0(function)
                }
                composer.p(false)
                r0.W_2.g(function as () -> Unit, null, false, null, null, null, ServerListIcons.secondButtonIcon, composer, 805306374, 510)
            }
        }
    }
}
